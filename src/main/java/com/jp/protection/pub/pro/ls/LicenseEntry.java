package com.jp.protection.pub.pro.ls;

import java.io.Serializable;

/**
 * <p>A licence kept in a licence storage: its bytes, a backup of the last bytes written through
 * its reader, the name the storage keeps it under and the ID the storage gave it.</p>
 * The licence bytes are not serialized with the entry: the storage writes them on their own.
 */
public class LicenseEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int fID;
	protected String fName;
	/**
	 * Transient: an entry read back by serialization has null licence bytes until the storage sets
	 * them. The backup bytes are serialized with it.
	 */
	protected transient byte[] fLicenseBytes;
	protected byte[] fBackupBytes;

	public LicenseEntry(int id) {
		fID = id;
	}

	public int getID() {
		return fID;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public byte[] getLicenseBytes() {
		return fLicenseBytes;
	}

	public void setLicenseBytes(byte[] licenseBytes) {
		fLicenseBytes = licenseBytes;
	}

	public byte[] getBackupBytes() {
		return fBackupBytes;
	}

	public void setBackupBytes(byte[] backupBytes) {
		fBackupBytes = backupBytes;
	}
}
