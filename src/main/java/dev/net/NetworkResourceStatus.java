package dev.net;

import dev.util.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The status of a network resource: {@link #refresh()} fetches its URL and tells whether
 * it answered, with a short and a long message.
 */
public class NetworkResourceStatus {

  protected URL fURL;
  protected boolean fOK;
  protected String fMessage;
  protected String fLongMessage;

  public URL getURL() {
    return fURL;
  }

  public void setURL(URL aURL) {
    fURL = aURL;
  }

  /**
   * Fetches the URL. The resource is OK when it can be read, and for HTTP when it answers
   * with code 200; the message is its status line, the long message what it sent.
   */
  public void refresh() {
    // Cleared first so a failed refresh never keeps the previous result.
    fOK = false;
    fMessage = null;
    fLongMessage = null;
    try {
      URLConnection connection = fURL.openConnection();
      InputStream is;
      if (connection instanceof HttpURLConnection) {
        HttpURLConnection http = (HttpURLConnection)connection;
        // Any code other than 200 is not OK, and the body then comes from the error stream, which
        // may be null.
        fOK = http.getResponseCode() == HttpURLConnection.HTTP_OK;
        fMessage = http.getResponseCode() + " " + http.getResponseMessage();
        is = fOK ? http.getInputStream() : http.getErrorStream();
      } else {
        is = connection.getInputStream();
        // Set only after the stream opened; a failure to open throws before this.
        fOK = true;
      }
      if (is != null) {
        try {
          // Decoded as UTF-8 whatever charset the resource declares.
          fLongMessage = new String(StreamUtil.readB(is), "UTF-8");
        } finally {
          is.close();
        }
      }
    } catch (Exception e) {
      // A body read before the failure stays in fLongMessage.
      fOK = false;
      fMessage = e.toString();
    }
  }

  public boolean isOK() {
    return fOK;
  }

  public String getMessage() {
    return fMessage;
  }

  public String getLongMessage() {
    return fLongMessage;
  }
}
