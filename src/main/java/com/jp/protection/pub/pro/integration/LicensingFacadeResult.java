package com.jp.protection.pub.pro.integration;

/**
 * The answer of a licensing service to a request.
 */
public class LicensingFacadeResult {

	protected int fResult;
	protected byte[] fLicenseBytes;
	protected String fMessage;
	protected int fDeliveryType;

	/**
	 * @param result 1 when the request succeeded.
	 * @param licenseBytes the licence the service sends, or null.
	 * @param message the service's message to the user.
	 * @param deliveryType 2 when the user gets the licence from the product's site.
	 */
	public LicensingFacadeResult(int result, byte[] licenseBytes, String message, int deliveryType) {
		fResult = result;
		// The array is stored as it is, so a later change by the caller shows through
		// getLicenseBytes.
		fLicenseBytes = licenseBytes;
		fMessage = message;
		fDeliveryType = deliveryType;
	}

	public int getResult() {
		return fResult;
	}

	public byte[] getLicenseBytes() {
		return fLicenseBytes;
	}

	public String getMessage() {
		return fMessage;
	}

	public int getDeliveryType() {
		return fDeliveryType;
	}
}
