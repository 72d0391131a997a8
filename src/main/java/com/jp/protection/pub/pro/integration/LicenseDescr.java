package com.jp.protection.pub.pro.integration;

/**
 * Names a licence that was issued before, for requesting it again.
 */
public class LicenseDescr {

	/**
	 * Fields are null or 0 until set, and nothing here checks them.
	 */
	protected String fLicenseNumber;
	protected String fProduct;
	protected int fMajorVersion;

	public String getLicenseNumber() {
		return fLicenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		fLicenseNumber = licenseNumber;
	}

	/** @return the ID of the product that the licence is for. */
	public String getProduct() {
		return fProduct;
	}

	public void setProduct(String product) {
		fProduct = product;
	}

	public int getMajorVersion() {
		return fMajorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		fMajorVersion = majorVersion;
	}
}
