package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer of a licensing server to a request.
 */
public interface LicensingServiceResult extends Serializable {

    /** The request was granted. */
    int RESULT_OK = 1;
    /** The server refused the request; the message says why. */
    int RESULT_REFUSED = 2;
    /** The server could not be reached or failed; the message says why. */
    int RESULT_ERROR = 3;

    /** @return the result code, one of the RESULT_ constants. */
    int getResult();

    /**
     * This may be null. The result codes start at 1, so an unset 0 matches none of them.
     */
    String getMessage();

    /** @return the ticket of a granted lock, or null. */
    String getTicket();

    /** @return further values of the answer, or null. */
    Map getProperties();

    /**
     * The answer to a licence request.
     */
    interface LicenseResult extends LicensingServiceResult {

        /** @return the licence that the server delivered, or null. */
        byte[] getLicenseBytes();
    }

    /**
     * The answer to a check-out of a licence pass.
     */
    interface CheckoutResult extends LicensingServiceResult {

        /** @return the licence pass that the server checked out, or null. */
        LicensePass getLicensePass();
    }
}
