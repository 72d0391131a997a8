package com.jp.protection.pub;

import java.util.Collection;
import java.util.Date;

/**
 * The read-only view of an application's licence.
 * <p>
 * Licence types: 1 and 2 evaluation, 3 commercial. States: 0 not checked, 1 invalid, 2 valid,
 * 3 expired, 4 cannot be upgraded, 5 not activated, 6 activation lock violated, 7 not locked.
 * Option bits: 1 activation, 2 activation lock, 4 no silent activation, 8 count copies,
 * 16 and 32 network check host policies, 64 one instance. User licensing models 4 and 5 are
 * locked on a licensing server. Grace periods are in days, -1 when there is none.
 */
public interface License {

	String getLicenseNumber();

	/** @return the ID of the product that the licence is for. */
	String getProduct();

	/** @return the newest major version of the product that the licence covers, 0 for every version. */
	int getMajorVersion();

	/**
	 * LicenseHost checks type 3 as commercial and every other type as evaluation.
	 */
	int getLicenseType();

	/**
	 * Stays 0 until a host checks the licence and sets its state.
	 */
	int getLicenseState();

	/**
	 * A bit set: 9 = 1 | 8, for example, asks for activation and counts copies.
	 */
	int getLicenseOptions();

	int getUserLicensingModel();

	/** @return the last day of the licence, or null when it does not expire. */
	Date getLicenseExpireDate();

	/** @return the days before the expire date from which the licence is about to expire. */
	int getGracePeriod();

	/** @return the days the licence may run before it is activated. */
	int getActivationGracePeriod();

	/** @return the days the licence may run before it is locked on a licensing server. */
	int getLockGracePeriod();

	/** @return the uses allowed beyond the usage limit. */
	int getUsageGracePeriod();

	/** @return the number of uses the licence allows, 0 for no limit. */
	int getUsageLimit();

	/** @return the number of copies that may run at the same time. */
	int getNumberCopies();

	/** @return the days a licence pass checked out from the licensing server lasts. */
	int getCheckoutPeriod();

	/** @return the names of the product features that the licence describes. */
	Collection getProductFeatureNames();

	/**
	 * @param mode 0 commercial valid, 1 evaluation valid, 2 commercial expired, 3 evaluation
	 *        expired, 4 cannot be upgraded.
	 * @return true when the feature is supported in that mode.
	 */
	boolean isProductFeatureSupported(String featureName, int mode);

	String getProperty(String name, String defaultValue);

	String getActivationKey();
}
