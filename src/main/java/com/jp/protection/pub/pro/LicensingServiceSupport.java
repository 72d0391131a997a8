package com.jp.protection.pub.pro;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensePass;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.utils.LicenseUtils;

import dev.net.NetworkResourceStatus;
import dev.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The link of a {@link LicenseHostPro} to its licensing server: the server's address (kept in
 * the host's secret storage), the provider of the default protocol that
 * {@link LicensingServiceProviderFactory} creates for it, the session, the lock of the licence,
 * the licence pass checked out for it (kept too) and the server's status page.
 */
public class LicensingServiceSupport {

	protected static final String PROPERTY_LICENSE_PASS = "licensePass";

	protected LicenseHostPro fHost;
	protected LicensingServiceProvider fProvider;
	protected LicensingService fLicensingService;
	protected LicensingServiceResult fLockResult;
	protected String fLockTicket;
	protected NetworkResourceStatus fServerStatus = new NetworkResourceStatus();

	public LicensingServiceSupport(LicenseHostPro host) {
		fHost = host;
	}

	/** @return the licensing server's address, or null when none is known. */
	public String getLicensingServerAddress() {
		return fHost.loadSecretStorageProperty(LicenseHostPro.PROPERTY_LICENSING_SERVER_ADDRESS, null);
	}

	/**
	 * Keeps the address; the session with the previous server is released.
	 */
	public void setLicensingServerAddress(String address) {
		// The same address does nothing, so the session is kept. A new address drops the session
		// and the lock ticket before it is stored, so the next session goes to the new server.
		if (!StringUtils.equals(address, getLicensingServerAddress())) {
			release();
			fHost.saveSecretStorageProperty(LicenseHostPro.PROPERTY_LICENSING_SERVER_ADDRESS, address);
		}
	}

	public boolean isLicensingServerAddressKnown() {
		return !StringUtils.noValue(getLicensingServerAddress());
	}

	/** @return true when the application registered a licensing service provider. */
	public boolean hasLicensingServiceProvider() {
		return LicensingServiceProviderFactory.getInstance().hasProviders();
	}

	/**
	 * @return the session with the licensing server, opened when there is none.
	 * @throws RuntimeException when it cannot be opened.
	 */
	public synchronized LicensingService getLicensingService() {
		if (fLicensingService == null) {
			// The provider is made once, with the factory's protocol and the address stored at
			// that time; only release drops it. Exceptions from the factory reach the caller.
			if (fProvider == null) {
				LicensingServiceProviderFactory factory = LicensingServiceProviderFactory.getInstance();
				fProvider = factory.createProvider(factory.getProviderProtocol(), getLicensingServerAddress());
			}
			// The attributes are taken when the session opens.
			fLicensingService = fProvider.createLicensingService(createAttributes());
		}
		return fLicensingService;
	}

	/**
	 * Releases the session and the provider; the lock is forgotten.
	 */
	public synchronized void release() {
		// A failing provider release is only reported; the fields are cleared anyway, so the next
		// call opens a new session.
		try {
			if (fProvider != null) {
				fProvider.release();
			}
		} catch (RuntimeException e) {
			fHost.error(e);
		}
		fProvider = null;
		fLicensingService = null;
		fLockTicket = null;
	}

	/** @return the request for the host's licence. */
	protected LicenseDataImpl.RequestImpl createRequest() {
		License license = fHost.getLicense();
		LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
		request.setLicenseNumber(license.getLicenseNumber());
		request.setProduct(license.getProduct());
		request.setNumberCopies(license.getNumberCopies());
		request.setUserLicensingModel(license.getUserLicensingModel());
		return request;
	}

	/** @return what the server learns of this machine with each request. */
	public Map createAttributes() {
		LicenseHostProContext context = fHost.getContext();
		Map attributes = new HashMap();
		attributes.put("hostName", context.getHostName());
		attributes.put("userName", context.getUserName());
		attributes.put("ipAddress", context.getIPAddress());
		attributes.put("macAddress", String.valueOf(context.getMACAddress()));
		attributes.put("installID", String.valueOf(context.getInstallID()));
		attributes.put("availableProcessors", String.valueOf(context.getAvailableProcessors()));
		return attributes;
	}

	/**
	 * Locks the host's licence on the licensing server.
	 *
	 * @param force locks again even when the licence is locked already.
	 * @return true when the licence is locked; otherwise the lock result says why not.
	 */
	public boolean lockLicense(boolean force) {
		// A ticket held already counts as locked without asking the server, unless forced.
		if (!force && fLockTicket != null) {
			return true;
		}
		try {
			// Failures become RESULT_ERROR results instead of exceptions, so fLockResult is always
			// set after this.
			fLockResult = getLicensingService().lockLicense(createRequest(), createAttributes());
		} catch (RuntimeException e) {
			fLockResult = createResult(e);
		}
		// The ticket is kept only for an OK result. A failed forced lock drops the ticket held
		// before.
		fLockTicket = fLockResult.getResult() == LicensingServiceResult.RESULT_OK ? fLockResult.getTicket() : null;
		return fLockTicket != null;
	}

