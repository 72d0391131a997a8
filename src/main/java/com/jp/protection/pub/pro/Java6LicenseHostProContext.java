/*
 * Reads each network interface's hardware address, keeps the six-byte non-zero ones, and returns
 * them packed into longs without duplicates.
 */
package com.jp.protection.pub.pro;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The context on Java 6 and newer: it reads the MAC addresses from the network interfaces.
 */
public class Java6LicenseHostProContext extends LicenseHostProContext {

	public Java6LicenseHostProContext(LicenseHostPro host) {
		super(host);
	}

	public long[] getMACAddresses() {
		Set macs = new LinkedHashSet();
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				byte[] address = ((NetworkInterface) e.nextElement()).getHardwareAddress();
				if (address != null && address.length == 6) {
					long mac = 0;
					for (int i = 0; i < address.length; i++) {
						// Packs the bytes big-endian into the low 48 bits, and the & 0xff stops
						// sign extension, so bytes 01 02 03 04 05 06 give 0x010203040506.
						mac = (mac << 8) | (address[i] & 0xff);
					}
					if (mac != 0) {
						macs.add(Long.valueOf(mac));
					}
				}
			}
		} catch (Exception e) {
			// On any failure, the addresses gathered so far are still returned.
			error(e);
		}
		return toArray(macs);
	}
}
