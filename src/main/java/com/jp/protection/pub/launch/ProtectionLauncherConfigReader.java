package com.jp.protection.pub.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * <p>Reads a serialized {@link ProtectionLauncherConfig}.</p>
 */
public class ProtectionLauncherConfigReader {

	/**
	 * Reads a configuration from the stream, which is left open.
	 *
	 * @throws IOException when the stream holds no launcher configuration.
	 */
	public ProtectionLauncherConfig read(InputStream is) throws IOException {
		// Reads the stream header here, so a stream that is not Java serialization fails before
		// readObject.
		ObjectInputStream ois = new ObjectInputStream(is);
		try {
			Object o = ois.readObject();
			if(!(o instanceof ProtectionLauncherConfig))
				throw new IOException("not a launcher configuration");
			return (ProtectionLauncherConfig)o;
		} catch (ClassNotFoundException e) {
			// Keeps only the message of the ClassNotFoundException.
			throw new IOException(e.getMessage());
		}
	}
}
