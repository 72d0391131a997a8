/*
 * Persists license entries in a jar whose manifest carries a message digest and a separate-license
 * flag. store serializes each entry into its own jar entry; in separate mode the license bytes
 * follow as a second entry without the extension, otherwise they follow the entry inside the same
 * serialized stream. load reverses this, feeding each license byte array into the shared
 * fMessageDigest in entry order and then the COOKIE bytes, and compares the result with the
 * manifest value, clearing all entries on mismatch. Both paths reset and use the one digest
 * object, and the two stream methods are synchronized.
 */
package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.LicenseReader;
import com.jp.protection.utils.LicenseUtils;

import dev.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * <p>License Storage that uses a jar file to store license entries.</p>
 */
public class JarLicenseStorage extends BasicLicenseStorage {

	/**
	 * An unreadable file becomes a null stream, which load treats as empty storage: entries are
	 * cleared, no digest check runs, and the load still counts as successful.
	 */
	public void load(File file) throws IOException {
		FileInputStream fis = file.canRead() ? new FileInputStream(file) : null;
		try {
			load(fis);
		} finally {
			if(fis != null) fis.close();
		}
	}

	/**
	 * Loads from a jarFile. The inputstream will be closed.
	 */
	public synchronized void load(InputStream jis) throws IOException {
		boolean loaded = false;
		fireBeforeLicenseStorageLoad();
		try {
			// Clearing and resetting first keeps entries and digest bytes of a previous load out
			// of this one.
			fLicenseEntryMap.clear();
			resetDigest();
			if(jis != null) {
				String digest = null;
				JarInputStream jarInputStream = new JarInputStream(jis);
				try {
					if(jarInputStream.getManifest() != null) {
						Attributes a = jarInputStream.getManifest().getMainAttributes();
						// The stored digest is read before any entry so checkDigest can compare
						// after the loop; a manifest without it leaves digest null.
						digest = (String)a.get(PROPERTY_DIGEST);
						// Must be set before entries are read, because loadLicenseEntry uses it to
						// decide whether license bytes follow inside each serialized entry; an
						// absent attribute keeps the current setting.
						Object separate = a.get(PROPERTY_SEPARATE_LICENSE);
						if(separate != null) setSeparateLicense(Boolean.TRUE.toString().equals(separate));
					}
					JarEntry jarEntry = jarInputStream.getNextJarEntry();
					while(jarEntry != null) {
						try {
							String name = jarEntry.getName();
							if(!jarEntry.isDirectory() && name.startsWith(ROOT_LICENSE_ENTRIES))
								loadLicenseEntry(jarInputStream, jarEntry);
						} finally {
							jarInputStream.closeEntry();
						}
						jarEntry = jarInputStream.getNextJarEntry();
					}
				} finally {
					jarInputStream.close();
				}
				// With no stored digest the check fails, unless no MessageDigest could be created,
				// in which case both sides are null and compare equal.
				checkDigest(digest != null ? LicenseUtils.toBytes(digest) : null);
			}
			calculateCurrentID();
			setModified(false);
			loaded = true;
		} finally {
			// Listeners hear the outcome even on failure, with loaded false when any step threw.
			fireLicenseStorageLoaded(loaded);
		}
	}

	private final void checkDigest(byte[] stored) throws IOException {
		// Appending COOKIE last matches calculateDigest, so both cover the same byte sequence;
		// digest() also resets the MessageDigest.
		updateDigest(COOKIE);
		byte[] current = getDigest();
		if(!Arrays.equals(stored, current)) {
			// A rejected jar leaves the storage empty rather than holding unverified entries.
			fLicenseEntryMap.clear();
			throw new IOException(strings[3]);
		}
	}

	protected boolean isLicenseBytesEntry(JarEntry jarEntry) {
		return !jarEntry.getName().endsWith(EXTENSION_LICENSE_ENTRY);
	}

	/**
	 * Loads a license entry from the jarinputstream.
	 */
	protected void loadLicenseEntry(JarInputStream jarInputStream, JarEntry jarEntry) throws IOException {
		byte[] licenseBytes = StreamUtil.readB(jarInputStream);
		if(isLicenseBytesEntry(jarEntry)) {
			// In separate mode the bytes attach to an entry that must already be loaded; bytes
			// read before their entry are dropped and kept out of the digest.
			LicenseEntry entry = getLicenseEntry(getLicenseBytesEntryName(jarEntry));
			if(entry != null) {
				entry.setLicenseBytes(licenseBytes);
				updateDigest(licenseBytes);
			}
		} else {
			InputStream is = new ByteArrayInputStream(licenseBytes);
			ObjectInputStream ois = new ObjectInputStream(is);
			try {
				// Objects are read in the order getInputStream writes them: the entry, then its
				// byte array when separate licensing is off.
				LicenseEntry entry = (LicenseEntry)ois.readObject();
				if(!isSeparateLicense()) {
					licenseBytes = (byte[])ois.readObject();
					entry.setLicenseBytes(licenseBytes);
					updateDigest(entry.getLicenseBytes());
				}
				addLicenseEntryImpl(entry, getLicenseEntryName(jarEntry));
			} catch (ClassNotFoundException e) {
				// Only the message of the ClassNotFoundException is kept.
				throw new IOException(e.getMessage());
			} finally {
				ois.close();
			}
		}
	}

