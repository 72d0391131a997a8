package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * A session with a licensing server: it locks floating licences for this machine, checks out
 * licence passes and delivers licences. The attributes tell the server about the client.
 */
public interface LicensingService {

    /**
     * The licence comes back in the result's getLicenseBytes, which is null when nothing is
     * delivered.
     */
    LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes);

    /** Locks one copy of the licence; a granted lock carries its ticket. */
    LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes);

    /** Asks whether a lock would be granted now. */
    LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes);

    /** Confirms that the lock with the ticket is still used, before it times out. */
    LicensingServiceResult confirmLicenseLock(String ticket, Map attributes);

    /**
     * The ticket is the one that lockLicense returned. Implementations may throw an unchecked
     * exception when the server cannot be reached, as the HTTP session does.
     */
    LicensingServiceResult unlockLicense(String ticket, Map attributes);

    /** Checks out a licence pass for the lock with the ticket. */
    LicensingServiceResult.CheckoutResult checkoutLicense(String ticket, Map attributes);
}
