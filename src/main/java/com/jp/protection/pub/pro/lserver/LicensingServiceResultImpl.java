/*
 * Implements both the licence answer and the check-out answer in one serializable class, so one
 * object can be cast to either type. The constructor fixes the code and message; the ticket,
 * properties, licence bytes and pass are set afterwards and stay null otherwise. getResultStr and
 * toString turn the code into readable text.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * A licensing server's answer to any request.
 */
public class LicensingServiceResultImpl implements LicensingServiceResult.LicenseResult, LicensingServiceResult.CheckoutResult {

    private static final long serialVersionUID = 1L;

    protected int fResult;
    protected String fMessage;
    protected String fTicket;
    protected Map fProperties;
    protected byte[] fLicenseBytes;
    protected LicensePass fLicensePass;

    public LicensingServiceResultImpl(int result, String message) {
        fResult = result;
        fMessage = message;
    }

    /**
     * @return the name of a result code.
     */
    public static String getResultStr(int result) {
        // Codes other than the three constants fall to the default, so 7 gives "UNKNOWN 7".
        switch (result) {
        case RESULT_OK:
            return "OK";
        case RESULT_REFUSED:
            return "REFUSED";
        case RESULT_ERROR:
            return "ERROR";
        default:
            return "UNKNOWN " + result;
        }
    }

    public int getResult() {
        return fResult;
    }

    public String getMessage() {
        return fMessage;
    }

    public String getTicket() {
        return fTicket;
    }

    public void setTicket(String ticket) {
        fTicket = ticket;
    }

    public Map getProperties() {
        return fProperties;
    }

    public void setProperties(Map properties) {
        fProperties = properties;
    }

    public byte[] getLicenseBytes() {
        return fLicenseBytes;
    }

    public void setLicenseBytes(byte[] licenseBytes) {
        fLicenseBytes = licenseBytes;
    }

    public LicensePass getLicensePass() {
        return fLicensePass;
    }

    public void setLicensePass(LicensePass licensePass) {
        fLicensePass = licensePass;
    }

    public String toString() {
        // A null message is left out: REFUSED with a null message prints "REFUSED", and with the
        // message "full" it prints "REFUSED: full".
        return getResultStr(fResult) + (fMessage != null ? ": " + fMessage : "");
    }
}
