/*
 * Client-side RMI stub that forwards the two remote server calls through its RemoteRef. Each
 * method passes its arguments to RemoteRef.invoke along with a reflected Method and a fixed long,
 * then casts the reply. Runtime and remote exceptions pass through unchanged, and any other
 * exception is wrapped in UnexpectedException. The Method objects and message strings are resolved
 * once at class load through toChars and then toStr, and a lookup failure there stops class
 * loading with NoSuchMethodError.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class RemoteLicensingServerImpl_Stub extends RemoteStub implements RemoteLicensingServer, Remote {
	private static final long serialVersionUID = 2L;

	private static Method methodCreateLicensingService;
	private static Method methodReleaseLicensingService;

	/**
	 * This field initializer runs before the static block below, since static initializers execute
	 * in textual order, so strings[1] is ready when that block's catch uses it.
	 */
	private static final String[] strings = new String[] { toStr(toChars("")), toStr(toChars("")) };

	static {
		try {
			methodCreateLicensingService = RemoteLicensingServer.class.getMethod(toStr(toChars("")), new Class[] { Map.class });
			methodReleaseLicensingService = RemoteLicensingServer.class.getMethod(toStr(toChars("")), new Class[] { String.class });
		} catch (NoSuchMethodException nsme) {
			throw new NoSuchMethodError(strings[1]);
		} // try
	} // <clinit>

	public RemoteLicensingServerImpl_Stub(RemoteRef ref) {
		super(ref);
	}

	public RemoteLicensingService createLicensingService(Map attributes) throws RemoteException {
		try {
			// The long is the method hash RMI sends to select the remote method, so it must stay
			// paired with methodCreateLicensingService.
			Object result = ref.invoke(this, methodCreateLicensingService, new Object[] { attributes }, 6854007728908301758L);
			return ((RemoteLicensingService) result);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(strings[0], e);
		}
	}

	public void releaseLicensingService(String ticket) throws RemoteException {
		try {
			// The call returns nothing, so the reply is ignored and only the exceptions matter.
			ref.invoke(this, methodReleaseLicensingService, new Object[] { ticket }, -2278894085064325981L);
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
			// The do-while body runs once: a length other than one returns the array untouched,
			// and only a length of one falls through to the XOR.
			if (chars.length != 1) { return chars; }
		} while (chars.length == 0);
		chars[0] = (char) (chars[0] ^ 0x5E);
		return chars;
	} // toChars

	// Second stage of unmasking a string constant
	private static String toStr(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int a = chars[i];
			int b;
			if (i % 5 == 0) b = 93;
			else if (i % 5 == 1) b = 16;
			else if (i % 5 == 2) b = 114;
			else if (i % 5 == 3) b = 125;
			else b = 94;
			// The key cycles with the index modulo 5, so index 5 reuses 93 and index 8 uses 125.
			chars[i] = (char) (a ^ b);
		} // for i
		return new String(chars).intern();
	} // toStr
}
