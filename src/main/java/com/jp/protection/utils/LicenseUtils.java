package com.jp.protection.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Licence helpers.
 */
public class LicenseUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the bytes as text, two hexadecimal digits a byte.
	 */
	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// A byte sign-extends, so the mask is needed. For example, (byte) 0xab >> 4 is -6, and
			// & 0x0f gives 10, "a", so the byte gives "ab".
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * @return the bytes that {@link #toString(byte[])} wrote as text.
	 */
	public static byte[] toBytes(String text) {
		// An odd last character is ignored, and empty text gives an empty array. Upper case
		// parses, and a non-hexadecimal pair throws NumberFormatException.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * @return the moment a licence whose last day is the end date expires: the last millisecond
	 *         of that day.
	 */
	public static Date getLicenseExpirationDate(Date endDate) {
		// Uses the JVM's default time zone, so the end date's day ends at 23:59:59.999 local time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endDate);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}
}