	protected String getLicenseEntryName(JarEntry jarEntry) {
		String jarEntryName = jarEntry.getName();
		// Drops the root prefix plus one following character and the extension, leaving the key
		// the entry is registered under.
		return jarEntryName.substring(ROOT_LICENSE_ENTRIES.length() + 1, jarEntryName.length() - EXTENSION_LICENSE_ENTRY.length());
	}

	protected String getLicenseBytesEntryName(JarEntry jarEntry) {
		String jarEntryName = jarEntry.getName();
		// Like getLicenseEntryName but keeps the tail, since bytes entries carry no extension.
		return jarEntryName.substring(ROOT_LICENSE_ENTRIES.length() + 1, jarEntryName.length());
	}

	/**
	 * Stores to the specified file.
	 */
	public void store(File file) throws IOException {
		// The result of mkdirs is not checked; a failure shows up as the FileOutputStream
		// exception.
		if(file.getParentFile() != null && !file.getParentFile().exists())
			file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			store(fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Stores to an outputstream.
	 */
	public synchronized void store(OutputStream fos) throws IOException {
		boolean saved = false;
		fireBeforeLicenseStorageSave();
		try {
			// The manifest, including the digest over all current license bytes, is built before
			// any entry is written.
			JarOutputStream jarOutputStream = new JarOutputStream(fos, createManifest());
			try {
				storeLicenseEntries(jarOutputStream);
			} finally {
				jarOutputStream.close();
			}
			setModified(false);
			saved = true;
		} finally {
			fireLicenseStorageSaved(saved);
		}
	}

	protected Manifest createManifest() {
		Manifest manifest = new Manifest();
		byte[] digest = calculateDigest();
		// calculateDigest returns null only when no MessageDigest could be created; the attribute
		// is then omitted.
		if(digest != null) manifest.getMainAttributes().put(PROPERTY_DIGEST, LicenseUtils.toString(digest));
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, strings[1]);
		manifest.getMainAttributes().put(PROPERTY_SEPARATE_LICENSE, (isSeparateLicense() ? Boolean.TRUE : Boolean.FALSE).toString());
		return manifest;
	}

	private byte[] calculateDigest() {
		resetDigest();
		// Uses the same getLicenseEntries call as storeLicenseEntries, so bytes are digested in
		// the order the entries are written and later read back; null bytes are skipped by
		// updateDigest.
		Collection<LicenseEntry> licenseEntries = getLicenseEntries("", true); //$NON-NLS-1$
		for(LicenseEntry entry : licenseEntries) {
			byte[] bytes = entry.getLicenseBytes();
			updateDigest(bytes);
		}
		updateDigest(COOKIE);
		byte[] bytes = getDigest();
		return bytes;
	}

	protected void storeLicenseEntries(JarOutputStream jarOutputStream) throws IOException {
		Collection<LicenseEntry> licenseEntries = getLicenseEntries("", true); //$NON-NLS-1$
		for(LicenseEntry entry : licenseEntries) {
			// The serialized entry is written before its bytes entry, which load needs in order to
			// attach the bytes.
			InputStream is = getInputStream(entry);
			try {
				addJarEntry(jarOutputStream, is, getJarEntryName(entry));
			} finally {
				is.close();
			}
			if(isSeparateLicense()) {
				is = getLicenseInputStream(entry);
				try {
					addJarEntry(jarOutputStream, is, getLicenseBytesJarEntryName(entry));
				} finally {
					is.close();
				}
			}
		}
	}

	public boolean isSeparateLicense() {
		return fSeparateLicense;
	}

	/**
	 * @see #isSeparateLicense()
	 */
	public void setSeparateLicense(boolean separateLicense) {
		fSeparateLicense = separateLicense;
	}

	public final static String ROOT_LICENSE_ENTRIES;
	public final static String EXTENSION_LICENSE_ENTRY;

	/**
	 * Defaults to true; load replaces it from the manifest when the attribute is present.
	 */
	protected boolean fSeparateLicense = true;

	/**
	 * Used for entries whose license bytes are null, so separate mode writes a bytes entry for
	 * every license entry.
	 */
	protected final static byte[] EMPTY_LICENSE_BYTES = new byte[0];

	/**
	 * Created lazily by getMessageDigest and shared by load, store and checkDigest, each of which
	 * resets it or finishes it with digest().
	 */
	protected MessageDigest fMessageDigest;

	protected String getJarEntryName(LicenseEntry entry) {
		StringBuilder b = new StringBuilder(strings[0]);
		b.append(getName(entry)).append(EXTENSION_LICENSE_ENTRY);
		return b.toString();
	}

	protected String getLicenseBytesJarEntryName(LicenseEntry entry) {
		StringBuilder b = new StringBuilder(strings[0]);
		b.append(getName(entry));
		return b.toString();
	}

	protected InputStream getInputStream(LicenseEntry entry) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			try {
				oos.writeObject(entry);
				if(!isSeparateLicense())
					oos.writeObject(entry.getLicenseBytes());
			} finally {
				oos.close();
			}
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected InputStream getLicenseInputStream(LicenseEntry entry) throws IOException {
		return new ByteArrayInputStream(entry.getLicenseBytes() != null ? entry.getLicenseBytes() : EMPTY_LICENSE_BYTES);
	}

	protected void addJarEntry(JarOutputStream jarOutputStream, InputStream is, String name) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		JarEntry jarEntry = new JarEntry(name);
		jarOutputStream.putNextEntry(jarEntry);
		while((bytesRead = is.read(buffer)) != -1) {
			jarOutputStream.write(buffer, 0, bytesRead);
		}
		jarOutputStream.closeEntry();
	}

