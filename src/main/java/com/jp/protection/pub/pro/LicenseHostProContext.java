package com.jp.protection.pub.pro;

import dev.util.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the machine of a {@link LicenseHostPro} is, for activation locks and licence passes:
 * its MAC addresses, host names, user, processors, IP address, an install ID that stays the same
 * across runs, the activation number of each licence and, from a native library, its CPU and
 * motherboard IDs. This context reads the MAC addresses from what the operating system's network
 * configuration command prints.
 */
public class LicenseHostProContext {

	/** The name of the native library that gives the CPU and motherboard IDs. */
	public static final String NATIVE_LIBRARY = "hostid";

	/**
	 * The lookarounds reject six hex pairs that sit inside a longer run of hex digits, colons or
	 * dashes, such as an IPv6 address. Either ':' or '-' is taken as the separator, and the two
	 * may be mixed.
	 */
	protected static final Pattern MAC_PATTERN = Pattern.compile("(?<![0-9A-Fa-f:-])([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}(?![0-9A-Fa-f:-])");

	protected static File fNativeLibFolder;
	protected static Boolean fNativeLibLoaded;

	protected LicenseHostPro fHost;
	protected String fCustomLockAttribute;
	protected boolean fVerbose;

	public LicenseHostProContext(LicenseHostPro host) {
		fHost = host;
	}

	/**
	 * @return the MAC addresses of the machine as numbers, or a single 0 when none is known.
	 */
	public long[] getMACAddresses() {
		// Windows prints its MAC addresses through ipconfig. Other systems try ifconfig first and
		// then ip link.
		String os = System.getProperty("os.name", "").toLowerCase();
		String[][] commands = os.startsWith("windows") ? new String[][] { { "ipconfig", "/all" } }
				: new String[][] { { "ifconfig", "-a" }, { "ip", "link" } };
		Set macs = new LinkedHashSet();
		// Stops after the first command that yields an address. A command that fails or is missing
		// is reported through error and the next one is tried.
		for (int i = 0; i < commands.length && macs.isEmpty(); i++) {
			try {
				Process process = Runtime.getRuntime().exec(commands[i]);
				InputStream is = process.getInputStream();
				try {
					Matcher matcher = MAC_PATTERN.matcher(new String(StreamUtil.readB(is)));
					while (matcher.find()) {
						// Twelve hex digits fit in 48 bits, so parseLong cannot overflow;
						// "00-1A-2B-3C-4D-5E" gives 0x001A2B3C4D5E.
						long mac = Long.parseLong(matcher.group().replaceAll("[:-]", ""), 16);
						// All zeros and all ones are left out. The set drops an address printed
						// more than once and keeps the order of first appearance.
						if (mac != 0 && mac != 0xffffffffffffL) {
							macs.add(Long.valueOf(mac));
						}
					}
				} finally {
					is.close();
				}
			} catch (Exception e) {
				error(e);
			}
		}
		return toArray(macs);
	}

	protected static long[] toArray(Set macs) {
		// The array has at least one element, so an empty set gives {0} and getMACAddress can
		// always read index 0.
		long[] result = new long[Math.max(1, macs.size())];
		int i = 0;
		for (Object mac : macs) {
			result[i++] = ((Long) mac).longValue();
		}
		return result;
	}

	/** @return the first MAC address. */
	public long getMACAddress() {
		return getMACAddresses()[0];
	}

	/** @return the names of this host: its name and its fully qualified name. */
	public String[] getHostNames() {
		Set names = new LinkedHashSet();
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			// When both names are equal the set keeps one. On failure "localhost" is used, so the
			// array is never empty.
			names.add(localHost.getHostName());
			names.add(localHost.getCanonicalHostName());
		} catch (Exception e) {
			error(e);
			names.add("localhost");
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String getHostName() {
		return getHostNames()[0];
	}

	/**
	 * @return the host name without its domain; an IP address as it is.
	 */
	public static String unqualifiedHostName(String hostName) {
		// Dotted digits (IPv4) and anything with a colon (IPv6) are returned whole, since cutting
		// at the first dot would leave only the first number.
		if (hostName == null || hostName.matches("[0-9.]+") || hostName.indexOf(':') != -1) {
			return hostName;
		}
		int dot = hostName.indexOf('.');
		return dot == -1 ? hostName : hostName.substring(0, dot);
	}

	public String getUserName() {
		return System.getProperty("user.name");
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public String getIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			error(e);
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * @return a number drawn at random on the first run and kept in the host's secret storage.
	 */
	public int getInstallID() {
		// The random default lies in 1 to Integer.MAX_VALUE - 1, so it is never 0.
		return fHost.loadSecretStorageIntProperty(LicenseHostPro.PROPERTY_INSTALL_ID, true, 1 + new Random().nextInt(Integer.MAX_VALUE - 1), fVerbose);
	}

	/**
	 * @return how many times the licence was activated on this machine and then deactivated.
	 */
	public int getActivationNumber(String licenseNumber) {
		return fHost.loadSecretStorageIntProperty(LicenseHostPro.getActivationNumberPropertyName(licenseNumber), false, 0L, fVerbose);
	}

	public void setActivationNumber(String licenseNumber, int number) {
		fHost.saveSecretStorageProperty(LicenseHostPro.getActivationNumberPropertyName(licenseNumber), String.valueOf(number));
	}

	/**
	 * Names the folder of the native library.
	 */
	public static synchronized void setNativeLibFolder(File libraryFolder) {
		fNativeLibFolder = libraryFolder;
		// Clearing the flag makes the next loadNativeLibrary try again from the new folder.
		fNativeLibLoaded = null;
	}

	protected static synchronized boolean loadNativeLibrary() {
		// The load is tried once per folder, and failure is kept as FALSE. Throwable is caught
		// because System.load fails with errors such as UnsatisfiedLinkError.
		if (fNativeLibLoaded == null) {
			try {
				// With no folder set, the mapped name (such as libhostid.so or hostid.dll) is
				// resolved against the current directory.
				System.load(new File(fNativeLibFolder, System.mapLibraryName(NATIVE_LIBRARY)).getAbsolutePath());
				fNativeLibLoaded = Boolean.TRUE;
			} catch (Throwable t) {
				fNativeLibLoaded = Boolean.FALSE;
			}
		}
		return fNativeLibLoaded.booleanValue();
	}

	/** @return the CPU ID, or null when the native library cannot be loaded. */
	public String getCpuID() {
		try {
			// A library that loads but lacks the native method throws UnsatisfiedLinkError at the
			// call, which also gives null.
			return loadNativeLibrary() ? nativeGetCpuID() : null;
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	/** @return the motherboard ID, or null when the native library cannot be loaded. */
	public String getMotherboardID() {
		try {
			return loadNativeLibrary() ? nativeGetMotherboardID() : null;
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	protected static native String nativeGetCpuID();

	protected static native String nativeGetMotherboardID();

	/** @return an attribute that the application gives to lock activations on, or null. */
	public String getCustomLockAttribute() {
		return fCustomLockAttribute;
	}

	public void setCustomLockAttribute(String attribute) {
		fCustomLockAttribute = attribute;
	}

	public void setVerbose(boolean verbose) {
		fVerbose = verbose;
	}

	/**
	 * Errors are dropped unless verbose is on.
	 */
	protected void error(Exception e) {
		if (fVerbose) {
			e.printStackTrace();
		}
	}
}