	/** @return whether the server would lock the licence now. */
	public LicensingServiceResult canLockLicense() {
		try {
			return getLicensingService().canLockLicense(createRequest(), createAttributes());
		} catch (RuntimeException e) {
			return createResult(e);
		}
	}

	/**
	 * @return true when the lock was given back.
	 */
	public boolean unlockLicense() {
		if (fLockTicket == null) {
			return false;
		}
		LicensingServiceResult result;
		try {
			result = getLicensingService().unlockLicense(fLockTicket, createAttributes());
		} catch (RuntimeException e) {
			result = createResult(e);
		}
		// On failure the ticket is kept so that unlocking can be tried again. True comes only when
		// it is cleared.
		if (result.getResult() == LicensingServiceResult.RESULT_OK) {
			fLockTicket = null;
		}
		return fLockTicket == null;
	}

	public LicensingServiceResult getLockResult() {
		return fLockResult;
	}

	public void setLockResult(LicensingServiceResult result) {
		fLockResult = result;
	}

	/** @return true when a licence pass can be checked out: the licence is locked and allows it. */
	public boolean canCheckoutLicense() {
		License license = fHost.getLicense();
		// A lock ticket is needed, so lockLicense must have succeeded first.
		return fLockTicket != null && license != null && license.getUserLicensingModel() == 5 && license.getCheckoutPeriod() > 0;
	}

	/**
	 * Checks out a licence pass for the lock and keeps it.
	 *
	 * @return true when a pass was checked out.
	 */
	public boolean checkoutLicense() {
		if (!canCheckoutLicense()) {
			return false;
		}
		LicensingServiceResult.CheckoutResult result;
		try {
			result = getLicensingService().checkoutLicense(fLockTicket, createAttributes());
		} catch (RuntimeException e) {
			fLockResult = createResult(e);
			return false;
		}
		fLockResult = result;
		// An OK result without a pass counts as failure. The result stays in fLockResult either
		// way for the caller to read.
		if (result.getResult() != LicensingServiceResult.RESULT_OK || result.getLicensePass() == null) {
			return false;
		}
		setLicensePass(result.getLicensePass());
		return true;
	}

	/** @return the licence pass kept for the host's licence, or null. */
	public LicensePass getLicensePass() {
		License license = fHost.getLicense();
		// The pass is kept per licence; without a licence there is none.
		String value = license != null ? fHost.loadSecretStorageProperty(getLicensePassPropertyName(license), null) : null;
		if (value != null) {
			try {
				// A stored value that cannot be read back is reported and taken as no pass.
				return (LicensePass) new ObjectInputStream(new ByteArrayInputStream(LicenseUtils.toBytes(value))).readObject();
			} catch (Exception e) {
				fHost.error(e);
			}
		}
		return null;
	}

	protected void setLicensePass(LicensePass pass) {
		String value = null;
		if (pass != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(pass);
				oos.close();
				value = LicenseUtils.toString(baos.toByteArray());
			} catch (Exception e) {
				fHost.error(e);
			}
		}
		// A null pass, or one that failed to serialize, stores null, so no earlier pass stays
		// behind.
		fHost.saveSecretStorageProperty(getLicensePassPropertyName(fHost.getLicense()), value);
	}

	protected static String getLicensePassPropertyName(License license) {
		return LicenseHostPro.getPropertyNameForLicense(PROPERTY_LICENSE_PASS, license);
	}

	public boolean canTerminateLicensePass() {
		return getLicensePass() != null;
	}

	/**
	 * Gives the licence back before its pass ends: the lock is released and the pass dropped.
	 *
	 * @return true when there was a pass.
	 */
	public boolean terminateLicensePass() {
		if (!canTerminateLicensePass()) {
			return false;
		}
		// The unlock result is not looked at; the pass is dropped even when the server keeps the
		// lock.
		unlockLicense();
		setLicensePass(null);
		return true;
	}

	public URL getServerStatusURL() {
		return fServerStatus.getURL();
	}

	public void setServerStatusURL(URL url) {
		fServerStatus.setURL(url);
	}

	/** @return the status of the licensing server's status page. */
	public NetworkResourceStatus getServerStatus() {
		return fServerStatus;
	}

	/** @return a result that tells why the server could not be reached. */
	public static LicensingServiceResult createResult(RuntimeException e) {
		// Uses the cause's message when there is a cause. It falls back to toString, so the
		// message is never null.
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		return new LicensingServiceResultImpl(LicensingServiceResult.RESULT_ERROR, cause.getMessage() != null ? cause.getMessage() : cause.toString());
	}

	/** @return a result that tells that the server's status page is not OK. */
	public static LicensingServiceResult createResult(NetworkResourceStatus status) {
		return new LicensingServiceResultImpl(LicensingServiceResult.RESULT_ERROR, status.getMessage());
	}
}
