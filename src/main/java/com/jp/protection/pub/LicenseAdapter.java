/*
 * Implements every reader and host event with one print helper and does nothing else.
 * updateLicense returns false, which tells the caller that no new licence was delivered.
 * Subclasses override only the events they act on.
 */
package com.jp.protection.pub;

/**
 * A licence reader and licence host listener that does nothing but, when it is verbose,
 * print each event it hears. Subclasses override the events they act on.
 */
public class LicenseAdapter implements LicenseReaderListener, LicenseHostListener {

	/**
	 * Fixed at construction; when false, every event is silently ignored.
	 */
	protected boolean fVerbose;

	/**
	 * @param verbose prints each event to the standard output when true.
	 */
	public LicenseAdapter(boolean verbose) {
		fVerbose = verbose;
	}

	protected void print(String event, License license, Object detail) {
		if (fVerbose) {
			// Builds the line from the event name, the licence number when a licence is given, and
			// ": " plus the detail when there is one. For example, licenseAboutToExpire with
			// licence number A-1 and 5 days left prints "licenseAboutToExpire A-1: 5".
			System.out.println(event + (license != null ? " " + license.getLicenseNumber() : "") + (detail != null ? ": " + detail : ""));
		}
	}

	public void licenseAboutToRead(LicenseReader licenseReader, String key) {
		print("licenseAboutToRead", null, key);
	}

	/**
	 * Returning false tells the reader that no new licence was delivered.
	 */
	public boolean updateLicense(LicenseReader licenseReader) {
		print("updateLicense", null, licenseReader.getLicenseFileName());
		return false;
	}

	public void licenseNotFound(LicenseHost source) {
		print("licenseNotFound", null, null);
	}

	public void licenseInvalid(LicenseHost source, License license) {
		print("licenseInvalid", license, null);
	}

	public void licenseValid(LicenseHost source, License license) {
		print("licenseValid", license, null);
	}

	public void licenseExpired(LicenseHost source, License license) {
		print("licenseExpired", license, null);
	}

	public void licenseCanNotBeUpgraded(LicenseHost source, License license) {
		print("licenseCanNotBeUpgraded", license, null);
	}

	public void featureChecked(LicenseHost source, License license, String featureName, boolean supported) {
		print("featureChecked", license, featureName + "=" + supported);
	}

	public void licenseAboutToExpire(LicenseHost source, License license, int daysLeft) {
		// Numeric details are boxed so that print can treat them like any other detail and skip
		// them only when they are null.
		print("licenseAboutToExpire", license, Integer.valueOf(daysLeft));
	}

	public void licenseUseLimitAboutReach(LicenseHost source, License license, int usageLeft) {
		print("licenseUseLimitAboutReach", license, Integer.valueOf(usageLeft));
	}

	public void licenseNeedActivation(LicenseHost source, License license, int daysLeft) {
		print("licenseNeedActivation", license, Integer.valueOf(daysLeft));
	}

	public void licenseNotActivated(LicenseHost source, License license) {
		print("licenseNotActivated", license, null);
	}

	public void licenseLockViolation(LicenseHost source, License license) {
		print("licenseLockViolation", license, null);
	}

	public void licenseNeedLock(LicenseHost source, License license, int daysLeft) {
		print("licenseNeedLock", license, Integer.valueOf(daysLeft));
	}

	public void licenseNotLocked(LicenseHost source, License license, String message) {
		print("licenseNotLocked", license, message);
	}

	public void licenseLockExpired(LicenseHost source, License license, String message) {
		print("licenseLockExpired", license, message);
	}

	public void licenseLockRevoked(LicenseHost source, License license, String message) {
		print("licenseLockRevoked", license, message);
	}

	public void numberCopiesViolation(LicenseHost source, License license, int numberCopies) {
		print("numberCopiesViolation", license, Integer.valueOf(numberCopies));
	}
}
