package com.jp.protection.pub.pro.lserver;

/**
 * What a licensing server knows of a licence.
 */
public interface LicenseData {

    /**
     * Requests are sent to the server by Java serialization, hence Request is Serializable.
     */
    String getLicenseNumber();

    String getProduct();

    int getNumberCopies();

    int getUserLicensingModel();

    /**
     * A request to a licensing server for the licence that it describes.
     */
    interface Request extends LicenseData, java.io.Serializable {
    }
}
