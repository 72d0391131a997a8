package com.jp.protection.pub;

/**
 * Resolves the issues that a {@link LicenseHost} finds in its licence, for instance with a
 * wizard. Each method returns true when it delivered a new licence, so that the host checks
 * again.
 */
public interface LicenseHostIssueResolver {

	/**
	 * True only when a new licence was delivered; the host then checks that licence from the
	 * start.
	 */
	boolean resolveLicenseInvalid(LicenseHost host);

	boolean resolveLicenseExpired(LicenseHost host);

	boolean resolveLicenseCanNotBeUpgraded(LicenseHost host);

	/**
	 * @param activationKey the activation key of this machine.
	 */
	boolean resolveLicenseMissingActivation(LicenseHost host, String activationKey);

	boolean resolveLicenseActivationLockViolation(LicenseHost host);

	boolean resolveLicenseNotLocked(LicenseHost host);
}
