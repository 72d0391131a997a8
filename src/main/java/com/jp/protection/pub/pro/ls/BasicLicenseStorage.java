package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.LicenseReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Keeps licence entries by name. Names are paths whose parts are separated by '/'.
 * Each entry that the storage creates gets the next ID, and entries come in the order of their
 * IDs. Subclasses load and save the entries and tell the listeners about it.</p>
 */
public class BasicLicenseStorage {

	/**
	 * <p>Reads and writes its licence, and the licence's backup, in a licence entry instead of a file.</p>
	 */
	public static class EntryLicenseReader extends LicenseReader {

		protected LicenseEntry fLicenseEntry;

		/**
		 * @param key the name of the entry, which the reader answers as its licence file name.
		 */
		public EntryLicenseReader(LicenseEntry entry, String key) {
			super(key, null);
			fLicenseEntry = entry;
		}

		protected byte[] loadLicenseBytes() {
			return fLicenseEntry.getLicenseBytes();
		}

		protected void storeLicenseBytes(byte[] bytes) {
			fLicenseEntry.setLicenseBytes(bytes);
		}

		protected byte[] loadBackupBytes() {
			return fLicenseEntry.getBackupBytes();
		}

		protected void storeBackupBytes(byte[] bytes) {
			fLicenseEntry.setBackupBytes(bytes);
		}
	}

	/**
	 * Keyed by name, so one name holds at most one entry.
	 */
	protected Map<String, LicenseEntry> fLicenseEntryMap = new HashMap<String, LicenseEntry>();
	protected int fCurrentID;
	protected boolean fModified;
	protected Vector fLicenseStorageListeners = new Vector();

	public LicenseEntry getLicenseEntry(String name) {
		return fLicenseEntryMap.get(name);
	}

	/**
	 * @param recursive false to leave out the entries in folders below the prefix.
	 * @return the entries whose names start with the prefix, in the order of their IDs.
	 */
	public Collection<LicenseEntry> getLicenseEntries(String prefix, boolean recursive) {
		List<LicenseEntry> entries = new ArrayList<LicenseEntry>();
		for(LicenseEntry entry : fLicenseEntryMap.values()) {
			String name = getName(entry);
			// The prefix is matched as plain text. Not recursive, prefix "a/" takes "a/x" but not
			// "a/b/x"; "a/b" would also take "a/bc".
			if(name.startsWith(prefix) && (recursive || name.indexOf('/', prefix.length()) < 0))
				entries.add(entry);
		}
		// HashMap order is undefined, so the entries are sorted by ID.
		Collections.sort(entries, new Comparator<LicenseEntry>() {
			public int compare(LicenseEntry e1, LicenseEntry e2) {
				// Equal IDs can occur for entries built with the constructor instead of
				// createLicenseEntry.
				return e1.getID() < e2.getID() ? -1 : (e1.getID() == e2.getID() ? 0 : 1);
			}
		});
		return entries;
	}

	/**
	 * Adds the entry under the name, in place of an entry of that name, and marks the storage modified.
	 */
	public void addLicenseEntry(LicenseEntry entry, String name) {
		addLicenseEntryImpl(entry, name);
		setModified(true);
	}

	/**
	 * The name is set on the entry too. Adding an entry under a new name does not remove it under
	 * its old one.
	 */
	protected void addLicenseEntryImpl(LicenseEntry entry, String name) {
		entry.setName(name);
		fLicenseEntryMap.put(name, entry);
	}

	/**
	 * @return a new entry with the next ID.
	 */
	public LicenseEntry createLicenseEntry() {
		// The entry is not added to the storage. Starting from 0, the first ID is 1.
		return new LicenseEntry(++fCurrentID);
	}

	public String getName(LicenseEntry entry) {
		return entry.getName();
	}

	/**
	 * Takes the highest ID of the entries as the current ID, so that new entries get IDs of their own.
	 */
	protected void calculateCurrentID() {
		// With no entries the current ID is 0 and the next entry gets 1. This should run after
		// loading and before new entries are created.
		fCurrentID = 0;
		for(LicenseEntry entry : fLicenseEntryMap.values())
			fCurrentID = Math.max(fCurrentID, entry.getID());
	}

	public boolean isModified() {
		return fModified;
	}

	public void setModified(boolean modified) {
		fModified = modified;
	}

	public void addLicenseStorageListener(LicenseStorageListener listener) {
		fLicenseStorageListeners.add(listener);
	}

	protected void fireBeforeLicenseStorageLoad() {
		for(int i = 0; i < fLicenseStorageListeners.size(); i++)
			((LicenseStorageListener)fLicenseStorageListeners.elementAt(i)).beforeLicenseStorageLoad(this);
	}

	protected void fireLicenseStorageLoaded(boolean loaded) {
		for(int i = 0; i < fLicenseStorageListeners.size(); i++)
			((LicenseStorageListener)fLicenseStorageListeners.elementAt(i)).licenseStorageLoaded(this, loaded);
	}

	protected void fireBeforeLicenseStorageSave() {
		for(int i = 0; i < fLicenseStorageListeners.size(); i++)
			((LicenseStorageListener)fLicenseStorageListeners.elementAt(i)).beforeLicenseStorageSave(this);
	}

	protected void fireLicenseStorageSaved(boolean saved) {
		for(int i = 0; i < fLicenseStorageListeners.size(); i++)
			((LicenseStorageListener)fLicenseStorageListeners.elementAt(i)).licenseStorageSaved(this, saved);
	}
}
