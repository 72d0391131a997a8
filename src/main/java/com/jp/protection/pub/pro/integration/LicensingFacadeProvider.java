package com.jp.protection.pub.pro.integration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives the licensing facade of a licensing service. An application registers its providers
 * by name; the licensing dialogs look them up.
 */
public abstract class LicensingFacadeProvider {

	/** Name to provider, in the order they were registered. */
	protected static Map fProviders = new LinkedHashMap();

	/** Registers the provider under the name, replacing one registered before under it. */
	public static synchronized void registerProvider(String name, LicensingFacadeProvider provider) {
		// A provider that replaces another keeps the first one's place in the order.
		fProviders.put(name, provider);
	}

	/**
	 * @return the provider registered under the name, the one registered first when the name
	 *         is null, or null when there is none.
	 */
	public static synchronized LicensingFacadeProvider getInstance(String name) {
		// A null name always means the first provider registered, even when a provider was
		// registered under null.
		if (name != null) {
			return (LicensingFacadeProvider) fProviders.get(name);
		}
		Iterator it = fProviders.values().iterator();
		return it.hasNext() ? (LicensingFacadeProvider) it.next() : null;
	}

	public static synchronized boolean hasProviders() {
		return !fProviders.isEmpty();
	}

	public abstract LicensingFacade getLicensingFacade();
}
