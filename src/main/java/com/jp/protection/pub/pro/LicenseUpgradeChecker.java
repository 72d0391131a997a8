package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;

/**
 * Tells whether a licence covers the version of the product that its host checks.
 */
public class LicenseUpgradeChecker {

	protected LicenseHostPro fHost;

	public LicenseUpgradeChecker(LicenseHostPro host) {
		fHost = host;
	}

	/**
	 * @return true when the licence names no version, or a major version not older than the
	 *         one the host checks.
	 */
	public boolean checkLicenseUpgrade(License license) {
		// A licence for major version 3 covers hosts of version 1 to 3 but not 4; version 0 covers
		// all.
		return license.getMajorVersion() == 0 || fHost.getMajorVersion() <= license.getMajorVersion();
	}
}
