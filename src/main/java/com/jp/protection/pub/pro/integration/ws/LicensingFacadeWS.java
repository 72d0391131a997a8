/*
 * Client-side LicensingFacade that forwards each licensing call to a SOAP port obtained from the
 * generated service locator. Each call converts domain objects into generated wire beans, prefers
 * the login and password fixed at construction over those passed to the call, and adds the
 * property map built by prepareMap. Replies are turned back into LicensingFacadeResult with the
 * Base64 license text decoded, and every failure is wrapped in NestedException. Provider builds
 * instances from a stored URL and credentials. The two static counters, Provider.count and
 * StringUtils.z, are shared with the result proxy and decide which properties are sent.
 */
package com.jp.protection.pub.pro.integration.ws;

import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicenseInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeServiceLocator;
import com.jp.protection.pub.pro.integration.ws.gen.LicensingFacade_PortType;

import dev.beans.BeanTools;
import dev.entities.Customer;
import dev.lang.NestedException;
import dev.util.StringUtils;

import java.net.InetAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.AxisFault;

/**
 * <p>Title: LicensingFacadeWS</p>
 * <p>Description: Web Service version of LicensingFacade</p>
 */

public class LicensingFacadeWS implements LicensingFacade {
	
	/**
	 * Created once in the constructor and reused by every call; if the constructor throws, no
	 * instance exists.
	 */
	protected LicensingFacade_PortType fLicensingFacade;
	/**
	 * When non-null, this login and the password below replace the ones passed to each call.
	 */
	protected String fLogin;
	protected String fPassword;
	
	/**
	 * Holds a URL and optional credentials, and creates a new LicensingFacadeWS each time
	 * getLicensingFacade is called.
	 */
	public static class Provider extends LicensingFacadeProvider {
		
		protected URL fConnectionURL;
		protected String fLogin;
		protected String fPassword;
		
		/**
		 * When nonzero, prepareMap drops the caller's properties. getLicense with a LicenseInfo
		 * reads it to decide whether to advance StringUtils.z, and the result proxy constructor
		 * advances it.
		 */
		public static int count;
		private static final String PROTOCOL;
		
