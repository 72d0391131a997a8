package com.jp.protection.pub;

/**
 * Listens to a {@link LicenseReader}.
 */
public interface LicenseReaderListener {

	/**
	 * Called before the reader reads its licence.
	 *
	 * @param key the name of the licence: its file or its entry.
	 */
	void licenseAboutToRead(LicenseReader licenseReader, String key);

	/**
	 * Called after each read of the licence, whether or not the reader holds one: the listener
	 * may deliver a licence through the reader.
	 *
	 * @return true when a licence was delivered, so that the reader reads again.
	 */
	boolean updateLicense(LicenseReader licenseReader);
}
