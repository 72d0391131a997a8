package com.jp.protection.pub.pro.lserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the licensing service providers of the protocols that the application registers.
 * A provider created without an address takes the one that the system property
 * {@link #PROPERTY_ADDRESS} gives, if any.
 */
public class LicensingServiceProviderFactory {

    /** System property with the address of the licensing server for providers created without one. */
    public static final String PROPERTY_ADDRESS = "licensing.server.address";

    /**
     * Created eagerly, so every caller shares one registry.
     */
    protected static LicensingServiceProviderFactory fInstance = new LicensingServiceProviderFactory();

    /** Protocol to its provider class and attributes. */
    protected Map fProviders = new LinkedHashMap();
    protected String fDefaultProtocol;

    public static LicensingServiceProviderFactory getInstance() {
        return fInstance;
    }

    /**
     * Registers the provider class of a protocol.
     *
     * @param attributes the attributes that every provider of the protocol starts with, or null.
     * @param isDefault makes it the protocol that {@link #getProviderProtocol()} answers.
     */
    public synchronized void registerProvider(String protocol, Class providerClass, Map attributes, boolean isDefault) {
        // Registering a protocol again replaces its class and attributes. The LinkedHashMap keeps
        // the order of registration.
        fProviders.put(protocol, new Object[] { providerClass, attributes });
        // The first protocol registered becomes the default unless a later one is registered as
        // the default.
        if (isDefault || fDefaultProtocol == null) {
            fDefaultProtocol = protocol;
        }
    }

    public synchronized boolean hasProviders() {
        return !fProviders.isEmpty();
    }

    /** @return the default protocol, or null when none is registered. */
    public synchronized String getProviderProtocol() {
        return fDefaultProtocol;
    }

    /**
     * @return a new provider of the protocol for the licensing server at the address.
     */
    public synchronized LicensingServiceProvider createProvider(String protocol, String address) {
        Object[] registered = (Object[]) fProviders.get(protocol);
        if (registered == null) {
            // This is also thrown for a null protocol that was never registered.
            throw new IllegalArgumentException("No licensing service provider for the protocol " + protocol);
        }
        try {
            // The class needs an accessible constructor without arguments. A failure keeps only
            // the exception's text.
            LicensingServiceProvider provider = (LicensingServiceProvider) ((Class) registered[0]).newInstance();
            // Only BasicLicensingServiceProvider instances get the attributes. The entries are
            // copied at creation, so later registrations do not reach existing providers.
            if (provider instanceof BasicLicensingServiceProvider && registered[1] != null) {
                ((BasicLicensingServiceProvider) provider).getAttributes().putAll((Map) registered[1]);
            }
            // An explicit address wins over the property, and the property is read again on every
            // creation, so either way the address can end up null.
            provider.setAddress(address != null ? address : System.getProperty(PROPERTY_ADDRESS));
            return provider;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
