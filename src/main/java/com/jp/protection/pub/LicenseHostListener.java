package com.jp.protection.pub;

/**
 * Hears the outcome of a {@link LicenseHost}'s licence check and what it finds on the way.
 */
public interface LicenseHostListener {

	/** No licence could be read. */
	void licenseNotFound(LicenseHost source);

	/** The licence cannot be read or is not for this product; the licence may be null. */
	void licenseInvalid(LicenseHost source, License license);

	/**
	 * Called when the check ends with a licence that passes.
	 */
	void licenseValid(LicenseHost source, License license);

	void licenseExpired(LicenseHost source, License license);

	void licenseCanNotBeUpgraded(LicenseHost source, License license);

	/**
	 * Called once for each feature that is checked, with the answer the check returned.
	 */
	void featureChecked(LicenseHost source, License license, String featureName, boolean supported);

	void licenseAboutToExpire(LicenseHost source, License license, int daysLeft);

	void licenseUseLimitAboutReach(LicenseHost source, License license, int usageLeft);

	void licenseNeedActivation(LicenseHost source, License license, int daysLeft);

	void licenseNotActivated(LicenseHost source, License license);

	void licenseLockViolation(LicenseHost source, License license);

	void licenseNeedLock(LicenseHost source, License license, int daysLeft);

	void licenseNotLocked(LicenseHost source, License license, String message);

	void licenseLockExpired(LicenseHost source, License license, String message);

	void licenseLockRevoked(LicenseHost source, License license, String message);

	void numberCopiesViolation(LicenseHost source, License license, int numberCopies);
}
