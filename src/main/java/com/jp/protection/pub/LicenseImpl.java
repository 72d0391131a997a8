/*
 * Holds the terms of one licence as plain fields that the setters fill and the getters return
 * unchanged. Two maps sit beside the fields: product features, each with a bit mask of the modes
 * it is supported in, and free-form string properties. Instances are serialized, and LicenseReader
 * deserializes them and casts them to this class, so the field layout and serialVersionUID must
 * stay compatible with existing licence files.
 */
package com.jp.protection.pub;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A licence as it is read from a licence file, with setters.
 */
public class LicenseImpl implements License, Serializable {

	/**
	 * Changing this value makes Java serialization reject licences written with the old value, so
	 * existing licence files would no longer read.
	 */
	private static final long serialVersionUID = 1L;

	protected String fLicenseNumber;
	protected String fProduct;
	protected int fMajorVersion;
	protected int fLicenseType;
	protected int fLicenseState;
	protected int fLicenseOptions;
	protected int fUserLicensingModel;
	protected Date fLicenseExpireDate;
	/**
	 * The four grace periods start at -1 and the copy count at 1 until a setter changes them; the
	 * other numbers start at 0.
	 */
	protected int fGracePeriod = -1;
	protected int fActivationGracePeriod = -1;
	protected int fLockGracePeriod = -1;
	protected int fUsageGracePeriod = -1;
	protected int fUsageLimit;
	protected int fNumberCopies = 1;
	protected int fCheckoutPeriod;
	protected String fActivationKey;
	/** Feature name to the bit mask of the modes it is supported in (bit n for mode n). */
	protected Map fProductFeatures = new TreeMap();
	protected Map fProperties = new HashMap();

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

	public int getLicenseState() {
		return fLicenseState;
	}

	public void setLicenseState(int licenseState) {
		fLicenseState = licenseState;
	}

	public int getLicenseOptions() {
		return fLicenseOptions;
	}

	public void setLicenseOptions(int licenseOptions) {
		fLicenseOptions = licenseOptions;
	}

	public int getUserLicensingModel() {
		return fUserLicensingModel;
	}

	public void setUserLicensingModel(int userLicensingModel) {
		fUserLicensingModel = userLicensingModel;
	}

	public Date getLicenseExpireDate() {
		return fLicenseExpireDate;
	}

	public void setLicenseExpireDate(Date licenseExpireDate) {
		fLicenseExpireDate = licenseExpireDate;
	}

	public int getGracePeriod() {
		return fGracePeriod;
	}

	public void setGracePeriod(int gracePeriod) {
		fGracePeriod = gracePeriod;
	}

	public int getActivationGracePeriod() {
		return fActivationGracePeriod;
	}

	public void setActivationGracePeriod(int activationGracePeriod) {
		fActivationGracePeriod = activationGracePeriod;
	}

	public int getLockGracePeriod() {
		return fLockGracePeriod;
	}

	public void setLockGracePeriod(int lockGracePeriod) {
		fLockGracePeriod = lockGracePeriod;
	}

	public int getUsageGracePeriod() {
		return fUsageGracePeriod;
	}

	public void setUsageGracePeriod(int usageGracePeriod) {
		fUsageGracePeriod = usageGracePeriod;
	}

	public int getUsageLimit() {
		return fUsageLimit;
	}

	public void setUsageLimit(int usageLimit) {
		fUsageLimit = usageLimit;
	}

	public int getNumberCopies() {
		return fNumberCopies;
	}

	public void setNumberCopies(int numberCopies) {
		fNumberCopies = numberCopies;
	}

	public int getCheckoutPeriod() {
		return fCheckoutPeriod;
	}

	public void setCheckoutPeriod(int checkoutPeriod) {
		fCheckoutPeriod = checkoutPeriod;
	}

	public String getActivationKey() {
		return fActivationKey;
	}

	public void setActivationKey(String activationKey) {
		fActivationKey = activationKey;
	}

	/**
	 * Returns the key set view of the TreeMap, so names come in sorted order and removing one
	 * through the collection removes that feature.
	 */
	public Collection getProductFeatureNames() {
		return fProductFeatures.keySet();
	}

	public boolean isProductFeatureSupported(String featureName, int mode) {
		Integer modes = (Integer) fProductFeatures.get(featureName);
		// Tests bit number mode of the stored mask: with mask 5 (binary 101), mode 0 and mode 2
		// give true and mode 1 gives false, and an unknown feature gives false. Java uses only the
		// low five bits of the shift, so mode 32 tests the same bit as mode 0.
		return modes != null && (modes.intValue() & (1 << mode)) != 0;
	}

	/**
	 * Describes a product feature.
	 *
	 * @param modes bit mask of the modes (see {@link License#isProductFeatureSupported}) in which
	 *        the feature is supported: bit n for mode n.
	 */
	public void setProductFeature(String featureName, int modes) {
		// Replaces any mask already stored for the name.
		fProductFeatures.put(featureName, Integer.valueOf(modes));
	}

	public String getProperty(String name, String defaultValue) {
		String value = (String) fProperties.get(name);
		return value != null ? value : defaultValue;
	}

	public void setProperty(String name, String value) {
		// A null value deletes the entry, so the map never holds null and getProperty then returns
		// its default.
		if (value != null) {
			fProperties.put(name, value);
		} else {
			fProperties.remove(name);
		}
	}
}
