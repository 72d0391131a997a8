package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

/**
 * The calls an application makes to a licensing service: requesting, activating and
 * deactivating a licence. Login and password identify the caller to the service; the
 * properties, which may be null, go along with the request.
 */
public interface LicensingFacade {

	/** Requests the licence that the description names. */
	LicensingFacadeResult getLicense(LicenseDescr descr, Customer customer,
		String login, String password, Map properties);

	/** Requests the licence that the encoded description names. */
	LicensingFacadeResult getLicense(String encodedLicenseDescr, Customer customer,
		String login, String password, Map properties);

	/** Requests a new licence of the kind that the info tells. */
	LicensingFacadeResult getLicense(LicenseInfo licenseInfo, Customer customer,
		String login, String password, Map properties);

	/** @return the version of the service. */
	String getVersion();

	/** Activates the licence for the machine with the hardware fingerprint. */
	LicensingFacadeResult activateLicense(byte[] encodedLicense, Customer customer,
		String hwFingerprint, String login, String password, Map properties);

	/** Deactivates the licence on the machine with the hardware fingerprint. */
	LicensingFacadeResult deactivateLicense(byte[] encodedLicense, String hwFingerprint,
		String login, String password, Map properties);
}
