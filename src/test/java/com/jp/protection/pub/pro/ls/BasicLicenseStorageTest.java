/*
 * Tests BasicLicenseStorage: an EntryLicenseReader that restores from an entry's backup bytes,
 * listing entries by name prefix, ID assignment after loading, serialization of a single entry,
 * and the load and save events. names turns a listing into a string of entry names so that the
 * order can be compared.
 */
package com.jp.protection.pub.pro.ls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jp.protection.pub.LicenseReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BasicLicenseStorageTest {

	/**
	 * The names come back in the storage's listing order, which the tests expect to follow the
	 * entry IDs.
	 */
	static String names(BasicLicenseStorage storage, String prefix, boolean recursive) {
		List<String> names = new ArrayList<String>();
		for(LicenseEntry entry : storage.getLicenseEntries(prefix, recursive))
			names.add(storage.getName(entry));
		return names.toString();
	}

	@Test
	public void readerPutsBackADamagedLicenceFromTheEntry() throws Exception {
		BasicLicenseStorage storage = new BasicLicenseStorage();
		LicenseEntry entry = storage.createLicenseEntry();
		storage.addLicenseEntry(entry, "apps/a");
		// The reader reads the entry rather than a file, and the storage name serves as its file
		// name. Its constructor takes no key, so the decrypt key is set separately.
		LicenseReader reader = new BasicLicenseStorage.EntryLicenseReader(entry, "apps/a");
		reader.setDecryptKeyBytes("key".getBytes());
		assertEquals("apps/a", reader.getLicenseFileName());
		// The entry has no backup bytes yet.
		assertFalse(reader.canRestoreLicenseFromBackup());

		byte[] backup = "bytes that are no licence".getBytes();
		entry.setBackupBytes(backup);
		entry.setLicenseBytes("damaged".getBytes());
		assertTrue(reader.canRestoreLicenseFromBackup());
		assertTrue(reader.restoreLicenseFromBackup());
		assertArrayEquals(backup, storage.getLicenseEntry("apps/a").getLicenseBytes());
		// Looking the entry up by name shows that the restore copied the backup into it. Those
		// bytes are no licence, so getLicense gives null.
		assertNull("the bytes are no licence", reader.getLicense());
	}

	@Test
	public void entriesComeByPrefixInTheOrderOfTheirIDs() {
		BasicLicenseStorage storage = new BasicLicenseStorage();
		storage.addLicenseEntry(storage.createLicenseEntry(), "b/y/z");
		storage.addLicenseEntry(storage.createLicenseEntry(), "a");
		storage.addLicenseEntry(storage.createLicenseEntry(), "b/x");
		assertTrue(storage.isModified());
		// The entries were created in the order b/y/z, a, b/x, and the listing keeps that order,
		// not the alphabetical one. With recursive false, only names with no further slash after
		// the prefix are kept: "b/x" under "b/", and "a" under "".
		assertEquals("[b/y/z, a, b/x]", names(storage, "", true));
		assertEquals("[b/y/z, b/x]", names(storage, "b/", true));
		assertEquals("[b/x]", names(storage, "b/", false));
		assertEquals("[a]", names(storage, "", false));
	}

	@Test
	public void loadedEntriesKeepTheirIDsAndNewOnesGetTheNext() throws Exception {
		BasicLicenseStorage storage = new BasicLicenseStorage();
		// addLicenseEntryImpl keeps the given ID 7 and, unlike addLicenseEntry, leaves isModified
		// false.
		storage.addLicenseEntryImpl(new LicenseEntry(7), "a");
		assertFalse("loading does not modify", storage.isModified());
		// After loading, calculateCurrentID must run so that the next created entry gets 8, one
		// past the loaded ID.
		storage.calculateCurrentID();
		assertEquals(8, storage.createLicenseEntry().getID());

		LicenseEntry entry = storage.getLicenseEntry("a");
		entry.setLicenseBytes("not a licence".getBytes());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(entry);
		oos.close();
		LicenseEntry read = (LicenseEntry)new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
		assertEquals(7, read.getID());
		// The serialized entry keeps its ID but leaves out the licence bytes.
		assertNull("the storage writes the licence bytes on their own", read.getLicenseBytes());
	}

	@Test
	public void loadAndSaveEventsReachTheListeners() {
		BasicLicenseStorage storage = new BasicLicenseStorage();
		final List<String> heard = new ArrayList<String>();
		storage.addLicenseStorageListener(new LicenseStorageListener() {
			public void beforeLicenseStorageLoad(BasicLicenseStorage source) {
				heard.add("before load");
			}

			public void licenseStorageLoaded(BasicLicenseStorage source, boolean loaded) {
				heard.add("loaded " + loaded);
			}

			public void beforeLicenseStorageSave(BasicLicenseStorage source) {
				heard.add("before save");
			}

			public void licenseStorageSaved(BasicLicenseStorage source, boolean saved) {
				heard.add("saved " + saved);
			}
		});
		// The fire methods are called directly, so the test only shows that each event reaches the
		// listener in order and carries its flag.
		storage.fireBeforeLicenseStorageLoad();
		storage.fireLicenseStorageLoaded(false);
		storage.fireBeforeLicenseStorageSave();
		storage.fireLicenseStorageSaved(true);
		assertEquals("[before load, loaded false, before save, saved true]", heard.toString());
	}
}
