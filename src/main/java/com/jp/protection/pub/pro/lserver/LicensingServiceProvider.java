package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * Creates the sessions with a licensing server over one protocol.
 */
public interface LicensingServiceProvider {

    /**
     * This is null when no address was set and no system property gave one.
     */
    String getAddress();

    /** @param address the server's address, <code>host:port</code> or <code>host</code>. */
    void setAddress(String address);

    /**
     * Give each returned session back to releaseLicensingService as the same object.
     */
    LicensingService createLicensingService(Map attributes);

    void releaseLicensingService(LicensingService licensingService);

    /** Releases every session and what the provider holds. */
    void release();
}
