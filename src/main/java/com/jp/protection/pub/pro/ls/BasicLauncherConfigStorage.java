/*
 * Keeps launcher configurations in a list, with a modified flag and registered listeners. Adding a
 * configuration sets the flag, and nothing here clears it. The protected fire method tells each
 * listener, in the order they were added, that the storage was loaded.
 */
package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.launch.ProtectionLauncherConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>Keeps launcher configurations. Subclasses load them and tell the listeners about it.</p>
 */
public class BasicLauncherConfigStorage {

	protected List fLauncherConfigs = new ArrayList();
	protected boolean fModified;
	protected Vector fLauncherConfigStorageListeners = new Vector();

	public List getLauncherConfigs() {
		// Returns the list itself, so changes made through it do not set the modified flag.
		return fLauncherConfigs;
	}

	/**
	 * Adds the configuration and marks the storage modified.
	 */
	public void addLauncherConfig(ProtectionLauncherConfig config) {
		fLauncherConfigs.add(config);
		setModified(true);
	}

	public boolean isModified() {
		return fModified;
	}

	public void setModified(boolean modified) {
		fModified = modified;
	}

	public void addLauncherConfigStorageListener(LauncherConfigStorageListener listener) {
		fLauncherConfigStorageListeners.add(listener);
	}

	protected void fireLauncherConfigStorageLoaded() {
		// The size is read on each pass, so a listener added during the loop is also called.
		for(int i = 0; i < fLauncherConfigStorageListeners.size(); i++)
			((LauncherConfigStorageListener)fLauncherConfigStorageListeners.elementAt(i)).launcherConfigStorageLoaded(this);
	}
}
