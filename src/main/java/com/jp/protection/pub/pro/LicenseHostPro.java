/*
 * Extends the base license host with activation keys, hardware-bound activation keys, usage
 * counting, grace periods, licensing-server locks, network copy checks and a check of the clock
 * against the last recorded shutdown time. Work flows through overrides of base-class hooks:
 * checkLicense first may clear the stored shutdown date, then runs the base check, then starts a
 * network check for a license in state 2; checkExpirationImpl adds grace-period, shutdown-date and
 * use-count tests after the base verdict. Counters, the first launch date, the shutdown date and
 * the latest keys live in the base class secret storage, under names built from the license
 * number. Machine attributes come from a LicenseHostProContext, server calls go through a
 * LicensingServiceSupport, and every event goes to the base class listener vector.
 */
package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseOutdatedException;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderListener;
import com.jp.protection.pub.pro.lserver.LicensePass;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.network.NetworkCheck;
import com.jp.protection.pub.pro.network.NetworkCheckListener;
import com.jp.protection.utils.LicenseUtils;

import dev.lang.BitTools;
import dev.util.CalendarUtil;
import dev.util.StringUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * License application host.
 */
public class LicenseHostPro extends LicenseHost implements NetworkCheckListener {
	
	/**
	 * Default constructor.
	 */
	public LicenseHostPro() {
		super();
	}
	
	/**
	 * Constructor.
	 *
	 * @param reader license reader.
	 */
	public LicenseHostPro(LicenseReader reader) {
		super(reader);
	}
	
	/**
	 * Constructor.
	 *
	 * @param reader   license reader.
	 * @param listener license host listener.
	 */
	public LicenseHostPro(LicenseReader reader, LicenseHostListener listener) {
		super(reader, listener);
	}
	
	/**
	 * @param license license.
	 * @return <code>true</code> if the license is valid.
	 */
	protected boolean checkExpirationImpl(LicenseImpl license, String p3, int p1, int p2) {
		// The base verdict comes first, and each extra test below runs only while it is still
		// true, so a failed base check is never turned back into a pass.
		boolean b = super.checkExpirationImpl(license, p3, p1, p2);
		
		if (license.getLicenseExpireDate() != null) {
			// A grace period of -1 turns the warning off. The test moves today forward by the
			// grace period: with grace 7 and an expiration 5 days away, today+7 lies past the
			// expiration, so listeners are warned. The comparison uses
			// getLicenseExpirationDate(true), while the reported count uses
			// getLicenseExpirationDate(false).
			if (b && (license.getGracePeriod() != -1)) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, license.getGracePeriod());
				
				Date expirationDate = getLicenseExpirationDate(true);
				if (calendar.getTimeInMillis() > expirationDate.getTime()) {
					// One is added to the day difference, so a difference of 4 is reported to
					// listeners as 5 days left.
					int daysLeft = 1 + CalendarUtil.getDaysDifference(getLicenseExpirationDate(false), new Date());
					fireLicenseAboutToExpire(this, license, daysLeft);
				}
			}
		
