package com.jp.protection.pub;

/**
 * Thrown during a licence check when a new licence was delivered, so that the check starts
 * again with it.
 */
public class LicenseOutdatedException extends RuntimeException {

	/**
	 * Unchecked, so it can leave listener and resolver methods, which declare no exceptions.
	 */
	private static final long serialVersionUID = 1L;
}
