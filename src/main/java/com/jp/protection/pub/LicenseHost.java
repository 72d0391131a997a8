package com.jp.protection.pub;

import com.jp.protection.utils.LicenseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Checks the licence of an application: it reads the licence through its {@link LicenseReader},
 * checks it against the product and version it is given, sets the licence state, tells its
 * {@link LicenseHostListener}s and asks its {@link LicenseHostIssueResolver} to resolve the
 * issues it finds. When the resolver delivers a new licence the check starts again.
 * <p>
 * The values that the host keeps per licence (use counts, first launch dates, ...) are kept in
 * its secret storage, a properties file that outlives the process: by default
 * <code>.licensehost/storage.properties</code> in the user's home folder, elsewhere when the
 * system property {@link #PROPERTY_STORAGE_FILE} names another file.
 */
public class LicenseHost {

	/** System property that names the file of the secret storage. */
	public static final String PROPERTY_STORAGE_FILE = "licensehost.storage.file";

	/**
	 * DateFormat is not thread-safe, so this shared instance must not be used from several threads
	 * at once.
	 */
	public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

	protected LicenseReader fLicenseReader;
	protected LicenseHostIssueResolver fIssueResolver;
	/**
	 * Listeners are told in the order they were added; one added twice is told twice.
	 */
	protected Vector fLicenseHostListeners = new Vector();
	protected License fLicense;
	protected int fMajorVersion;
	protected boolean fVerbose;

	public LicenseHost() {
	}

	public LicenseHost(LicenseReader reader) {
		setLicenseReader(reader);
	}

	public LicenseHost(LicenseReader reader, LicenseHostListener listener) {
		this(reader);
		addLicenseHostListener(listener);
	}

	public LicenseReader getLicenseReader() {
		return fLicenseReader;
	}

	public void setLicenseReader(LicenseReader reader) {
		fLicenseReader = reader;
		// A new reader drops the checked licence, so getLicense(true) reads from the new reader.
		fLicense = null;
	}

	public void setIssueResolver(LicenseHostIssueResolver resolver) {
		fIssueResolver = resolver;
	}

	public void addLicenseHostListener(LicenseHostListener listener) {
		fLicenseHostListeners.add(listener);
	}

	public int getMajorVersion() {
		return fMajorVersion;
	}

	/**
	 * @return the licence of the last check; when there was none, the licence that the reader
	 *         reads.
	 */
	public License getLicense() {
		return getLicense(true);
	}

	/**
	 * @param read reads the licence when none has been checked yet.
	 * @return the licence, or null.
	 */
	public License getLicense(boolean read) {
		// A licence read here is not stored and its state is not set.
		if (fLicense == null && read && fLicenseReader != null) {
			return fLicenseReader.getLicense();
		}
		return fLicense;
	}

	/**
	 * Checks the licence against a product and its version. A licence that has been checked is
	 * checked again only when forced.
	 */
	public void checkLicense(String productID, int majorVersion, int minorVersion, boolean force) {
		// An unforced call returns only when a licence is held. A check that found no licence
		// leaves fLicense null, so it runs again on every call.
		if (!force && fLicense != null) {
			return;
		}
		// Repeats for as long as the resolver delivers a new licence, and returns after the first
		// check that ends without one.
		while (true) {
			try {
				checkLicenseImpl(productID, majorVersion, minorVersion);
				return;
			} catch (LicenseOutdatedException e) {
				// a new licence was delivered: check it
			}
		}
	}

	protected void checkLicenseImpl(String productID, int majorVersion, int minorVersion) {
		fMajorVersion = majorVersion;
		// Cleared first, so a failed check leaves no licence from an earlier check.
		fLicense = null;
		// The reader must hand out a LicenseImpl; anything else fails this cast.
		LicenseImpl license = (LicenseImpl) fLicenseReader.getLicense();
		if (license == null) {
			// No bytes means no licence was found, while bytes without a licence mean they could
			// not be read as one.
			if (fLicenseReader.getLicenseBytes() == null) {
				fireLicenseNotFound(this);
			} else {
				fireLicenseInvalid(this, null);
			}
			if (fIssueResolver != null && fIssueResolver.resolveLicenseInvalid(this)) {
				throw new LicenseOutdatedException();
			}
			// No licence is held and no state is set.
			return;
		}
		// Held before the product is compared, so a licence of another product is still kept, with
		// state 1.
		fLicense = license;
		// productID must not be null; the comparison is exact.
		if (!productID.equals(license.getProduct())) {
			// The resolver is asked before the state is set, so a delivered licence replaces this
			// one without an invalid event for it.
			if (fIssueResolver != null && fIssueResolver.resolveLicenseInvalid(this)) {
				throw new LicenseOutdatedException();
			}
			setLicenseState(license, 1);
			return;
		}
		// Type 3 is checked as commercial; types 1, 2 and any other are checked as evaluation.
		if (license.getLicenseType() == 3) {
			checkCommercial(license, productID, majorVersion, minorVersion);
		} else {
			checkEvaluation(license, productID, majorVersion, minorVersion);
		}
		// Runs after the state is set, since the mode and the support of each feature depend on
		// it.
		fireProductFeaturesSupported(license);
	}

	/**
	 * Checks a commercial licence.
	 */
	protected void checkCommercial(LicenseImpl license, String productID, int majorVersion, int minorVersion) {
		checkValidity(license, productID, majorVersion, minorVersion);
	}

	/**
	 * Checks an evaluation licence.
	 */
	protected void checkEvaluation(LicenseImpl license, String productID, int majorVersion, int minorVersion) {
		checkValidity(license, productID, majorVersion, minorVersion);
	}

	/**
	 * A licence that has not expired, covers this version, is activated and locked as it needs
	 * to be is valid; an expired one gets state 3.
	 */
	protected void checkValidity(LicenseImpl license, String productID, int majorVersion, int minorVersion) {
		// Expiry comes first, so an expired licence is never checked for upgrade, activation or
		// lock.
		if (!checkExpirationImpl(license, productID, majorVersion, minorVersion)) {
			if (fIssueResolver != null && fIssueResolver.resolveLicenseExpired(this)) {
				throw new LicenseOutdatedException();
			}
			setLicenseState(license, 3);
		} else if (checkLicenseUpgrade(license) && checkActivation(license) && checkLicenseLock(license)) {
			setLicenseState(license, 2);
		}
	}

	/**
	 * @return true when the licence has not expired: it has no expire date, or today is not
	 *         after it.
	 */
	protected boolean checkExpirationImpl(LicenseImpl license, String productID, int majorVersion, int minorVersion) {
		// Reads the host's licence through getLicense(false), which checkLicenseImpl set just
		// before. End of day keeps the licence valid through its whole last day.
		Date expirationDate = getLicenseExpirationDate(true);
		// The exact moment of expiry still counts as not expired.
		return expirationDate == null || System.currentTimeMillis() <= expirationDate.getTime();
	}

	/** @return true: a plain licence covers every version. */
	protected boolean checkLicenseUpgrade(License license) {
		return true;
	}

	/** @return true: a plain licence needs no activation. */
	protected boolean checkActivation(LicenseImpl license) {
		return true;
	}

	/** @return true: a plain licence needs no lock on a licensing server. */
	protected boolean checkLicenseLock(LicenseImpl license) {
		return true;
	}

	/**
	 * Sets the state of the licence and tells the listeners: 1 invalid, 2 valid, 3 expired,
	 * 4 cannot be upgraded.
	 */
	protected void setLicenseState(LicenseImpl license, int state) {
		// States outside 1–4 are stored without any event.
		license.setLicenseState(state);
		switch (state) {
		case 1:
			fireLicenseInvalid(this, license);
			break;
		case 2:
			fireLicenseValid(this, license);
			break;
		case 3:
			fireLicenseExpired(this, license);
			break;
		case 4:
			fireLicenseCanNotBeUpgraded(this, license);
			break;
		}
	}

	/**
	 * Tells the listeners which product features the licence supports: a valid licence in
	 * mode 0 (commercial) or 1 (evaluation), an expired one in mode 2 or 3; in other states none.
	 */
	protected void fireProductFeaturesSupported(License license) {
		int state = license.getLicenseState();
		// An expired evaluation gives 1 + 2 = 3, and a valid commercial licence gives 0 + 0 = 0.
		int mode = (license.getLicenseType() == 3 ? 0 : 1) + (state == 3 ? 2 : 0);
		for (Iterator iter = license.getProductFeatureNames().iterator(); iter.hasNext();) {
			String featureName = (String) iter.next();
			// In other states every feature is reported unsupported, and the licence is not asked.
			boolean b = (state == 2 || state == 3) && license.isProductFeatureSupported(featureName, mode);
			fireFeatureChecked(this, license, featureName, b);
		}
	}

	/**
	 * @param endOfDay the last moment of the expire date when true, the date itself otherwise.
	 * @return the expiration date of the licence, or null when it does not expire.
	 */
	public Date getLicenseExpirationDate(boolean endOfDay) {
		License license = getLicense(false);
		Date date = license != null ? license.getLicenseExpireDate() : null;
		return (date != null && endOfDay) ? LicenseUtils.getLicenseExpirationDate(date) : date;
	}

	protected void fireLicenseNotFound(LicenseHost source) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).licenseNotFound(source);
		}
	}

	protected void fireLicenseInvalid(LicenseHost source, License license) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).licenseInvalid(source, license);
		}
	}

	protected void fireLicenseValid(LicenseHost source, License license) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).licenseValid(source, license);
		}
	}

	protected void fireLicenseExpired(LicenseHost source, License license) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).licenseExpired(source, license);
		}
	}

	protected void fireLicenseCanNotBeUpgraded(LicenseHost source, License license) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).licenseCanNotBeUpgraded(source, license);
		}
	}

	protected void fireFeatureChecked(LicenseHost source, License license, String featureName, boolean supported) {
		for (int i = 0; i < fLicenseHostListeners.size(); i++) {
			((LicenseHostListener) fLicenseHostListeners.elementAt(i)).featureChecked(source, license, featureName, supported);
		}
	}

	// secret storage

	protected static File getStorageFile() {
		// Read on each call, so changing the property moves the storage for later calls.
		String name = System.getProperty(PROPERTY_STORAGE_FILE);
		// With a home folder of /home/u, this gives /home/u/.licensehost/storage.properties.
		return name != null ? new File(name) : new File(System.getProperty("user.home"), ".licensehost" + File.separator + "storage.properties");
	}

	/**
	 * Static synchronized locks LicenseHost.class, the same lock that saving holds. A load
	 * therefore never overlaps a write made by another thread of this process.
	 */
	protected static synchronized Properties loadStorage() {
		Properties properties = new Properties();
		File file = getStorageFile();
		// A missing file, or a folder in its place, gives empty properties.
		if (file.isFile()) {
			try {
				InputStream is = new FileInputStream(file);
				try {
					properties.load(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				// an unreadable storage holds nothing
			}
		}
		return properties;
	}

	/**
	 * @return the value kept under the name, or the default value.
	 */
	public String loadSecretStorageProperty(String name, String defaultValue) {
		// The file is read on every call; nothing is cached.
		return loadStorage().getProperty(name, defaultValue);
	}

	/**
	 * @param saveDefault keeps the default value when there is none.
	 * @param verbose tells why a kept value cannot be read.
	 * @return the number kept under the name, or the default value.
	 */
	public int loadSecretStorageIntProperty(String name, boolean saveDefault, long defaultValue, boolean verbose) {
		String value = loadSecretStorageProperty(name, null);
		// The default is saved only when nothing is kept; a kept value that fails to parse stays
		// as it is.
		if (value == null && saveDefault) {
			saveSecretStorageProperty(name, String.valueOf(defaultValue));
		}
		try {
			// The cast keeps the low 32 bits of the default, so 4294967297L gives 1, while the
			// saved text keeps the full long.
			return value != null ? Integer.parseInt(value) : (int) defaultValue;
		} catch (NumberFormatException e) {
			if (verbose || fVerbose) {
				e.printStackTrace();
			}
			return (int) defaultValue;
		}
	}

	/**
	 * @param saveDefault keeps the default value when there is none.
	 * @param verbose tells why a kept value cannot be read.
	 * @return the date kept under the name (as milliseconds), or the default value.
	 */
	public Date loadSecretStorageDateProperty(String name, boolean saveDefault, Date defaultValue, boolean verbose) {
		String value = loadSecretStorageProperty(name, null);
		// A null default is never saved.
		if (value == null && saveDefault && defaultValue != null) {
			saveSecretStorageProperty(name, String.valueOf(defaultValue.getTime()));
		}
		try {
			// The value is kept as milliseconds since the epoch.
			return value != null ? new Date(Long.parseLong(value)) : defaultValue;
		} catch (NumberFormatException e) {
			if (verbose || fVerbose) {
				e.printStackTrace();
			}
			return defaultValue;
		}
	}

	/**
	 * Keeps the value under the name; null removes it.
	 */
	public void saveSecretStorageProperty(String name, String value) {
		// Load, change and store happen under one lock, so two threads of this process do not lose
		// each other's change.
		synchronized (LicenseHost.class) {
			Properties properties = loadStorage();
			if (value != null) {
				properties.setProperty(name, value);
			} else {
				properties.remove(name);
			}
			File file = getStorageFile();
			try {
				if (file.getParentFile() != null) {
					// Creates the .licensehost folder on the first save. If that fails, the write
					// below fails and is reported through error().
					file.getParentFile().mkdirs();
				}
				// Rewrites the whole file with every value kept.
				OutputStream os = new FileOutputStream(file);
				try {
					properties.store(os, null);
				} finally {
					os.close();
				}
			} catch (IOException e) {
				// The failure is printed only when verbose; the call returns normally.
				error(e);
			}
		}
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public void setVerbose(boolean verbose) {
		fVerbose = verbose;
		// Passed to the current reader only; a reader set later does not get it.
		if (fLicenseReader != null) {
			fLicenseReader.setVerbose(verbose);
		}
	}

	public void error(Exception e) {
		if (fVerbose) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the checked licence and the listeners.
	 */
	public void release() {
		// The reader and the resolver stay, so a later forced check works again, but with no
		// listeners to hear it.
		fLicense = null;
		fLicenseHostListeners.clear();
	}
}