	/**
	 * Null bytes and a missing MessageDigest are ignored, so without an algorithm both store and
	 * load produce null digests.
	 */
	protected void updateDigest(byte[] bytes) {
		MessageDigest messageDigest = getMessageDigest();
		if(messageDigest != null && bytes != null)
			messageDigest.update(bytes);
	}

	protected void resetDigest() {
		MessageDigest messageDigest = getMessageDigest();
		if(messageDigest != null)
			messageDigest.reset();
	}

	protected byte[] getDigest() {
		MessageDigest messageDigest = getMessageDigest();
		return messageDigest != null ? messageDigest.digest() : null;
	}

	/**
	 * A failed getInstance is printed and leaves the field null, so the lookup is tried again on
	 * each later call.
	 */
	protected MessageDigest getMessageDigest() {
		if(fMessageDigest == null) {
			try {
				fMessageDigest = MessageDigest.getInstance(strings[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fMessageDigest;
	}

	/**
	 * A missing key gets a fresh entry registered under it, so a reader is always returned and the
	 * storage grows as a side effect.
	 */
	public LicenseReader createLicenseReader(String key) {
		LicenseEntry entry = getLicenseEntry(key);
		if(entry == null) {
			entry = createLicenseEntry();
			addLicenseEntry(entry, key);
		}
		return new BasicLicenseStorage.EntryLicenseReader(entry, key);
	}

	/**
	 * First stage of unmasking a stored string: single-character strings get an extra XOR mask.
	 */
	private static char[] scrambleToChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 0x52;
		return chars;
	}

	/**
	 * Second stage of unmasking a stored string: XOR with a repeating five-value key.
	 */
	private static String unscrambleToString(char[] chars) {
		// Keys cycle 1, 33, 87, 57, 82 by index modulo 5, and each result is interned.
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Filled by the static block: index 0 prefixes written entry names, 1 is the manifest version,
	 * 2 the digest algorithm name, 3 the mismatch message, 4 and 5 the attribute names.
	 */
	private final static String[] strings = new String[6];
	public final static byte[] COOKIE;

	public final static Attributes.Name PROPERTY_DIGEST;
	public final static Attributes.Name PROPERTY_SEPARATE_LICENSE;

	static {
		// Static initializers run in textual order, so strings is already allocated when this
		// block fills it.
		ROOT_LICENSE_ENTRIES = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		EXTENSION_LICENSE_ENTRY = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[0] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[1] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[2] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[3] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[4] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		strings[5] = unscrambleToString(scrambleToChars("")); //$NON-NLS-1$
		PROPERTY_DIGEST = new Attributes.Name(strings[5]);
		PROPERTY_SEPARATE_LICENSE = new Attributes.Name(strings[4]);
		// getBytes uses the platform default charset, so the digest input for COOKIE follows that
		// charset.
		COOKIE = unscrambleToString(scrambleToChars("")).getBytes(); //$NON-NLS-1$
	}
}
