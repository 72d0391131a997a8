package com.jp.protection.pub.pro.integration;

import java.util.Date;

/**
 * Tells the kind of licence that a request asks for (see {@link com.jp.protection.pub.License}
 * for the codes of the licence types and user licensing models).
 */
public class LicenseInfo {

	protected String fProduct;
	protected int fMajorVersion;
	/**
	 * The codes are kept as given; nothing here checks them against License.
	 */
	protected int fLicenseType;
	protected int fUserLicensingModel;
	/**
	 * The Date objects are stored and returned as they are. A change made to one later shows in
	 * this info.
	 */
	protected Date fLicenseIssueDate;
	protected Date fLicenseExpireDate;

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

	public int getLicenseType() {
		return fLicenseType;
	}

	public void setLicenseType(int licenseType) {
		fLicenseType = licenseType;
	}

	public int getUserLicensingModel() {
		return fUserLicensingModel;
	}

	public void setUserLicensingModel(int userLicensingModel) {
		fUserLicensingModel = userLicensingModel;
	}

	public Date getLicenseIssueDate() {
		return fLicenseIssueDate;
	}

	public void setLicenseIssueDate(Date licenseIssueDate) {
		fLicenseIssueDate = licenseIssueDate;
	}

	/** @return the last day of the licence, or null when it does not expire. */
	public Date getLicenseExpireDate() {
		return fLicenseExpireDate;
	}

	public void setLicenseExpireDate(Date licenseExpireDate) {
		fLicenseExpireDate = licenseExpireDate;
	}
}
