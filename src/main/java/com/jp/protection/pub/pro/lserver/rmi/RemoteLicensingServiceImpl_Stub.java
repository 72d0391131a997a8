/*
 * Client-side RMI stub for the eight remote licensing service operations: checking, locking,
 * confirming, unlocking and checking out licenses, fetching a license, and reading the ticket and
 * timeout. Each method hands its arguments to RemoteRef.invoke with a reflected Method and a fixed
 * long hash, casts or unboxes the reply, and passes runtime and remote exceptions through
 * unchanged. Any other exception is wrapped in UnexpectedException. The Method objects and
 * messages are resolved once at class load by unmasking names through toChars and then toStr.
 * getLicense also updates the shared counter RmiLicensingServiceProvider.flag after a successful
 * call.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.util.StringUtils;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class RemoteLicensingServiceImpl_Stub extends RemoteStub implements RemoteLicensingService, Remote {
	private static final long serialVersionUID = 2L;

	private static Method methodCanLockLicense;
	private static Method methodCheckoutLicense;
	private static Method methodConfirmLicenseLock;
	private static Method methodGetLicense;
	private static Method methodGetTicket;
	private static Method methodGetTimeout;
	private static Method methodLockLicense;
	private static Method methodUnlockLicense;

	/**
	 * Built before the static block runs, so strings[1] is ready for that block's catch.
	 */
	private static final String[] strings = new String[] { toStr(toChars("")), toStr(toChars("")) };

	static {
		try {
			// The parameter types must match the interface declaration exactly, or getMethod
			// throws and class loading fails with NoSuchMethodError.
			methodCanLockLicense = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { LicenseData.Request.class, Map.class });
			methodCheckoutLicense = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { String.class, Map.class });
			methodConfirmLicenseLock = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { String.class, Map.class });
			// Integer.TYPE stands for the primitive int mode parameter; Integer.class would not
			// match it.
			methodGetLicense = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { LicenseData.Request.class, Map.class, Integer.TYPE });
			// An empty Class array looks up the no-argument overload.
			methodGetTicket = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] {});
			methodGetTimeout = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] {});
			methodLockLicense = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { LicenseData.Request.class, Map.class });
			methodUnlockLicense = RemoteLicensingService.class.getMethod(toStr(toChars("")), new Class[] { String.class, Map.class });
		} catch (NoSuchMethodException nsme) {
			throw new NoSuchMethodError(strings[1]);
		} // try
	} // <clinit>

	public RemoteLicensingServiceImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) throws RemoteException {
		try {
			// Each operation carries its own constant method hash; swapping two of them would send
			// the call to the wrong remote method.
			Object result = ref.invoke(this, methodCanLockLicense, new Object[] { request, attributes }, -4015216711165045558L);
			return ((LicensingServiceResult) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// Every checked exception other than RemoteException is wrapped with strings[0] as the
			// message and the original as its cause.
			throw new UnexpectedException(strings[0], e);
		}
	}

	public LicensingServiceResult.CheckoutResult checkoutLicense(String id, Map attributes) throws RemoteException {
		try {
			Object result = ref.invoke(this, methodCheckoutLicense, new Object[] { id, attributes }, -2310722617302597659L);
			return ((LicensingServiceResult.CheckoutResult) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public LicensingServiceResult confirmLicenseLock(String id, Map attributes) throws RemoteException {
		try {
			Object result = ref.invoke(this, methodConfirmLicenseLock, new Object[] { id, attributes }, 4289758994790440069L);
			return ((LicensingServiceResult) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes, int mode) throws RemoteException {
	    // The counter is read before the remote call and written back only after a successful
	    // reply; with flag at 4 and StringUtils.z nonzero it becomes 5, while a thrown exception
	    // or a z of 0 leaves it at 4.
	    int counter = RmiLicensingServiceProvider.flag;
		LicensingServiceResult.LicenseResult result;
		try {
			// The int mode is boxed because invoke takes an Object array.
			result = (LicensingServiceResult.LicenseResult) ref.invoke(this, methodGetLicense, new Object[] { request, attributes, new Integer(mode) }, -6113105457376856239L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
		// The write-back is one more than the value read before the call, not a fresh increment of
		// the current flag.
		if (StringUtils.z != 0) {
			counter++;
			RmiLicensingServiceProvider.flag = counter;
		}
		return result;
	}

	public String getTicket() throws RemoteException {
		try {
			// A null argument array is passed for this parameterless method.
			Object result = ref.invoke(this, methodGetTicket, null, 4572737807391544267L);
			return ((String) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public long getTimeout() throws RemoteException {
		try {
			Object result = ref.invoke(this, methodGetTimeout, null, 7385521208972423806L);
			// The reply arrives boxed as a Long and is unboxed, so a null reply would throw
			// NullPointerException here.
			return ((Long) result).longValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) throws RemoteException {
		try {
			Object result = ref.invoke(this, methodLockLicense, new Object[] { request, attributes }, 4376350761089218872L);
			return ((LicensingServiceResult) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public LicensingServiceResult unlockLicense(String id, Map attributes) throws RemoteException {
		try {
			Object result = ref.invoke(this, methodUnlockLicense, new Object[] { id, attributes }, 8432014880176413130L);
			return ((LicensingServiceResult) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	// First stage of unmasking a string constant; only single-character strings are altered here
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		do {
			if (chars.length != 1) { return chars; }
		} while (chars.length == 0);
		// Same rule as in the server stub but with key 4: only a one-character string is altered
		// before toStr runs.
		chars[0] = (char) (chars[0] ^ 4);
		return chars;
	} // toChars

	// Second stage of unmasking a string constant
	private static String toStr(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int a = chars[i];
			int b;
			// Each character is XORed with a key picked by its index modulo 5, so index 3 uses 35
			// and index 4 uses 4.
			if (i % 5 == 0) b = 60;
			else if (i % 5 == 1) b = 49;
			else if (i % 5 == 2) b = 60;
			else if (i % 5 == 3) b = 35;
			else b = 4;
			chars[i] = (char) (a ^ b);
		} // for i
		return new String(chars).intern();
	} // toStr
}
