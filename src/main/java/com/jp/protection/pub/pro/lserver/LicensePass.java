/*
 * Carries a licence pass that was checked out: the product and licence number it was granted for,
 * the machine it is bound to (host name, install ID, IP and MAC address, processor count, user
 * name) and when it ends. All of these are plain fields with getters and setters that any holder
 * may change. It reaches the client inside a CheckoutResult, which is Serializable, so both sides
 * need the same fields and serialVersionUID.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence checked out from a licensing server for one machine until its end date.
 */
public class LicensePass implements Serializable {

    /**
     * Changing this value, or a field's type, stops passes written by the other side from being
     * read.
     */
    private static final long serialVersionUID = 1L;

    protected String fProduct;
    protected String fLicenseNumber;
    protected String fHostName;
    protected String fInstallID;
    protected String fIPAddress;
    /**
     * Is 0 when never set, since int fields start at 0.
     */
    protected int fAvailableProcessors;
    protected String fMacAddress;
    protected String fUserName;
    /** The end of the pass, in GMT. */
    protected Date fEndDate;

    public String getProduct() {
        return fProduct;
    }

    public void setProduct(String product) {
        fProduct = product;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        fLicenseNumber = licenseNumber;
    }

    public String getHostName() {
        return fHostName;
    }

    public void setHostName(String hostName) {
        fHostName = hostName;
    }

    public String getInstallID() {
        return fInstallID;
    }

    public void setInstallID(String installID) {
        fInstallID = installID;
    }

    public String getIPAddress() {
        return fIPAddress;
    }

    public void setIPAddress(String ipAddress) {
        fIPAddress = ipAddress;
    }

    public int getAvailableProcessors() {
        return fAvailableProcessors;
    }

    public void setAvailableProcessors(int availableProcessors) {
        fAvailableProcessors = availableProcessors;
    }

    public String getMacAddress() {
        return fMacAddress;
    }

    public void setMacAddress(String macAddress) {
        fMacAddress = macAddress;
    }

    public String getUserName() {
        return fUserName;
    }

    public void setUserName(String userName) {
        fUserName = userName;
    }

    public Date getEndDate() {
        return fEndDate;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object move the pass's end
     * as well.
     */
    public void setEndDate(Date endDate) {
        fEndDate = endDate;
    }
}
