package com.jp.protection.pub.pro.ls;

/**
 * Hears a {@link BasicLicenseStorage} being loaded and saved.
 */
public interface LicenseStorageListener {

	/**
	 * Comes before licenseStorageLoaded, which tells the outcome.
	 */
	void beforeLicenseStorageLoad(BasicLicenseStorage source);

	/** @param loaded false when the load failed. */
	void licenseStorageLoaded(BasicLicenseStorage source, boolean loaded);

	void beforeLicenseStorageSave(BasicLicenseStorage source);

	/** @param saved false when the save failed. */
	void licenseStorageSaved(BasicLicenseStorage source, boolean saved);
}
