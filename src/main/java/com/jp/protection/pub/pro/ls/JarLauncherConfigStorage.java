/*
 * Reads launcher configurations from a jar: each non-directory entry under ROOT_LAUNCHER_CONFIGS
 * is buffered, parsed by the caller's reader and added to the inherited config list, which each
 * load clears first. A load that throws leaves the list partly filled, with the modified flag
 * unchanged and no loaded event.
 */
package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;

import dev.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class JarLauncherConfigStorage extends BasicLauncherConfigStorage {

	/**
	 * The stream overload does the clearing, so a file that cannot be opened fails here before any
	 * existing config is touched.
	 */
	public void load(File file, ProtectionLauncherConfigReader reader) throws IOException {
		FileInputStream is = new FileInputStream(file);
		try {
			load(is, reader);
		} finally {
			is.close();
		}
	}

	/**
	 * Loads from the specified inputstream. The inputstream will be closed.
	 */
	public void load(InputStream is, ProtectionLauncherConfigReader reader) throws IOException {
		fLauncherConfigs.clear();
		JarInputStream jis = new JarInputStream(is);
		try {
			JarEntry entry = jis.getNextJarEntry();
			while(entry != null) {
				try {
					String name = entry.getName();
					if(!entry.isDirectory() && name.startsWith(ROOT_LAUNCHER_CONFIGS))
						loadLauncherConfig(jis, entry, reader);
				} finally {
					// Runs even when the reader throws, skipping the entry's unread bytes before
					// the exception ends the loop.
					jis.closeEntry();
				}
				entry = jis.getNextJarEntry();
			}
		} finally {
			jis.close();
		}
		setModified(false);
		fireLauncherConfigStorageLoaded();
	}

	protected void loadLauncherConfig(JarInputStream jis, JarEntry entry, ProtectionLauncherConfigReader reader) throws IOException {
		// Buffering the entry gives the reader its own stream, so it cannot close or read past the
		// shared JarInputStream.
		byte[] bytes = StreamUtil.readB(jis);
		InputStream is = new ByteArrayInputStream(bytes);
		ProtectionLauncherConfig config = reader.read(is);
		addLauncherConfig(config);
	}

	/**
	 * The edition part is left out when getEdition returns null.
	 */
	protected String getJarEntryName(ProtectionLauncherConfig config) {
		ProductInfo info = config.getProductInfo();
		StringBuilder b = new StringBuilder(JAR_ENTRY_PREFIX);
		b.append(info.getID());
		if(info.getEdition() != null) b.append("").append(info.getEdition());
		b.append("").append(info.getMajorVersion());
		b.append("").append(info.getMinorVersion());
		b.append(EXTENSION_LAUNCHER_CONFIG);
		return b.toString();
	}

	/**
	 * Closing the ObjectOutputStream in the finally flushes it into baos before toByteArray; a
	 * RuntimeException is printed and yields null, while IOExceptions propagate.
	 */
	protected InputStream getInputStream(Serializable obj) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			try {
				oos.writeObject(obj);
			} finally {
				oos.close();
			}
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses the XOR masking applied to the stored string constants.
	 */
	private static String unscramble(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			// Keys cycle 79, 20, 25, 108, 69 by index modulo 5; XOR undoes itself, so the same
			// pass both masks and unmasks.
			switch(i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public final static String ROOT_LAUNCHER_CONFIGS = unscramble(""); //$NON-NLS-1$
	public final static String EXTENSION_LAUNCHER_CONFIG = unscramble(""); //$NON-NLS-1$
	private final static String JAR_ENTRY_PREFIX = unscramble(""); //$NON-NLS-1$
}
