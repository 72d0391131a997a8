/*
 * Records a short tag for each issue a LicenseHost asks it to resolve, in the order asked, and
 * returns false every time, so the host gets no resolution. Tests compare fAsked's toString with
 * lists such as "[expired]", and subclasses may read its size to change their answer on later
 * calls.
 */
package com.jp.protection.pub;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which issues a licence host asks it to resolve, and resolves none.
 */
public class RecordingIssueResolver implements LicenseHostIssueResolver {

	public List<String> fAsked = new ArrayList<String>();

	public boolean resolveLicenseInvalid(LicenseHost host) {
		fAsked.add("invalid");
		return false;
	}

	public boolean resolveLicenseExpired(LicenseHost host) {
		fAsked.add("expired");
		return false;
	}

	public boolean resolveLicenseCanNotBeUpgraded(LicenseHost host) {
		fAsked.add("upgrade");
		return false;
	}

	public boolean resolveLicenseMissingActivation(LicenseHost host, String activationKey) {
		fAsked.add("activation");
		return false;
	}

	public boolean resolveLicenseActivationLockViolation(LicenseHost host) {
		fAsked.add("violation");
		return false;
	}

	public boolean resolveLicenseNotLocked(LicenseHost host) {
		fAsked.add("lock");
		return false;
	}
}
