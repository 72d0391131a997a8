/*
 * Holds a licence's number, product, number of copies and user licensing model in plain fields
 * behind the LicenseData getters, with setters to fill them. The nested RequestImpl adds nothing
 * but the Request marker, so a filled object of it can be passed as a request and is serialized
 * with the inherited fields.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

/**
 * The data of a licence on a licensing server.
 */
public class LicenseDataImpl implements LicenseData, Serializable {

    private static final long serialVersionUID = 1L;

    protected String fLicenseNumber;
    protected String fProduct;
    /**
     * Stays 0 until set, since int fields start at 0.
     */
    protected int fNumberCopies;
    protected int fUserLicensingModel;

    /**
     * A request for the licence that its data describe.
     */
    public static class RequestImpl extends LicenseDataImpl implements LicenseData.Request {

        /**
         * RequestImpl is a serializable class of its own, so it keeps its own serialVersionUID; a
         * mismatch with the other side makes its streams unreadable.
         */
        private static final long serialVersionUID = 1L;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        fLicenseNumber = licenseNumber;
    }

    public String getProduct() {
        return fProduct;
    }

    public void setProduct(String product) {
        fProduct = product;
    }

    public int getNumberCopies() {
        return fNumberCopies;
    }

    public void setNumberCopies(int numberCopies) {
        fNumberCopies = numberCopies;
    }

    public int getUserLicensingModel() {
        return fUserLicensingModel;
    }

    public void setUserLicensingModel(int userLicensingModel) {
        fUserLicensingModel = userLicensingModel;
    }
}