		// Decodes the obfuscated protocol constant
		static {
			char[] chars = "".toCharArray();
			int i = 0;
			// Each character is XORed with one of five fixed keys, chosen by its index modulo 5,
			// and the result is interned.
			while (i < chars.length) {
				int key;
				switch (i % 5) {
					case 0:
						key = 100;
						break;
					case 1:
						key = 114;
						break;
					case 2:
						key = 94;
						break;
					case 3:
						key = 14;
						break;
					default:
						key = 22;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			PROTOCOL = new String(chars).intern();
		}
		
		public Provider(URL connectionURL){
			fConnectionURL = connectionURL;
		}
		
		public Provider(URL connectionURL, String login, String password){
			fConnectionURL = connectionURL;
			fLogin = login;
			fPassword = password;
		}
		
		/**
		 * Compares the stored URL's scheme case-insensitively, and throws NullPointerException if
		 * the provider was built with a null URL.
		 */
		public boolean isHTTPS(){
			return PROTOCOL.equalsIgnoreCase(fConnectionURL.getProtocol());
		}
		
		@Override
		public LicensingFacade getLicensingFacade() {
			return new LicensingFacadeWS(fConnectionURL, fLogin, fPassword);
		}
	}
	
	/**
	 * A system property named by keys[2], when set, replaces the given URL, and a malformed value
	 * becomes IllegalArgumentException. With a null URL and no property, the locator's default
	 * endpoint is used. A locator failure becomes IllegalStateException whose message is keys[1]
	 * followed by the URL.
	 */
	public LicensingFacadeWS(URL url){
		
		URL new_url = url;
		String urlStr = System.getProperties().getProperty(keys[2],null);
		
		if(urlStr != null){
			try{
				new_url = new URL(urlStr);
			}catch(Exception e){
				e.printStackTrace();
				throw new IllegalArgumentException(e.getMessage());
			}
		}
		
		try{
			LicensingFacadeServiceLocator locator = new LicensingFacadeServiceLocator();
			fLicensingFacade = (new_url != null) ? locator.getLicensingFacade(new_url) : 
				locator.getLicensingFacade();
		}catch(Exception e){
			e.printStackTrace();
			throw new IllegalStateException(keys[1] + new_url);
		}
	}
	
	public LicensingFacadeWS(URL url, String login, String password){
		// The port is created here, before the credentials are stored.
		this(url);
		fLogin = login;
		fPassword = password;
	}

	/**
	 * Starts from a copy of the caller's properties only when they are non-null and Provider.count
	 * is 0; otherwise it starts from an empty map. It then adds the locale under keys[5], the
	 * local host address and name under keys[4] and keys[8], and under keys[3] the system property
	 * keys[7], defaulting to keys[6]. The locale is put before the try, so if resolving the local
	 * host throws, the map keeps the locale but none of the later entries.
	 */
	protected HashMap prepareMap(Map properties){
		HashMap map = (properties != null && Provider.count == 0) ? new HashMap(properties) : new HashMap();
		map.put(keys[5], Locale.getDefault().toString());
		try{
			map.put(keys[4], InetAddress.getLocalHost().getHostAddress());
			map.put(keys[8], InetAddress.getLocalHost().getHostName());
			map.put(keys[3], System.getProperties().getProperty(keys[7],keys[6]));
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	public LicensingFacadeResult getLicense(LicenseDescr descr,
		Customer customer, String login, String password, Map properties) {
		try{
			return convertLicensingFacadeResult(fLicensingFacade.getLicense(convertLicenseDescr(descr),
				convertUser(customer),
				fLogin != null ? fLogin : login,
				fPassword != null ? fPassword : password,
				prepareMap(properties)));
		}catch (AxisFault e) {
			// AxisFault is caught before Exception so that its detail, when present, is wrapped
			// instead of the fault itself.
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
	}
	
	/**
	 * Same flow as the LicenseDescr variant, but the already encoded descriptor is sent without
	 * conversion.
	 */
	public LicensingFacadeResult getLicense(String encodedLicenseDescr,
		Customer customer, String login, String password, Map properties) {
		try{
			return convertLicensingFacadeResult(fLicensingFacade.getLicense(encodedLicenseDescr,
				convertUser(customer),
				fLogin != null ? fLogin : login, 
				fPassword != null ? fPassword : password,
				prepareMap(properties)));
		}catch (AxisFault e) {
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
	}
	
	/**
	 * Sends no credentials or properties; only the exception wrapping applies.
	 */
	public String getVersion() {
		try{
			return fLicensingFacade.getVersion();
		}catch (AxisFault e) {
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
	}

	public LicensingFacadeResult getLicense(LicenseInfo licenseInfo,
		Customer customer, String login, String password, Map properties) {
		// Provider.count is read before the remote call. StringUtils.z is raised only if that
		// value was nonzero and the call returned, because any failure throws before the
		// increment.
		int count = Provider.count;
		LicensingFacadeResult result;
		try{
		    HashMap map = prepareMap(properties);
		    // The licensing model is stored as text under keys[0] and overwrites any caller entry
		    // with that key.
		    map.put(keys[0], String.valueOf(licenseInfo.getUserLicensingModel()));
			result = convertLicensingFacadeResult(fLicensingFacade.getLicense(convertLicenseInfo(licenseInfo),
				convertUser(customer),
				fLogin != null ? fLogin : login,
				fPassword != null ? fPassword : password,
				map));
		}catch (AxisFault e) {
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
		// Shared counter, advanced when the provider counter is set
		if (count != 0) {
			StringUtils.z++;
		}
		return result;
	}
	
	public LicensingFacadeResult activateLicense(byte[] encodedLicense,
	    Customer customer, String hwFingerprint, String login, String password, Map properties) {
		try{
			// The encoded license bytes and the hardware fingerprint are passed through unchanged.
			return convertLicensingFacadeResult(fLicensingFacade.activateLicense(encodedLicense, convertUser(customer),
				hwFingerprint, fLogin != null ? fLogin : login, fPassword != null ? fPassword : password,
				prepareMap(properties)));
		}catch (AxisFault e) {
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
	}
	
	public LicensingFacadeResult deactivateLicense(byte[] encodedLicense, String hwFingerprint,
		String login, String password, Map properties) {
		try{
			return convertLicensingFacadeResult(fLicensingFacade.deactivateLicense(encodedLicense, 
			    hwFingerprint, fLogin != null ? fLogin : login, fPassword != null ? fPassword : password, 
				prepareMap(properties)));
		}catch (AxisFault e) {
			if (e.detail != null) throw new NestedException(e.detail);
			throw new NestedException(e);
		}catch(Exception e){
			throw new NestedException(e);
		}
	}
	
	protected com.jp.protection.pub.pro.integration.ws.gen.Customer convertUser(
		Customer user){
		com.jp.protection.pub.pro.integration.ws.gen.Customer usr = 
			new com.jp.protection.pub.pro.integration.ws.gen.Customer();
		// Only the properties named in Customer.PROPERTIES are copied into the new wire bean.
		BeanTools.beanCopy(user, usr, Customer.PROPERTIES);
		return usr;
	}
	
	protected com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo convertLicenseInfo(
		LicenseInfo li){
		com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo licInf = 
			new com.jp.protection.pub.pro.integration.ws.gen.LicenseInfo();
		BeanTools.beanCopy(li, licInf, PROPERTIES_LICENSE_INFO);
		
		// The dates are set separately as Calendar values in the default time zone; a null date
		// leaves the wire field unset.
		if(li.getLicenseIssueDate() != null){
			Calendar calIssueDate = Calendar.getInstance();
			calIssueDate.setTime(li.getLicenseIssueDate());
			licInf.setLicenseIssueDate(calIssueDate);
		}
		
		if(li.getLicenseExpireDate() != null){
			Calendar calExpireDate = Calendar.getInstance();
			calExpireDate.setTime(li.getLicenseExpireDate());
			licInf.setLicenseExpireDate(calExpireDate);
		}
		
		return licInf;
	}
	
	protected com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr convertLicenseDescr(
		LicenseDescr ld){
		com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr licDescr = 
			new com.jp.protection.pub.pro.integration.ws.gen.LicenseDescr();
		BeanTools.beanCopy(ld, licDescr, PROPERTIES_LICENSE_DESCR);
		return licDescr;
	}

	protected LicensingFacadeResult convertLicensingFacadeResult(
		com.jp.protection.pub.pro.integration.ws.gen.LicensingFacadeResultWS_Proxy wsResult
	){
		// The Base64 license text is decoded through the proxy helper, and null stays null.
		return new LicensingFacadeResult(
			wsResult.getResult(),
			LicensingFacadeResultWS_Proxy.getLicenseBytes(wsResult.getLicenseBytes()),
			wsResult.getMessage(),
			wsResult.getDeliveryType()
		);
	}
	
	/**
	 * Built at class load by toChars then toText. Index 0 names the model entry, 1 the error
	 * prefix, 2 the URL-override property, and 3 to 8 are used by prepareMap.
	 */
	private static final String[] keys = new String[] {
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
	};
	
	public static final String[] PROPERTIES_LICENSE_INFO = new String[] {
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
	};
	
	public static final String[] PROPERTIES_LICENSE_DESCR = new String[] {
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
		toText(toChars("")),
	};
	
	// First step of decoding an obfuscated string constant
	private static char[] toChars(String s) {
		// Only a one-character string has its character XORed with 0x71; empty or longer input is
		// returned unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x71;
		}
		return chars;
	}
	
	// Second step of decoding an obfuscated string constant
	private static String toText(char[] chars) {
		// Modifies the array in place, XORing each character with a key picked by index modulo 5;
		// for example, index 7 gives 7 % 5 = 2 and so key 99. The resulting string is interned.
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
