package com.jp.protection.pub;

import dev.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads an application's licence from its licence file.
 * <p>
 * A licence file holds a serialized {@link LicenseImpl}, encrypted with AES under the first 16
 * bytes of the SHA-256 digest of the decrypt key bytes that the application gives. The reader
 * keeps a backup copy of the last licence written through it (the file name with
 * <code>.bak</code> appended), so that a damaged licence file can be put back.
 * After each read it asks its listeners to {@link LicenseReaderListener#updateLicense update}
 * the licence.
 */
public class LicenseReader {

	public static final String BACKUP_EXTENSION = ".bak";

	protected String fLicenseFileName;
	protected byte[] fDecryptKeyBytes;
	protected boolean fVerbose;
	protected Vector fLicenseReaderListeners = new Vector();
	protected License fLicense;
	protected boolean fLicenseRead;
	protected boolean fUpdating;

	public LicenseReader() {
	}

	public LicenseReader(String licenseFileName, byte[] decryptKeyBytes) {
		fLicenseFileName = licenseFileName;
		fDecryptKeyBytes = decryptKeyBytes;
	}

	public String getLicenseFileName() {
		return fLicenseFileName;
	}

	public void setLicenseFileName(String licenseFileName) {
		fLicenseFileName = licenseFileName;
		// Makes the next getLicense read the new file.
		fLicenseRead = false;
	}

	public byte[] getDecryptKeyBytes() {
		return fDecryptKeyBytes;
	}

	public void setDecryptKeyBytes(byte[] decryptKeyBytes) {
		fDecryptKeyBytes = decryptKeyBytes;
		fLicenseRead = false;
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean verbose) {
		fVerbose = verbose;
	}

	public void addLicenseReaderListener(LicenseReaderListener listener) {
		fLicenseReaderListeners.add(listener);
	}

	public void removeLicenseReaderListener(LicenseReaderListener listener) {
		fLicenseReaderListeners.remove(listener);
	}

	/**
	 * Reads the licence when it has not been read, then asks the listeners in turn to update it:
	 * the first that delivers one ends the round, and the licence is read again.
	 *
	 * @return the licence, or null when there is none or its bytes are not a licence that the
	 *         decrypt key opens.
	 */
	public synchronized License getLicense() {
		// fUpdating stops nesting: a listener that calls getLicense from updateLicense gets the
		// licence as read, without a second round of updates.
		if (!fLicenseRead) {
			readLicense();
			if (!fUpdating) {
				fUpdating = true;
				try {
					for (int i = 0; i < fLicenseReaderListeners.size(); i++) {
						if (((LicenseReaderListener) fLicenseReaderListeners.get(i)).updateLicense(this)) {
							// Only the first listener that delivers runs; the licence it delivered
							// is read once and not offered to the listeners again.
							readLicense();
							break;
						}
					}
				} finally {
					fUpdating = false;
				}
			}
		}
		return fLicense;
	}

	protected void readLicense() {
		for (int i = 0; i < fLicenseReaderListeners.size(); i++) {
			((LicenseReaderListener) fLicenseReaderListeners.get(i)).licenseAboutToRead(this, getLicenseFileName());
		}
		// Cleared and marked read before loading, so a failed read leaves null and is not retried
		// until the file name, key or licence changes.
		fLicense = null;
		fLicenseRead = true;
		byte[] bytes = getLicenseBytes();
		if (bytes != null) {
			try {
				fLicense = decryptLicense(bytes);
			} catch (Exception e) {
				error(e);
			}
		}
	}

	/**
	 * @return the licence that the bytes hold under the decrypt key.
	 * @throws Exception when the decrypt key does not open the bytes as a licence.
	 */
	protected License decryptLicense(byte[] bytes) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// Example: any key bytes give a 32-byte SHA-256 digest, whose first 16 bytes form an
		// AES-128 key. "AES" alone takes the provider's default mode and padding, which writer and
		// reader must share.
		byte[] key = MessageDigest.getInstance("SHA-256").digest(fDecryptKeyBytes);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(cipher.doFinal(bytes)));
		// A stream holding another serialized class fails the cast with ClassCastException, which
		// callers catch as any Exception.
		return (LicenseImpl) ois.readObject();
	}

	/**
	 * @return the bytes of the licence file, or null when there is none.
	 */
	public byte[] getLicenseBytes() {
		try {
			return loadLicenseBytes();
		} catch (IOException e) {
			error(e);
			return null;
		}
	}

	/**
	 * @return a stream that writes a delivered licence: when it is closed, its bytes become the
	 *         licence and its backup, and the licence is read again when it is next asked for.
	 *         Its close throws an IOException, and writes nothing, when the decrypt key does not
	 *         open the bytes as a licence.
	 */
	public OutputStream getLicenseOutputStream() throws IOException {
		return new ByteArrayOutputStream() {
			protected boolean fClosed;

			public void close() throws IOException {
				if (!fClosed) {
					fClosed = true;
					try {
						// Decrypted only as a test; the result is dropped, and bytes that fail
						// leave the licence file and backup untouched.
						decryptLicense(toByteArray());
					} catch (Exception e) {
						throw new IOException("The delivered bytes are no licence that the decrypt key opens.", e);
					}
					// Licence file first, then backup; clearing fLicenseRead makes getLicense read
					// the new file.
					storeLicenseBytes(toByteArray());
					storeBackupBytes(toByteArray());
					fLicenseRead = false;
				}
			}
		};
	}

	/**
	 * Writes the licence that the stream delivers.
	 */
	public void updateLicense(InputStream is) throws IOException {
		OutputStream os = getLicenseOutputStream();
		try {
			os.write(StreamUtil.readB(is));
		} finally {
			// Close runs even when the write fails, and it stores only bytes that the key opens.
			os.close();
		}
	}

	/**
	 * @return true when there is a backup that differs from the licence file.
	 */
	public boolean canRestoreLicenseFromBackup() {
		try {
			byte[] backup = loadBackupBytes();
			// A missing licence file counts as differing, since loadLicenseBytes then returns
			// null.
			return backup != null && !Arrays.equals(backup, loadLicenseBytes());
		} catch (IOException e) {
			error(e);
			return false;
		}
	}

	/**
	 * Puts the backup back in place of the licence file.
	 *
	 * @return true when it was put back.
	 */
	public boolean restoreLicenseFromBackup() {
		try {
			byte[] backup = loadBackupBytes();
			if (backup == null) {
				return false;
			}
			// Only the licence file is written; the backup stays as it is.
			storeLicenseBytes(backup);
			fLicenseRead = false;
			return true;
		} catch (IOException e) {
			error(e);
			return false;
		}
	}

	protected byte[] loadLicenseBytes() throws IOException {
		return readFile(new File(fLicenseFileName));
	}

	protected void storeLicenseBytes(byte[] bytes) throws IOException {
		writeFile(new File(fLicenseFileName), bytes);
	}

	protected byte[] loadBackupBytes() throws IOException {
		return readFile(new File(fLicenseFileName + BACKUP_EXTENSION));
	}

	protected void storeBackupBytes(byte[] bytes) throws IOException {
		writeFile(new File(fLicenseFileName + BACKUP_EXTENSION), bytes);
	}

	private static byte[] readFile(File file) throws IOException {
		// A missing path or a directory reads as null, not as an error.
		if (!file.isFile()) {
			return null;
		}
		InputStream is = new FileInputStream(file);
		try {
			return StreamUtil.readB(is);
		} finally {
			is.close();
		}
	}

	private static void writeFile(File file, byte[] bytes) throws IOException {
		if (file.getParentFile() != null) {
			// Creates missing parent directories; if that fails, opening the file throws.
			file.getParentFile().mkdirs();
		}
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(bytes);
		} finally {
			os.close();
		}
	}

	protected void error(Exception e) {
		// Errors are dropped unless verbose; callers see only null or false.
		if (fVerbose) {
			e.printStackTrace();
		}
	}
}
