/*
 * Creates and releases licensing services that talk to a remote server over HTTP, filling in the
 * base provider's create and release hooks. createLicensingServiceImpl first requires a server
 * address. It then merges the provider's stored attributes with the per-call ones and passes them
 * to a lazily built HttpLicensingService. releaseLicensingServiceImpl releases that same cached
 * service by its own ticket. getHttpLicensingService builds the service once from fAddress and
 * reuses it afterwards, so a later change to fAddress does not reach the cached instance.
 */
package com.jp.protection.pub.pro.lserver.http;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingService;

import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider for licensing services that will connect to a remote
 * licensing server via HTTP.
 */
public class HttpLicensingServiceProvider extends BasicLicensingServiceProvider {

    /**
     * Created on the first call to getHttpLicensingService and shared by the create and release
     * hooks; it stays null until then.
     */
    protected HttpLicensingService fHttpLicensingService;

    ///////////////////////////////////////////////////////////////////////////
    //                      HttpLicensingServiceProvider class
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new instance of HttpLicensingServiceProvider.
     */
    public HttpLicensingServiceProvider() {
        super();
    } // new

    @Override
    protected LicensingService createLicensingServiceImpl(Map attributes) {

        // Fails before any attributes are merged or any service is built, with strings[1] as the
        // message.
        if (StringUtils.noValue(fAddress)) {
            throw new IllegalStateException(strings[1]);
        } // if fAddress

        // Provider-wide fAttributes go in first, so a per-call entry with the same key overrides
        // it; a null per-call map leaves just the provider's attributes.
        Map allAttributes = new HashMap();
        allAttributes.putAll(fAttributes);
        if (attributes != null) {
            allAttributes.putAll(attributes);
        } // attributes

        try {
            HttpLicensingService lService = getHttpLicensingService();
            lService.createLicensingService(allAttributes);
            return lService;
        } catch (Exception e) {
            // Checked exceptions from the service are wrapped unchecked because this override
            // declares none.
            throw new RuntimeException(e);
        } // try
    } // createLicensingServiceImpl

    @Override
    protected void releaseLicensingServiceImpl(LicensingService licensingService) {
        try {
            // The release goes to the cached service, using whatever ticket it currently holds,
            // rather than to the argument.
            getHttpLicensingService().releaseLicensingService(getHttpLicensingService().getTicket());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } // try
    } // releaseLicensingServiceImpl

    public HttpLicensingService getHttpLicensingService() {
        if (fHttpLicensingService == null) {
            String address = fAddress;
            // An address with no colon gets strings[0] appended, while one with a colon anywhere
            // is used as is; a null fAddress would fail here, and only createLicensingServiceImpl
            // checks it beforehand.
            if (address.indexOf(':') == -1) {
                address = address + strings[0];
            } // if address
            fHttpLicensingService = new HttpLicensingService(address);
        } // if fHttpLicensingService is null
        return fHttpLicensingService;
    } // getHttpLicensingService

    // XOR-masked string constants
    private static final String[] strings;
    static {
        String[] __s = new String[2];
        char[] chars;

        chars = "".toCharArray();
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses the key for remainder 2 (109).
        for (int i = 0; i < chars.length; i++) {
            char a = chars[i];
            int b;
            if (i % 5 == 0) b = 95;
            else if (i % 5 == 1) b = 15;
            else if (i % 5 == 2) b = 109;
            else if (i % 5 == 3) b = 90;
            else b = 16;
            chars[i] = (char) (a ^ b);
        } // for i
        // Interning makes each unmasked constant the shared canonical String instance.
        __s[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char a = chars[i];
            int b;
            if (i % 5 == 0) b = 95;
            else if (i % 5 == 1) b = 15;
            else if (i % 5 == 2) b = 109;
            else if (i % 5 == 3) b = 90;
            else b = 16;
            chars[i] = (char) (a ^ b);
        } // for i
        __s[1] = new String(chars).intern();

        strings = __s;
    } // <clinit>
} // HttpLicensingServiceProvider
