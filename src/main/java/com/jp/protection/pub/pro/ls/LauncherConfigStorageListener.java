package com.jp.protection.pub.pro.ls;

/**
 * Hears a {@link BasicLauncherConfigStorage} being loaded.
 */
public interface LauncherConfigStorageListener {

	/**
	 * Called with the storage that fired, after it has loaded its configurations.
	 */
	void launcherConfigStorageLoaded(BasicLauncherConfigStorage source);
}
