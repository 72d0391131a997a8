package dev.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

  /**
   * Reads the stream to its end and returns its bytes. The stream is left open.
   */
  public static byte[] readB(InputStream aInputStream) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int read;
    // Only the count actually read is copied; an empty stream gives an empty array.
    while ((read = aInputStream.read(buffer)) != -1)
      baos.write(buffer, 0, read);
    return baos.toByteArray();
  }
}
