/*
 * Carries the outcome of a licensing call across the web service boundary as plain fields: an int
 * result code, a message, a delivery type and the license bytes held as Base64 text. The static
 * helpers convert between raw bytes and that text. The constructor that takes a
 * LicensingFacadeResult uses the encoder to build a proxy from the domain object, and
 * LicensingFacadeWS uses the decoder to turn a reply back into bytes.
 */
package com.jp.protection.pub.pro.integration.ws;

import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.util.StringUtils;

import org.apache.axis.encoding.Base64;

/**
 * <p>Title: LicensingFacadeResultWS_Proxy</p>
 * <p>Description: see description of LicensingFacadeResult</p>
 */
public class LicensingFacadeResultWS_Proxy{
	
	protected String fMessage;
	protected int fResult = 0;
	/**
	 * The no-argument constructor leaves the result at 0 and the delivery type at 1.
	 */
	protected int fDeliveryType = 1;
	protected String fLicenseBytes;
	
	public LicensingFacadeResultWS_Proxy(){
	}
	
	public int getDeliveryType() {
		return fDeliveryType;
	}
	
	public void setDeliveryType(int deliveryType) {
		this.fDeliveryType = deliveryType;
	}
	
	public LicensingFacadeResultWS_Proxy(int result, String licenseBytes, 
		String message, int deliveryType){
		fResult = result;
		fMessage = message;
		fLicenseBytes = licenseBytes;
		fDeliveryType = deliveryType;
	}
	
	public String getMessage() {
		return fMessage;
	}
	
	public void setMessage(String message) {
		this.fMessage = message;
	}
	
	public int getResult() {
		return fResult;
	}
	
	public void setResult(int result) {
		this.fResult = result;
	}
	
	public String getLicenseBytes() {
		return fLicenseBytes;
	}
	
	public void setLicenseBytes(String licenseBytes) {
		this.fLicenseBytes = licenseBytes;
	}
	
	/**
	 * Null input returns null instead of being decoded, so a result with no license bytes
	 * round-trips as null.
	 */
	public static byte[] getLicenseBytes(String licenseBytes){
		return licenseBytes != null ? Base64.decode(licenseBytes) : null;
	}
	
	public static String getLicenseBytesStr(byte[] licenseBytes){
		return licenseBytes != null ? Base64.encode(licenseBytes) : null;
	}
	
	/**
	 * All four values go through the setters. When StringUtils.z is nonzero, the Provider.count
	 * value read on entry is raised by one and written back, which overwrites any change made to
	 * it in between.
	 */
	public LicensingFacadeResultWS_Proxy(com.jp.protection.pub.pro.integration.LicensingFacadeResult result){
		int count = LicensingFacadeWS.Provider.count;
		setResult(result.getResult());
		setMessage(result.getMessage());
		setLicenseBytes(getLicenseBytesStr(result.getLicenseBytes()));
		setDeliveryType(result.getDeliveryType());
		// Shared counter, advanced when the StringUtils counter is set
		if (StringUtils.z != 0) {
			count++;
			LicensingFacadeWS.Provider.count = count;
		}
	}
}
