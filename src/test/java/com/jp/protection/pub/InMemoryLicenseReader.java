package com.jp.protection.pub;

/**
 * A reader whose every read gives a licence built in memory in a refused state, as the tests of
 * the licence checks need it.
 */
public class InMemoryLicenseReader extends LicenseReader {

	protected LicenseImpl fInMemory;

	public InMemoryLicenseReader(LicenseImpl license) {
		fInMemory = license;
		// A non-empty decrypt key, so the reader is never keyless even though no file is read.
		fDecryptKeyBytes = "key".getBytes();
	}

	/**
	 * Every read hands back the same licence object, so a test can read the state the host set on
	 * it.
	 */
	protected void readLicense() {
		fLicense = fInMemory;
		fLicenseRead = true;
	}

	public byte[] getLicenseBytes() {
		return new byte[1];
	}
}