			// The shutdown-date test runs only for licenses that carry an expiration date;
			// licenses without one skip it.
			if (b) {
				b = checkPreviousShutdownDate();
			}
		}
		
		// The use-count test applies to every license that has passed so far, whether or not it
		// has an expiration date.
		if (b) {
			b = checkUseCount(license);
		}
		
		return b;
	}
				 
	/**
	 * @param license license.
	 * @return number of days license expires in (or <code>-1</code> if expiration date does not set).
	 */
	public int getExpireDaysLeft(License license) {
		// The license argument only decides whether a value is computed. The date itself comes
		// from getLicenseExpirationDate(true) of the host's current license. The result is one
		// more than the day difference, so a difference of 0 reports 1.
		int result = -1;
		if (license.getLicenseExpireDate() != null) {			
			Date licenseExpirationDate = getLicenseExpirationDate(true);
			int daysLeft = 1 + CalendarUtil.getDaysDifference(licenseExpirationDate, new Date());
			result = daysLeft;
		}
		return result;
	}
	
	/**
	 * @param license license.
	 * @return number of usages left (or <code>-1</code> if the licensing server did not report it).
	 */
	public int getUseCountLeft(License license) {
		// Models 4 and 5 take their counts from the properties of the server's last lock result.
		// All other models compute the count locally from the stored use counter.
		int result = -1;
		
		int usageGracePeriod = license.getUsageGracePeriod();
		// A grace period of -1 counts as 0 here, so it neither adds nor removes usages.
		if (usageGracePeriod == -1) {
			usageGracePeriod = 0;
		}
		
		if (license.getUserLicensingModel() == 4 || license.getUserLicensingModel() == 5) {
			// If the lock result, its properties or either count is missing, -1 is returned. Both
			// values are cast to Integer, so a count of any other type throws ClassCastException.
			LicensingServiceResult lockResult = getLicensingServiceSupport().getLockResult();
			if (lockResult != null && lockResult.getProperties() != null) {
				Object maxUsageCount = lockResult.getProperties().get(strs[11]);
				Object usageCount = lockResult.getProperties().get(strs[10]);
				if (maxUsageCount != null && usageCount != null) {
					result = ((Integer) maxUsageCount).intValue() - ((Integer) usageCount).intValue();
				}
			}
		} else {
			// Example: a limit of 10, a grace of -1 (so 0) and 7 stored uses give 3. With 12 uses
			// the result is -2, so this branch can go below zero.
			result = license.getUsageLimit() + usageGracePeriod - getUseCount(license);
		}
		
		return result;
	}
						
	/**
	 * @param license license.
	 * @return <code>true</code> if the license is valid.
	 */
	protected boolean checkUseCount(License license) {
		boolean b = true;
		
		// Models 4 and 5 are counted by the server, so they always pass here. The limit and grace
		// are read from two license properties rather than from getUsageLimit and
		// getUsageGracePeriod.
		if (license.getUserLicensingModel() != 4 && license.getUserLicensingModel() != 5) {
			int usageLimit = 0;
			
			String s = license.getProperty(strs[15], null);
			if (!StringUtils.noValue(s)) {
				// Integer.parseInt throws NumberFormatException on a non-numeric property, and
				// nothing here catches it.
				usageLimit = Integer.parseInt(s);
			}			
			
			// A missing limit, or one of zero or less, means there is no usage limit and the
			// license passes.
			if (usageLimit > 0) {
				int usageGracePeriod = 0;
			
				s = license.getProperty(strs[14], null);
				if (!StringUtils.noValue(s)) {
					usageGracePeriod = Integer.parseInt(s);
				}
				
				// Example: a limit of 10 and a grace of 3 with 8 uses leaves 5, which passes with
				// no warning. With 11 uses it leaves 2, which passes and warns. With 13 uses it
				// leaves 0, which fails.
				int usageLeft = usageLimit + usageGracePeriod - getUseCount(license);
				
				if (usageLeft > 0 && usageLeft <= usageGracePeriod) {
					fireLicenseUseLimitAboutReach(this, license, usageLeft);
				}
				
				return usageLeft > 0;
			}
		}
		
		return b;
	}
				
	/**
	 * @param license license.
	 */
	protected void checkCommercial(LicenseImpl license, String p3, int p1, int p2) {
		// The first launch date is recorded before the base check runs, so the activation and lock
		// grace periods count from the first check.
		saveFirstLaunchDate();
		
		super.checkCommercial(license, p3, p1, p2);
	}
	
	protected void saveFirstLaunchDate() {
		License license = getLicense();
		// An existing date is never overwritten, so the earliest launch is kept. The method does
		// nothing when there is no current license.
		if ((license != null) && (getFirstLaunchDate(license) == null)) {
			setFirstLaunchDate(license, new Date());
		}
	}
	
	/**
	 * @param license license.
	 */
	protected void checkEvaluation(LicenseImpl license, String p3, int p1, int p2) {
		// Same ordering as checkCommercial: the first launch date is stored before the base
		// evaluation check.
		saveFirstLaunchDate();
		
		super.checkEvaluation(license, p3, p1, p2);
	}
	
	/**
	 * Secret-storage name of the counter that clearPreviousShutdownDate compares with a license
	 * property.
	 */
	public static final String PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE = xorString(xorChars(""));
	
	protected void clearPreviousShutdownDate() {
		License license = getLicense();
		if (license != null) {
			// The license property holds a target count. Each call clears the shutdown date only
			// while the stored counter is lower, and then raises the counter by one. Example: a
			// property of 2 with the counter at 0 clears on this check and on the next one, then
			// stops once the counter reaches 2.
			String s = license.getProperty(strs[5], null);
			if (!StringUtils.noValue(s)) {
				try {
					int i1 = Integer.parseInt(s);
					int n = loadSecretStorageIntProperty(PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE, true, 0L, false);
					if (i1 > n) {
						setPreviousShutdownDate(null);
						saveSecretStorageProperty(PROPERTY_CLEAR_PREVIOUS_SHUTDOWN_DATE, String.valueOf(n + 1));
					}
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
					
	/**
	 * Checks the license.
	 * 
	 * @param force   forces license check.
	 */
	public void checkLicense(String p3, int p1, int p2, boolean force) {
		// This runs before the base check, so any shutdown-date test made during that check sees
		// the cleared value.
		clearPreviousShutdownDate();
		
		super.checkLicense(p3, p1, p2, force);
		
		License license = getLicense();
		// The network check starts only for a license in state 2, and only while the shared
		// network flag is on.
		if (license != null && 
			license.getLicenseState() == 2 &&
			isCheckNumberOfCopies()) {
			
			// Option bit 8 with model 2 or 0 limits the number of concurrent copies. Otherwise,
			// option bit 64 with model 3 allows only one instance. Any other combination starts no
			// network check.
			if (BitTools.checkBit(license.getLicenseOptions(), 8) &&
				(license.getUserLicensingModel() == 2 ||
				 license.getUserLicensingModel() == 0)) {
				checkNumberOfCopies(license);
			} else if (BitTools.checkBit(license.getLicenseOptions(), 64) &&
				license.getUserLicensingModel() == 3) {
				disallowSeveralInstances(license);
			}
		}
	}
	
	/**
	 * Enables the network check of concurrent copies.
	 */
	protected boolean fNetworkCheckEnabled = true;
	
	/**
	 * @return <code>true</code> if network check enabled.
	 */
	public boolean isCheckNumberOfCopies() {
		// This getter and isNetworkCheckEnabled read the same field, so the two setter names are
		// interchangeable.
		return fNetworkCheckEnabled;
	}
	
	/**
	 * Sets network check.
	 */
	public void setCheckNumberOfCopies(boolean b) {
		fNetworkCheckEnabled = b;
	}
	
	/**
	 * @return <code>true</code> if network check enabled.
	 */
	public boolean isNetworkCheckEnabled() {
		return fNetworkCheckEnabled;
	}
	
	/**
	 * @param b enables network check.
	 */
	public void setNetworkCheckEnabled(boolean b) {
		fNetworkCheckEnabled = b;
	}

	/**
	 * Notifies listeners.
	 *
	 * @param license license.
	 */
	protected void fireProductFeaturesSupported(License license) {
		// Each feature name is reported exactly once. The state and type choose the mode passed to
		// isProductFeatureSupported. In state 2, type 3 uses mode 0 and types 1 and 2 use mode 1.
		// In state 3 they use modes 2 and 3. State 4 uses mode 4. Any other state reports false.
		for (Iterator iter = license.getProductFeatureNames().iterator(); iter.hasNext();) {
			String featureName = (String) iter.next();
			
			boolean b = false;			
			if (license.getLicenseState() == 2 || license.getLicenseState() == 3) {
				if (license.getLicenseType() == 3) {
					b = license.isProductFeatureSupported(featureName, license.getLicenseState() == 2 ? 0 : 2);
				}
				if (license.getLicenseType() == 1 || license.getLicenseType() == 2) {
					b = license.isProductFeatureSupported(featureName, license.getLicenseState() == 2 ? 1 : 3);
				}
			}
			
			if (license.getLicenseState() == 4) {
				b = license.isProductFeatureSupported(featureName, 4);
			}
			
			fireFeatureChecked(this, license, featureName, b);
		}
	}

    /**
     * Network check signature.
     */
    protected String fSignature;
    
	/**
	 * Created lazily by getNetworkCheck and reconfigured by each copy check. It stays null until
	 * first use, so stopNetworkCheck can skip it.
	 */
	protected NetworkCheck fNetworkCheck;
	
	/**
	 * When this is null, both network checks use the license number as the signature.
	 */
	public String getSignature() {
		return fSignature;
	}

	public void setSignature(String fSignature) {
		this.fSignature = fSignature;
	}

	/**
	 * @param license license.
	 */
	protected void checkNumberOfCopies(License license) {
		// The single shared NetworkCheck is reconfigured in full before each run, so settings from
		// an earlier run, including a host policy set through setNetworkCheckHostPolicy, do not
		// carry over.
		NetworkCheck networkCheck = getNetworkCheck();
		networkCheck.setProductID(license.getProduct());
		networkCheck.setLicenseNumber(license.getLicenseNumber());
		networkCheck.setNumberCopies(license.getNumberCopies());
		
        networkCheck.setSignature(getSignature() != null ? getSignature() : license.getLicenseNumber());
                
        // Bit 16 takes precedence over bit 32. When neither bit is set, the policy falls back to
        // the NetworkCheck default.
        if (BitTools.checkBit(license.getLicenseOptions(), 16)) {
        	networkCheck.setCheckHostPolicy(3);            
        } else if (BitTools.checkBit(license.getLicenseOptions(), 32)) {
            networkCheck.setCheckHostPolicy(2);
        } else {
        	networkCheck.setCheckHostPolicy(networkCheck.getDefaultCheckHostPolicy());
        }
        		        
        // Violations come back asynchronously through numberCopiesViolation, because
        // getNetworkCheck registered this host as a listener.
        networkCheck.check();
    }
    
	protected void disallowSeveralInstances(License license) {
		NetworkCheck networkCheck = getNetworkCheck();
		networkCheck.setProductID(license.getProduct());
		networkCheck.setLicenseNumber(license.getLicenseNumber());
		// The copy count is fixed at 1 and the host policy at 1, whatever the license states.
		networkCheck.setNumberCopies(1);
		
		networkCheck.setSignature(getSignature() != null ? getSignature() : license.getLicenseNumber());
		
		networkCheck.setCheckHostPolicy(1);
		
		networkCheck.check();
	}
	
	public void stopNetworkCheck() {
		// This never creates the NetworkCheck, so calling it before any check does nothing.
		if (fNetworkCheck != null) {
			fNetworkCheck.stop();
		}
	}

	/**
	 * @return current network check host policy.
	 */
	public int getNetworkCheckHostPolicy() {
		// This creates the NetworkCheck if needed. The policy set here is replaced by the next
		// checkNumberOfCopies or disallowSeveralInstances call.
		return getNetworkCheck().getCheckHostPolicy();
	}

	/**
	 * Sets current network check host policy.
	 */
	public void setNetworkCheckHostPolicy(int policy) {
		getNetworkCheck().setCheckHostPolicy(policy);
	}
	
	/**
	 * @return current network check.
	 */
	public NetworkCheck getNetworkCheck() {
		if (fNetworkCheck == null) {
			fNetworkCheck = new NetworkCheck();
			// The host is registered as a listener only when the instance is created, so it never
			// receives duplicate callbacks.
			fNetworkCheck.addNetworkCheckListener(this);
		}		
		return fNetworkCheck;
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param numberCopies number of concurrent installations detected.
	 */
	protected void fireNumberCopiesViolation(LicenseHost source, License license, int numberCopies) {
		// The listener vector belongs to the base class. Its size is read once before the loop, so
		// a listener added during dispatch is not notified in this round. The other fire methods
		// below follow the same pattern.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).numberCopiesViolation(source, license, numberCopies);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param daysLeft number of days left.
	 */
	protected void fireLicenseAboutToExpire(LicenseHost source, License license, int daysLeft) {
		// This is called from checkExpirationImpl with the day count computed there.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseAboutToExpire(source, license, daysLeft);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param daysLeft number of days left.
	 */
	protected void fireLicenseNeedLock(LicenseHost source, License license, int daysLeft) {
		// This is called by checkLockGracePeriod while lock grace days remain.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseNeedLock(source, license, daysLeft);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param message message returned by licensing server.
	 */
	protected void fireLicenseLockExpired(LicenseHost source, License license, String message) {
		// The message passed on is whatever text the licensing server returned.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseLockExpired(source, license, message);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param message message returned by licensing server.
	 */
	protected void fireLicenseLockRevoked(LicenseHost source, License license, String message) {
		// The message passed on is whatever text the licensing server returned.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseLockRevoked(source, license, message);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param usageLeft number of usages left.
	 */
	protected void fireLicenseUseLimitAboutReach(LicenseHost source, License license, int usageLeft) {
		// This is called by checkUseCount only when the usages left are above zero and within the
		// usage grace.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseUseLimitAboutReach(source, license, usageLeft);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 */
	protected void fireLicenseLockViolation(LicenseHost source, License license) {
		// This is triggered by setLicenseState with state 6.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseLockViolation(source, license);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 */
	protected void fireLicenseNotActivated(LicenseHost source, License license) {
		// This is triggered by setLicenseState with state 5.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseNotActivated(source, license);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param message last message returned by licensing server.
	 */
	protected void fireLicenseNotLocked(LicenseHost source, License license, String message) {
		// This is triggered by setLicenseState with state 7, which supplies the lock result
		// message.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseNotLocked(source, license, message);
			}
		}
	}
	
	/**
	 * Notifies listeners.
	 *
	 * @param source the source.
	 * @param license license.
	 * @param daysLeft number of days left.
	 */
	protected void fireLicenseNeedActivation(LicenseHost source, License license, int daysLeft) {
		// This is called by checkActivationGracePeriod while activation grace days remain.
		if (fLicenseHostListeners != null) {
			Vector listeners = fLicenseHostListeners;
			int size = listeners.size();
			for (int i = 0; i < size; i++) {
				((LicenseHostListener) listeners.elementAt(i)).licenseNeedActivation(source, license, daysLeft);
			}
		}
	}
	
	/**
	 * Network check listener method.
	 */
	public void numberCopiesViolation(NetworkCheck source, int numberClients) {
		// This relays the network check callback, attaching the host's current license rather than
		// anything from the NetworkCheck source.
		fireNumberCopiesViolation(this, getLicense(), numberClients);
	}
	
	/**
	 * This allows one automatic increment per host. setLicenseState clears the flag right after
	 * incrementing, so later transitions into state 2 are not counted again unless it is set back
	 * to true.
	 */
	protected boolean fAutoIncUseCount = true;

	/**
	 * @return <code>true</code> if automatic use counter increment enabled.
	 */
	public boolean isAutoIncUseCount() {
		return fAutoIncUseCount;
	}

	/**
	 * Sets automatic usage counter increment.
	 */
	public void setAutoIncUseCount(boolean b) {
		fAutoIncUseCount = b;
	}

	/**
	 * @param license license.
	 * @param i       status to be set.
	 */
	protected void setLicenseState(LicenseImpl license, int i) {
		// The base state is set before listeners are notified, so any listener that queries the
		// license sees the new state.
		super.setLicenseState(license, i);
		
		switch (i) {
		case 5:
			fireLicenseNotActivated(this, license);
			break;
		case 6:
			fireLicenseLockViolation(this, license);
			break;
		case 7:
			// This expects the licensing service to hold a lock result. The message is read from
			// it without a null check.
			fireLicenseNotLocked(this, license, fLicensingServiceSupport.getLockResult().getMessage());
			break;
		case 2:
			// Entering state 2 adds one to the stored use counter, which checkUseCount and
			// getUseCountLeft later read.
			if (isAutoIncUseCount()) {
				setUseCount(license, getUseCount(license) + 1);
				setAutoIncUseCount(false);
			}
		}
	}
	
	/**
	 * Activation lock key is associated with the MAC address.
	 */
	public static final int LOCK_MAC_ADDRESS = 0x01;
	
	/**
	 * Activation lock key is associated with a username.
	 */
	public static final int LOCK_USER = 0x02;
	
	/**
	 * Activation lock key is associated with the IP address.
	 */
	public static final int LOCK_IP_ADDRESS = 0x4;

	/**
	 * Activation lock key is associated with the host name.
	 */
	public static final int LOCK_HOST = 0x08;
	
	/**
	 * Activation lock key is associated with the number of available processors.
	 */
	public static final int LOCK_CPU_NUMBER = 0x10;

	/**
	 * Activation lock key is associated with the installation ID.
	 */
	public static final int LOCK_INSTALL_ID = 0x20;
	
	/**
	 * Activation lock key is associated with the CPU id.
	 */
	public static final int LOCK_CPU_ID = 0x40;
	
	/**
	 * Activation lock key is associated with the motherboard id.
	 */
	public static final int LOCK_MOTHERBOARD_ID = 0x80;
	
	/**
	 * Activation lock key is associated with the custom lock attribute of the context.
	 */
	public static final int LOCK_CUSTOM_ATTRIBUTE = 0x100;
		
	/**
	 * The nine flags are distinct single bits, so their sum equals their bitwise OR, 0x1FF (511).
	 */
	public static final int LOCK_ALL = LOCK_MAC_ADDRESS + LOCK_USER + LOCK_IP_ADDRESS + LOCK_HOST + LOCK_CPU_NUMBER + LOCK_INSTALL_ID + LOCK_CPU_ID + LOCK_MOTHERBOARD_ID + LOCK_CUSTOM_ATTRIBUTE;
	
	/**
	 * Computes and returns an activation key for current license.
	 * 
	 * @return activation key.
	 */	
	public String getActivationKey() {
		LicenseImpl license = (LicenseImpl) getLicense();
		if (license == null) {
			// An activation key can only be computed for a loaded license.
			throw new IllegalStateException(strs[17]);
		}
		
		// Option bit 1 (plain activation) takes precedence over bit 2 (hardware-bound activation).
		// A license with neither bit set has no activation key.
		if (BitTools.checkBit(license.getLicenseOptions(), 1)) {
			return getActivationKey(license);
		}
		
		if (BitTools.checkBit(license.getLicenseOptions(), 2)) {
			return getActivationLockKey(license);
		}
		
		throw new IllegalStateException(strs[18]);
	}
	
	public String getActivationKey(LicenseImpl license) {
		return getActivationKey(license.getLicenseNumber());
	}

	/**
	 * Computes an activation key for specific license number.
	 * 
	 * @param licenseNumber license number.
	 * @return activation key.
	 */	
	public String getActivationKey(String licenseNumber) {
		return getActivationKey(composeActivationKey(licenseNumber), getActivationKeyChars());
	}
	
	protected long composeActivationKey(String licenseNumber) {
		// The activation number is added to the hash of the license number. Because
		// deactivateLicense raises that number, the expected key changes after each deactivation.
		return licenseNumber.hashCode() + getActivationNumber(licenseNumber);
	}
	
	public int getActivationLockOptions() {
		return fActivationLockOptions;
	}

	/**
	 * Activation lock bit mask options.
	 */
	public void setActivationLockOptions(int activationLockOptions) {
		// Zero and anything above LOCK_ALL are rejected. Every value from 1 to 511 is some
		// combination of the nine flags.
		if (activationLockOptions < LOCK_MAC_ADDRESS || activationLockOptions > LOCK_ALL) {
			throw new IllegalArgumentException(strs[9] + activationLockOptions);
		}
		fActivationLockOptions = activationLockOptions;
	}
	
	/**
	 * The default binds the lock key to MAC addresses only.
	 */
	protected int fActivationLockOptions = LOCK_MAC_ADDRESS;
	
	protected final static char[] ACTIVATION_KEY_CHARS_STRIPPED = new char[] {};
	protected final static char[] ACTIVATION_KEY_CHARS = new char[] {};
	
	public String getActivationLockKey(LicenseImpl license) {
		return getActivationLockKey(license.getLicenseNumber());
	}
	
	protected String[] getActivationLockKeys(LicenseImpl license) {
		return getActivationLockKeys(license.getLicenseNumber());
	}
	
	public String getActivationLockKey(String licenseNumber) {
		String result = null;
		// Only the first candidate is used. For matching an installed key, checkActivationLockImpl
		// tries every candidate through getActivationLockKeys.
		long lockKey = getActivationLockKey();
		// A lock key of 0 means no candidate keys could be built, so null is returned instead of a
		// key.
		if (lockKey != 0) {
			long k = composeActivationLockKey(licenseNumber, lockKey);
			result = getActivationKey(k, getActivationKeyChars());
		}
		return result;
	}
	
	protected String[] getActivationLockKeys(String licenseNumber) {
		long[] lockKeys = getActivationLockKeys();
		// Each hardware candidate yields its own key, so an installed key can match any of the
		// machine's MAC and host-name combinations.
		String[] result = new String[lockKeys.length];	
		for (int i = 0; i < result.length; i++) {
			long k = composeActivationLockKey(licenseNumber, lockKeys[i]);
			result[i] = getActivationKey(k, getActivationKeyChars());
		}
		return result;
	}
	
	protected long composeActivationLockKey(String licenseNumber, long actKey) {
		// This is the same sum as composeActivationKey plus the hardware lock key.
		return licenseNumber.hashCode() + actKey + getActivationNumber(licenseNumber);
	}
	
	protected char[] getActivationKeyChars() {
		// Whether the stripped alphabet is used depends on the instance flag
		// fUseStrippedActivationKeyChars.
		return getActivationKeyChars(isUseStrippedActivationKeyChars());
	}
	
	public static char[] getActivationKeyChars(boolean stripped) {
		return stripped ? ACTIVATION_KEY_CHARS_STRIPPED : ACTIVATION_KEY_CHARS;
	}	
	
	/**
	 * Computes the activation lock keys from the enabled lock attributes.
	 * 
	 * @return one key per MAC address (and host name).
	 */
	protected long[] getActivationLockKeys() {
		// With MAC locking off, one zero slot is used instead, so the host-name step and the
		// general attributes still produce exactly one candidate.
		long[] macs = BitTools.checkBit(fActivationLockOptions, LOCK_MAC_ADDRESS) ? getContext().getMACAddresses() : new long[1];
		
		long k;
		
		// Host names multiply the candidates. For example, 2 MACs and 3 host names give 6
		// candidates, ordered by host name first.
		macs = applyHostNameLockAttribute(macs);
		
		for (int i = 0; i < macs.length; i++) {
			k = macs[i];
			// Every candidate receives the same general attributes, so the candidates differ only
			// in their MAC and host-name part.
			macs[i] = applyGeneralLockAttributes(k);
		}
			
		return macs;
	}
	
	/**
	 * Combines each key with the hash of every host name when host locking is enabled.
	 * 
	 * @param macs known keys.
	 * @return combined keys.
	 */
	private long[] applyHostNameLockAttribute(long[] macs) {
		// If host locking is off, or an exception is thrown before the new array replaces it, the
		// input array is returned unchanged.
		long[] result = macs;
		try {
			if (BitTools.checkBit(fActivationLockOptions, LOCK_HOST)) {
				List newMacs = new ArrayList();
				// An empty host-name array leaves zero candidates, so getActivationLockKey returns
				// 0 and no lock key is produced.
				String[] hostNames = getContext().getHostNames();
				for (int i1 = 0; i1 < hostNames.length; i1++) {
					String hostName = hostNames[i1];
					for (int i2 = 0; i2 < macs.length; i2++) {
						long k = macs[i2];
					
						// The candidate is the MAC value plus the host name's hash. Example: a MAC
						// value m and host hash h give m + h.
						long l = hostName.hashCode() + k;
					
						Long elem = Long.valueOf(l);
						newMacs.add(elem);
					}
				}
			
				int len = 0;
				result = new long[newMacs.size()];
				for (Iterator iter = newMacs.iterator(); iter.hasNext(); ) {
					long k = ((Long) iter.next()).longValue();
					result[len++] = k;
				}
			}
		} catch (Exception e) {
			error(e);
		}
		return result;
	}
	
	private long applyGeneralLockAttributes(long actKey) {		
		// The user name, processor count and install ID are added outside the try block, so an
		// exception from any of them reaches the caller.
		if (BitTools.checkBit(fActivationLockOptions, LOCK_USER)) {
			actKey += getContext().getUserName().hashCode();
		}
		
		if (BitTools.checkBit(fActivationLockOptions, LOCK_CPU_NUMBER)) {
			actKey += getContext().getAvailableProcessors();
		}		
		
		if (BitTools.checkBit(fActivationLockOptions, LOCK_INSTALL_ID)) {
			actKey += getContext().getInstallID();
		}
		
		// An exception inside this block is logged and stops the remaining additions, but the sum
		// built so far is still returned.
		try {
			if (BitTools.checkBit(fActivationLockOptions, LOCK_IP_ADDRESS)) {
				actKey += getContext().getIPAddress().hashCode();
			}

			// cpu & motherboard ids were requested
			if (BitTools.checkBit(fActivationLockOptions, LOCK_CPU_ID)) {
				String cpuID = getContext().getCpuID();
				// A null CPU id adds nothing, so machines that report none still produce a key.
				if (cpuID != null) {
					actKey += cpuID.hashCode();
				}
			}
	
			if (BitTools.checkBit(fActivationLockOptions, LOCK_MOTHERBOARD_ID)) {
				String motherboardID = getContext().getMotherboardID();
				if (motherboardID != null) {
					actKey += motherboardID.hashCode();
				}
			}
			
			if (BitTools.checkBit(fActivationLockOptions, LOCK_CUSTOM_ATTRIBUTE)) {
				String attr = getContext().getCustomLockAttribute();
				if (attr != null) {
					actKey += attr.hashCode();
				}
			}
		} catch (Exception e) {
			error(e);
		}
			
		return actKey;
	}
	
	protected long getActivationLockKey() {
		long[] macs = getActivationLockKeys();
		
		// A null or empty candidate array yields 0, which getActivationLockKey treats as having no
		// key.
		long result = (macs != null && macs.length > 0) ? macs[0] : 0;
		
		return result;
	}
	
	protected boolean checkSystemDateTrick() {
		boolean result = true;

		// The check passes when it is disabled, when no shutdown date is stored, or when the hour
		// difference is not negative. checkPreviousShutdownDate instead requires the current time
		// to be strictly later in milliseconds.
		if (isCheckPreviousShutdownDate()) {
			Date previousShutdownDate = getPreviousShutdownDate();
			if (previousShutdownDate != null) {
				result = (CalendarUtil.getHoursDifferenceInt(new Date(), previousShutdownDate) >= 0);
			}
		}
		
		return result;
	}
				
	public int getActivationDaysLeft(License license) {
		return getDaysLeft(license, license.getActivationGracePeriod());
	}
	
	protected int getDaysLeft(License license, int handle) {
		int result = 0;
		// A grace period of -1, a missing first launch date or a failed clock check each yield 0,
		// so the calling grace checks fail. Example: a grace of 14 days and 3 days since first
		// launch give 11.
		int gracePeriod = handle;		
		if (gracePeriod != -1) {
			try {
				Date firstLaunchDate = getFirstLaunchDate(license);
				if (firstLaunchDate != null && checkSystemDateTrick()) {
					result = gracePeriod - CalendarUtil.getDaysDifferenceInt(new Date(), firstLaunchDate);
				}
			} catch (Exception e) {
				// Exceptions are logged and leave the result at 0.
				error(e);
			}
		}
		
		return result;
	}	
	
	public int getLockDaysLeft(License license) {
		return getDaysLeft(license, license.getLockGracePeriod());
	}
	
	protected boolean checkActivationGracePeriod(LicenseImpl license) {
		int daysLeft = getActivationDaysLeft(license);
		// The method passes only while days remain, and then tells listeners how many days are
		// left.
		boolean b = daysLeft > 0;
		if (b) {
			fireLicenseNeedActivation(this, license, daysLeft);
		}
		return b;
	}
	
	protected boolean checkLockGracePeriod(LicenseImpl license) {
		int daysLeft = getLockDaysLeft(license);
		// Same rule as the activation grace period, using the lock grace period instead.
		boolean b = daysLeft > 0;
		if (b) {
			fireLicenseNeedLock(this, license, daysLeft);
		}
		return b;
	}
	
	protected boolean checkActivation(LicenseImpl license) {
		boolean result = true;
		
		// Only models 3 and 0 use activation. For all other models the check passes here.
		if (license.getUserLicensingModel() == 3 || license.getUserLicensingModel() == 0) {		
			if (BitTools.checkBit(license.getLicenseOptions(), 1)) {
				result = checkActivationImpl(license, result);
				return result;
			}
			
			if (BitTools.checkBit(license.getLicenseOptions(), 2)) {
				result = checkActivationLockImpl(license, result);
			}
		}
		
		return result;
	}

	protected boolean checkActivationLockImpl(LicenseImpl license, boolean result) throws LicenseOutdatedException {
		// This license property holds the installed activation key. An empty value means the
		// license has not been activated yet.
		String s = license.getProperty(strs[7], "");
		if (s.equals("")) {
			String actKey = getActivationLockKey(license);
			
			// The resolver is offered the computed key. If it reports that the issue was handled,
			// the exception abandons this check rather than returning a result.
			if (actKey != null && fIssueResolver != null && fIssueResolver.resolveLicenseMissingActivation(this, actKey)) {
				throw new LicenseOutdatedException();
			}
		
			// Without activation, the license stays usable only while activation grace days
			// remain. After that it moves to state 5.
			result = checkActivationGracePeriod(license);
			if (!result) {
				setLicenseState(license, 5);
			}
			
			return result;
		}
		
		String[] actKeys = getActivationLockKeys(license);
		boolean b = false;
		int len = 0;
		// The loop stops at the first candidate equal to the installed key.
		while (!b && len < actKeys.length) {
			b = s.equals(actKeys[len]);
			len++;
		}
		
		if (!b) {
			// On a mismatch, the resolver can again abandon the check by throwing. Otherwise the
			// license moves to state 6.
			if (fIssueResolver != null && fIssueResolver.resolveLicenseActivationLockViolation(this)) {
				throw new LicenseOutdatedException();
			}
			
			result = false;
			setLicenseState(license, 6);
		}
		
		return result;
	}
	
	protected boolean checkActivationImpl(LicenseImpl license, boolean result) throws LicenseOutdatedException {
		// The key is computed before the empty test so it can be handed to the resolver when no
		// key is installed.
		String actKey = getActivationKey(license);
		
		String s = license.getProperty(strs[7], "");
		if (s.equals("")) {
			if (fIssueResolver != null && fIssueResolver.resolveLicenseMissingActivation(this, actKey)) {
				throw new LicenseOutdatedException();
			}
		
			result = checkActivationGracePeriod(license);
			if (!result) {
				setLicenseState(license, 5);
			}
			
			return result;
		}
	
		// Here a single computed key is compared, unlike the hardware-bound variant, which
		// compares several candidates.
		if (!StringUtils.equals(actKey, s)) {
			if (fIssueResolver != null && fIssueResolver.resolveLicenseActivationLockViolation(this)) {
				throw new LicenseOutdatedException();
			}
			
			result = false;
			setLicenseState(license, 6);					
		}
		return result;
	}
	
	protected boolean checkLicenseLock(LicenseImpl license) {
		boolean result = true;
		
		// Only models 4 and 5 need a server lock. For all other models the check passes.
		if (license.getUserLicensingModel() == 4 || license.getUserLicensingModel() == 5) {
			result = checkLicenseLockImpl(license);
			if (!result) {
				// When the lock fails, the resolver is tried first, then the lock grace period.
				// State 7 is set only when both fail, and either fallback makes the method return
				// true.
				if (fIssueResolver != null) {
					result = fIssueResolver.resolveLicenseNotLocked(this);
				}
				if (!result) {
					result = checkLockGracePeriod(license);
					if (!result) {
						setLicenseState(license, 7);
					} else {
						result = true;
					}
				} else {
					result = true;
				}
			}
		}
		
		return result;
	}
		
	protected boolean checkLicenseLockImpl(License license) {
		boolean result = false;
		// With model 5 and a positive checkout period, a previously checked-out pass is tried
		// first without contacting the server. If it fails, the method falls back to a server
		// lock.
		if (license.getUserLicensingModel() == 5 && license.getCheckoutPeriod() > 0) {
			LicensePass licensePass = getLicensingServiceSupport().getLicensePass();
			if (licensePass != null) {
				result = checkLicensePass(license, licensePass);
			}
		}
		if (!result) {
			result = lockLicense();
		}
		return result;
	}
	
	protected boolean checkLicensePass(License license, LicensePass licensePass) {
		// The product and license number must match before any machine attribute is compared.
		// After that, each enabled lock attribute must match as well.
		boolean result = license.getProduct().equals(licensePass.getProduct()) && license.getLicenseNumber().equals(licensePass.getLicenseNumber());
		
		try {
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_HOST)) {
				// Host names are compared in unqualified form, so a fully qualified and a short
				// name of the same host match.
				result = LicenseHostProContext.unqualifiedHostName(getContext().getHostName()).equals(LicenseHostProContext.unqualifiedHostName(licensePass.getHostName()));				
			}
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_INSTALL_ID)) {
				result = String.valueOf(getContext().getInstallID()).equals(licensePass.getInstallID());
			}
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_IP_ADDRESS)) {
				result = getContext().getIPAddress().equals(licensePass.getIPAddress());
			}
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_CPU_NUMBER)) {
				result = getContext().getAvailableProcessors() == licensePass.getAvailableProcessors();
			}
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_MAC_ADDRESS)) {
				// The primary MAC address is tried first, then every address the context reports.
				// A match on any of them is enough.
				result = String.valueOf(getContext().getMACAddress()).equals(licensePass.getMacAddress());
				if (!result) {
					// check alternate mac addresses
					long[] macs = getContext().getMACAddresses();
					for (int i = 0; i < macs.length; i++) {
						long l = macs[i];
						result = String.valueOf(l).equals(licensePass.getMacAddress());
						if (result) break;
					}
				}
			}
			if (result && BitTools.checkBit(fActivationLockOptions, LOCK_USER)) {
				result = getContext().getUserName().equals(licensePass.getUserName());
			}
			if (result) {
				Date endDate = licensePass.getEndDate();
				// A pass without an end date never validates.
				if (endDate == null) {
					result = false;
					
					return result;
				}
				// The end date is converted from GMT and passed through the license expiration
				// rule. The result must still lie in the future.
				Date licenseExpirationDate = LicenseUtils.getLicenseExpirationDate(CalendarUtil.fromGMT0(endDate));
				result = licenseExpirationDate.getTime() > System.currentTimeMillis();
			}
		} catch (Exception e) {
			// Any exception during the comparison fails the pass and is logged.
			result = false;
			
			error(e);
		}
		
		return result;
	}
	
	public LicensingServiceSupport getLicensingServiceSupport() {
		return fLicensingServiceSupport;
	}	
	
	/**
	 * Locks the license on the server.
	 * 
	 * @return <code>true</code> if succeed.
	 */
	public boolean lockLicense() {
		return fLicensingServiceSupport.lockLicense(false);
	}	
	
	/**
	 * Unlocks the license on the server.
	 * 
	 * @return <code>true</code> if succeed.
	 */
	public boolean unlockLicense() {
		return fLicensingServiceSupport.unlockLicense();
	}
	
	/**
	 * @return Returns MAC address in long format.
	 */	
	protected long getMACAddress() {
		return getContext().getMACAddress();
	}
	
	/**
	 * @return Returns MAC addresses in long format.
	 */	
	protected long[] getMACAddresses() {
		return getContext().getMACAddresses();
	}	
	
	/**
	 * @return Returns CPU id.
	 */
	protected String getCpuID() {
		return getContext().getCpuID();
	}
	
	/**
	 * @return Returns motherboard id.
	 */
	protected String getMotherboardID() {
		return getContext().getMotherboardID();
	}

	/**
	 * @return string.
	 */
	public String getCustomLockAttribute() {
		return getContext().getCustomLockAttribute();
	}
	
	/**
	 * Sets the native library folder of the context.
	 */
	public static void setNativeLibFolder(File libraryFolder) {
		LicenseHostProContext.setNativeLibFolder(libraryFolder);
	}

	public boolean isUseStrippedActivationKeyChars() {
		return fUseStrippedActivationKeyChars;
	}

	public void setUseStrippedActivationKeyChars(boolean fUseStrippedActivationKeyChars) {
		this.fUseStrippedActivationKeyChars = fUseStrippedActivationKeyChars;
	}

	/**
	 * Uses stripped activation key chars.
	 */
	protected boolean fUseStrippedActivationKeyChars = false;
	
	public final static String ACTIVATION_KEY_PATTERN = xorString(xorChars(""));
	
	public final static char ACTIVATION_KEY_PATTERN_CHAR = '#';

	protected static String getActivationKey(long l) {
		return getActivationKey(l, ACTIVATION_KEY_CHARS);
	}
	
	protected static String getActivationKey(long l, char[] chars) {
		return getActivationKey(String.valueOf(l).getBytes(), chars);
	}
	
	public static String getActivationKey(byte[] bytes, char[] chars) {
		// The pattern's '#' characters are placeholders, each replaced in turn by an alphabet
		// character chosen from a running byte sum. All other pattern characters are copied
		// unchanged.
		StringBuffer sb = new StringBuffer(ACTIVATION_KEY_PATTERN);
		
		int len = sb.length();
		
		// fills the pattern placeholders, cycling through the bytes until the pattern is complete
		int n = 0;
		int pos = 0;
		for (int i = 0; i < bytes.length && pos < len; i++, pos++) {
			// The running sum is reduced into the alphabet's range. Example: with a 10-char
			// alphabet and bytes 49 and 50, the first pick is 49 reduced to 9, and the second is 9
			// + 50 = 59, also reduced to 9.
			n += Math.abs(bytes[i]);
			while (n >= chars.length) n -= chars.length;						

			while (sb.charAt(pos) != ACTIVATION_KEY_PATTERN_CHAR && pos < len) pos++;
			
			sb.setCharAt(pos, chars[n]);			

			// After the last byte, the index restarts at 0, so short input is reused until every
			// placeholder is filled.
			if (i == bytes.length - 1) i = -1;
		}
		
		return sb.toString();
	}
	
	public Date getPreviousShutdownDate() {
		// The date is read from secret storage. The shutdown hook writes it and
		// clearPreviousShutdownDate erases it.
		return loadSecretStorageDateProperty(strs[4], false, null, false);
	}
	
	protected void setPreviousShutdownDate(Date date) {
		saveSecretStorageProperty(strs[4], (date != null) ? String.valueOf(date.getTime()) : null);
	}

	public boolean isCheckPreviousShutdownDate() {
		return fCheckPreviousShutdownDate;
	}

	/**
	 * Enables the check against the previous shutdown date to detect system date tricks.
	 */
	public void setCheckPreviousShutdownDate(boolean b) {	
		// Enabling the check also turns on upkeep of the shutdown date, so there is a date to
		// compare against. Disabling the check leaves upkeep running.
		if (fCheckPreviousShutdownDate != b) {
			fCheckPreviousShutdownDate = b;
			
			if (fCheckPreviousShutdownDate && !isMaintainPreviousShutdownDate()) {
				setMaintainPreviousShutdownDate(true);
			}
		}
	}
	
	public boolean isMaintainPreviousShutdownDate() {
		return fMaintainPreviousShutdownDate;
	}

	public void setMaintainPreviousShutdownDate(boolean b) {
		try {
			// Only a real change touches the runtime, so the hook is registered at most once
			// through this method.
			if (fMaintainPreviousShutdownDate != b) {
				if (fMaintainPreviousShutdownDate) {
					Runtime.getRuntime().removeShutdownHook(fShutdownHook);
				}
				fMaintainPreviousShutdownDate = b;
				if (fMaintainPreviousShutdownDate) {
					Runtime.getRuntime().addShutdownHook(fShutdownHook);
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * This field is built during construction with this host, after the superclass constructor has
	 * returned.
	 */
	protected LicensingServiceSupport fLicensingServiceSupport = new LicensingServiceSupport(this);
	
	/**
	 * Releases resources allocated for the host.
	 */
	public void release() {
		// The base host is released first, then server support and the network check. Finally the
		// shutdown hook is removed.
		super.release();
		
		fLicensingServiceSupport.release();
		
		stopNetworkCheck();
		
		setMaintainPreviousShutdownDate(false);
	}
	
	protected boolean fMaintainPreviousShutdownDate = false;
	
	protected Thread fShutdownHook = new Thread() {
		public void run() {
			Date previousDate = getPreviousShutdownDate();
			Date now = new Date();
			
			// The stored date only moves forward, so a clock set back at exit does not lower the
			// recorded shutdown time.
			if (previousDate == null || now.getTime() > previousDate.getTime()) {
				setPreviousShutdownDate(now);
			}
		}
	};

	protected boolean fCheckPreviousShutdownDate = false;
	
	protected boolean checkPreviousShutdownDate() {
		boolean result = true;
		
		if (isCheckPreviousShutdownDate()) {
			Date date = getPreviousShutdownDate();
			if (date != null) {
				// The check fails unless the current time is strictly after the last recorded
				// shutdown.
				result = System.currentTimeMillis() > date.getTime();
			}
		}
		
		return result;
	}
	
	public final static String PROPERTY_USE_COUNT = xorString(xorChars(""));
	
	public final static String PROPERTY_LICENSING_SERVER_ADDRESS = xorString(xorChars(""));
	
	protected static String getUseCountPropertyName(License license) {
		// Use counters are kept per license number, so each license keeps its own counter.
		return strs[19] + license.getLicenseNumber() + "";
	}

	protected int getUseCount(License license) {
		return loadSecretStorageIntProperty(getUseCountPropertyName(license), true, 0L, false);
	}

	protected void setUseCount(License license, int i) {
		saveSecretStorageProperty(getUseCountPropertyName(license), String.valueOf(i));
	}
	
	public void incUseCount() {
		License license = getLicense();
		
		// This needs a current license, because the storage name is built from its number.
		setUseCount(license, getUseCount(license) + 1);
	}
	
	public final static String PROPERTY_FIRST_LAUNCH_DATE = xorString(xorChars(""));
	
	protected static String getFirstLaunchDatePropertyName(License license) {
		// First launch dates are kept per license number. The getDaysLeft grace periods read them.
		return strs[3] + license.getLicenseNumber() + "";
	}

	protected Date getFirstLaunchDate(License license) {
		return loadSecretStorageDateProperty(getFirstLaunchDatePropertyName(license), true, null, false);
	}

	protected void setFirstLaunchDate(License license, Date date) {
		saveSecretStorageProperty(getFirstLaunchDatePropertyName(license), String.valueOf(date.getTime()));
	}
	
	public final static String PROPERTY_ACTIVATION_NUMBER = xorString(xorChars(""));

	protected static String getActivationNumberPropertyName(String licenseNumber) {
		return strs[16] + licenseNumber + "";
	}

	protected int getActivationNumber(String licenseNumber) {
		// Activation numbers are kept by the context, not in this class's secret storage.
		return getContext().getActivationNumber(licenseNumber);
	}

	protected void setActivationNumber(String licenseNumber, int i) {
		getContext().setActivationNumber(licenseNumber, i);
	}
	
	private final String getDeactivationKey(License license, boolean activationsNumberMatch) {
		byte[] b = getLicenseReader().getDecryptKeyBytes();
		
		long l = 0;
		// The bytes are summed as signed values, so the sum can be negative.
		for (int i = 0; i < b.length; i++) {
			l += b[i];
		}
		
		String actKey = license.getProperty(strs[7], "");
		
		// One of two prefixes is chosen, depending on whether the new activation number was
		// stored. This lets the two outcomes produce different keys.
		StringBuffer sb = new StringBuffer(activationsNumberMatch ? (strs[8]) : (strs[6]));
		sb.append(String.valueOf(l + actKey.hashCode()));

		byte[] bb = sb.toString().getBytes();
		// The key is always rendered with the stripped alphabet, whatever the instance setting.
		String key = getActivationKey(bb, getActivationKeyChars(true));
		return key;
	}
	
	public boolean canDeactivateLicense() {
		boolean result = false;
		
		License license = getLicense(false);
		if (license != null) {
			// Deactivation is offered only for a type 3 license in state 2 that uses either
			// activation option and has an installed key.
			if (license.getLicenseType() == 3 && 
				license.getLicenseState() == 2 && 
				(BitTools.checkBit(license.getLicenseOptions(), 1) || BitTools.checkBit(license.getLicenseOptions(), 2))) {
				
				result = !StringUtils.noValue(license.getProperty(strs[7], null)); // there is activation key
			}
		}
		
		return result;
	}

	public String deactivateLicense() {
		// This expects a current license, so callers check canDeactivateLicense first.
		LicenseImpl license = (LicenseImpl) getLicense(false);
		
		String licenseNumber = license.getLicenseNumber();
		int n = 1 + getActivationNumber(licenseNumber);
		// The value is read back to confirm it was stored. Because composeActivationKey includes
		// this number, the previously installed key no longer matches afterwards.
		setActivationNumber(licenseNumber, n);
		boolean activationsNumberMatch = n == getActivationNumber(licenseNumber);
		
		if (activationsNumberMatch) {
			// This sets the state on the license object directly, so no not-activated listener
			// event is fired.
			license.setLicenseState(5);
		}
		
		String deactivationKey = getDeactivationKey(license, activationsNumberMatch);
						
		if (activationsNumberMatch) {
			// Both keys are kept only after a confirmed change, so they can be fetched later
			// through getLatestDeactivationKey and getLatestActivationKey.
			setLatestDeactivationKey(license, deactivationKey);
			setLatestActivationKey(license, license.getActivationKey());
		}
		
		return deactivationKey;
	}

	public final static String PROPERTY_INSTALL_ID = xorString(xorChars(""));
	
	protected int getInstallID() {
		return getContext().getInstallID();
	}
	
	public LicenseHostProContext getContext() {
		return fContext;		
	}
	
	public void setContext(LicenseHostProContext context) {
		if (context == null) {
			// A null context is rejected, because many checks call getContext() without testing
			// it.
			throw new IllegalArgumentException(strs[1]);
		}
		fContext = context;
	}
	
	public void setVerbose(boolean b) {
		super.setVerbose(b);
		
		// The flag is passed on to the context so that it logs at the same level as the host.
		fContext.setVerbose(b);
	}
	
	public static int getJavaVersion() {
		if (fJavaVersion == -1) {
			try {
				// The parsed version is cached in the static field. A failure leaves it at -1, so
				// the next call tries again.
				String javaVersion = System.getProperties().getProperty(strs[12]);
				String[] temp = javaVersion.split(strs[13]);
				fJavaVersion = Integer.parseInt(temp[0]);
				// When the first part is 1, the second part is used instead. Parts 1 and 8 give 8,
				// while parts 11 and 0 give 11.
				if (fJavaVersion == 1) {
					fJavaVersion = Integer.parseInt(temp[1]);
				}
			} catch (Exception ignore) {}
		}
		return fJavaVersion;
	}
	
	protected static int fJavaVersion = -1;

	/**
	 * createContext runs in a field initializer during construction, so a subclass override runs
	 * before that subclass's own fields are set.
	 */
	protected LicenseHostProContext fContext = createContext();
	
	public static final String USE_JAVA6_CONTEXT = xorString(xorChars(""));
	protected static boolean fUseJava6Context = false;
	
	public static void setUseJava6Context(boolean enable) {
		fUseJava6Context = enable;
	}

	public static boolean isUseJava6Context() {
		// The property's default is the same string it is compared with, so an unset property also
		// returns true.
		return fUseJava6Context || System.getProperties().getProperty(USE_JAVA6_CONTEXT, strs[0]).equals(strs[0]);
	}

	protected LicenseHostProContext createContext() {
		if (isUseJava6Context()) { // automatically switch to java version for java 6 and newer			
			// The Java 6 context is used only when switching is on and the detected version is at
			// least 6. A failed version detection (-1) falls back to the plain context.
			if (getJavaVersion() >= 6) {
				return new Java6LicenseHostProContext(this);
			} else {
				return new LicenseHostProContext(this);
			}
		} else {
			return new LicenseHostProContext(this);
		}
	}
	
	/**
	 * Returns license expiration information.
	 * 
	 * @return String human readable information.
	 */
	public String getLicenseExpireInfo(License license) {
		String result = null;
		// State 3 reports no expiration information.
		if (license.getLicenseState() == 3) {
			result = null;
		} else {
			Date licenseExpirationDate = getLicenseExpirationDate(true);
			if (licenseExpirationDate != null) {
				result = DATE_FORMAT.format(licenseExpirationDate);
			}
			
			// A negative count such as -1 adds nothing. Zero usages either append a fixed resource
			// text to the date or stand alone. Positive counts are formatted with one of two
			// patterns, depending on whether a date came first.
			int usagesLeft = getUseCountLeft(license);
			if (usagesLeft >= 0) {
				if (usagesLeft == 0) {
					if (result != null) {
						result += res.getString(strs[21]);
					} else {
						result = res.getString(strs[20]);
					}
				} else if (result != null) {
					result += FMT_OR_USAGES_LEFT.format(new Object[] { new Integer(usagesLeft) });
				} else {
					result = FMT_USAGES_LEFT.format(new Object[] { new Integer(usagesLeft) });
				}
			}
		}
		return result;
	}
	
	/**
	 * @param reader reader.
	 */
	public void setLicenseReader(LicenseReader reader) {
		// The reader listener moves from the old reader to the new one, so only the current reader
		// can stop the network check.
		if (fLicenseReader != null) {
			fLicenseReader.removeLicenseReaderListener(getLicenseReaderListener());
		}
		
		super.setLicenseReader(reader);
		
		if (fLicenseReader != null) {
			fLicenseReader.addLicenseReaderListener(getLicenseReaderListener());
		}
	}
	
	protected LicenseReaderListener fLicenseReaderListener;
	
	protected LicenseReaderListener getLicenseReaderListener() {
		if (fLicenseReaderListener == null) {
			// The network check stops before any license is read, so a newly read license does not
			// keep the previous license's check running.
			fLicenseReaderListener = new LicenseAdapter(false) {
				public void licenseAboutToRead(LicenseReader licenseReader, String key) {
					stopNetworkCheck();
				}
			};
		}
		return fLicenseReaderListener;
	}
	
	public final static String PROPERTY_LATEST_DEACTIVATION_KEY = xorString(xorChars(""));
	
	protected static String getLatestDeactivationKeyPropertyName(License license) {
		// The stored key is per license number and written only by deactivateLicense.
		return strs[2] + license.getLicenseNumber() + "";
	}

	/**
	 * @see #deactivateLicense()
	 */
	public String getLatestDeactivationKey() {
		License license = getLicense();
		// Returns null when no license is loaded.
		return (license != null) ? getLatestDeactivationKey(license) : null;
	}
	
	protected String getLatestDeactivationKey(License license) {
		return loadSecretStorageProperty(getLatestDeactivationKeyPropertyName(license), null);
	}
	
	protected void setLatestDeactivationKey(License license, String key) {
		saveSecretStorageProperty(getLatestDeactivationKeyPropertyName(license), key);
	}
	
	public final static String PROPERTY_LATEST_ACTIVATION_KEY = xorString(xorChars(""));
	
	protected static String getLatestActivationKeyPropertyName(License license) {
		// The stored key is per license number. deactivateLicense writes the activation key that
		// was installed when it ran.
		return strs[23] + license.getLicenseNumber() + "";
	}

	/**
	 * @see #deactivateLicense()
	 */
	public String getLatestActivationKey() {
		License license = getLicense();
		return (license != null) ? getLatestActivationKey(license) : null;
	}
	
	protected String getLatestActivationKey(License license) {
		return loadSecretStorageProperty(getLatestActivationKeyPropertyName(license), null);
	}
	
	protected void setLatestActivationKey(License license, String key) {
		saveSecretStorageProperty(getLatestActivationKeyPropertyName(license), key);
	}
	
	/**
	 * Checks out license pass.
	 * 
	 * @return <code>true</code> if license pass was successfully checked out.
	 */
	public boolean checkoutLicense() {
		return getLicensingServiceSupport().checkoutLicense();
	}
	
	public boolean canCheckoutLicense() {
		return getLicensingServiceSupport().canCheckoutLicense();
	}
	
	/**
	 * Terminates license pass on the server.
	 * 
	 * @return <code>true</code> if license pass was successfully terminated.
	 */
	public boolean terminateLicensePass() {
		return getLicensingServiceSupport().terminateLicensePass();
	}
	
	public boolean canTerminateLicensePass() {
		return getLicensingServiceSupport().canTerminateLicensePass();
	}

	protected static String getPropertyNameForLicense(String prefix, License license) {
		// The name is the prefix followed by the license number.
		return prefix + ""  + license.getLicenseNumber() + "";
	}
	
	/**
	 * @param license license.
	 * @return <code>true</code> if the license is valid.
	 */
	protected boolean checkLicenseUpgrade(License license) {
		boolean b = fLicenseUpgradeChecker.checkLicenseUpgrade(license);
		
		if (!b) {
			// As with the activation checks, the resolver can abandon the check by throwing.
			// Otherwise the license moves to state 4.
			if (fIssueResolver != null && fIssueResolver.resolveLicenseCanNotBeUpgraded(this)) {
				throw new LicenseOutdatedException();
			}
				
			setLicenseState((LicenseImpl) license, 4);
		}
		
		return b;
	}

	public LicenseUpgradeChecker getLicenseUpgradeChecker() {
		return fLicenseUpgradeChecker;
	}

	public void setLicenseUpgradeChecker(LicenseUpgradeChecker licenseUpgradeChecker) {
		if (licenseUpgradeChecker == null) {
			// A null checker is rejected, because checkLicenseUpgrade calls it without testing it.
			throw new IllegalArgumentException(strs[22]);
		}
		
		fLicenseUpgradeChecker = licenseUpgradeChecker;
	}

	protected LicenseUpgradeChecker createLicenseUpgradeChecker() {
		return new LicenseUpgradeChecker(this);
	}
	
	/**
	 * Built during construction through the overridable createLicenseUpgradeChecker.
	 */
	protected LicenseUpgradeChecker fLicenseUpgradeChecker = createLicenseUpgradeChecker(); 
	
	/**
	 * Static fields initialize in text order, so this array must stay above res and the two
	 * formats that index into it.
	 */
	private final static String[] strs = { 
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars("")),
		xorString(xorChars(""))
	};
	/**
	 * The bundle is loaded when the class initializes. If it is missing, class initialization
	 * fails with MissingResourceException.
	 */
	static ResourceBundle res = ResourceBundle.getBundle(xorString(xorChars("")));
	
	/**
	 * The two usage patterns come from the bundle and are used by getLicenseExpireInfo.
	 */
	protected final static MessageFormat FMT_OR_USAGES_LEFT = new MessageFormat(res.getString(strs[25]));
	protected final static MessageFormat FMT_USAGES_LEFT = new MessageFormat(res.getString(strs[24]));
	
	/**
	 * Decodes an obfuscated string constant by XOR-ing each char with a repeating key.
	 */
	private static String xorString(char[] array) {
		// Each character at index i is XORed with a key picked by i % 5, in place, and the
		// resulting string is interned. A one-char array starts in the XOR branch, so it is also
		// transformed exactly once.
		int i = 0, _len = array.length;
		for (boolean b = (_len != 1) ? true : false;;) {
			if (b) {
				if (_len <= i) break;
				b = false;
			} else {
				char k;
				switch (i % 5) {
				case 0: k = 100; break;
				case 1: k = 42; break;
				case 2: k = 34; break;
				case 3:	k = 94; break;
				default: k = 46; break;
				}
				array[i] ^= k;
				i++;
				b = true;
			} }
		return new String(array).intern(); }
	
	/**
	 * Pre-decodes a one-char string constant.
	 */
	private static char[] xorChars(String s) {
		// Arrays of length zero or two and more are returned unchanged. A single character gets
		// one extra XOR before xorString applies its own.
		char[] _array = s.toCharArray(), array = _array;
		if (array.length >= 2) return array;
		else if (array.length == 0) return array;
		array[0] ^= 46;
		return array;
	}
}
