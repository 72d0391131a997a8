/*
 * Tests LicenseReader's restore from a backup file, the calls it makes to its listeners when no
 * licence can be read, and ProductInfo's property-change events. read and write are file helpers
 * that LicenseHostTest also uses.
 */
package com.jp.protection.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.util.StreamUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseReaderTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	/**
	 * Reads the whole file through StreamUtil.readB, and the finally block closes the stream even
	 * when the read throws.
	 */
	public static byte[] read(File file) throws Exception {
		InputStream is = new FileInputStream(file);
		try {
			return StreamUtil.readB(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Writes the text in the platform's default charset. FileOutputStream truncates the file
	 * first, so any earlier content is replaced.
	 */
	public static void write(File file, String text) throws Exception {
		OutputStream os = new FileOutputStream(file);
		os.write(text.getBytes());
		os.close();
	}

	@Test
	public void aDamagedLicenceIsPutBackFromItsBackup() throws Exception {
		File file = new File(fFolder.getRoot(), "app.lic");
		LicenseReader reader = new LicenseReader(file.getPath(), "key".getBytes());
		write(file, "damaged");
		// The backup path is the licence path plus BACKUP_EXTENSION, and no such file exists yet.
		assertFalse("there is no backup", reader.canRestoreLicenseFromBackup());

		write(new File(file.getPath() + LicenseReader.BACKUP_EXTENSION), "the backup");
		assertTrue(reader.canRestoreLicenseFromBackup());
		assertTrue(reader.restoreLicenseFromBackup());
		assertArrayEquals("the backup".getBytes(), read(file));
		assertArrayEquals("the backup".getBytes(), reader.getLicenseBytes());
		// After the restore, the licence and its backup hold the same bytes, and the test expects
		// no further restore to be offered.
		assertFalse("the backup is the licence", reader.canRestoreLicenseFromBackup());
	}

	@Test
	public void readerAsksItsListenersWhenItHasNoUsableLicence() throws Exception {
		final File file = new File(fFolder.getRoot(), "app.lic");
		LicenseReader reader = new LicenseReader(file.getPath(), "key".getBytes());
		final List<String> heard = new ArrayList<String>();
		// The listener records the file name of each read that is about to start, and each update
		// request. updateLicense returns false, so the reader gets no new licence.
		reader.addLicenseReaderListener(new LicenseAdapter(false) {
			public void licenseAboutToRead(LicenseReader licenseReader, String key) {
				heard.add("read " + new File(key).getName());
			}

			public boolean updateLicense(LicenseReader licenseReader) {
				heard.add("update");
				return false;
			}
		});
		assertNull(reader.getLicense());
		// The second getLicense adds no events, so the listener hears one read and one update in
		// all.
		assertNull("the reader does not ask again for the same file", reader.getLicense());
		assertEquals("[read app.lic, update]", heard.toString());
	}

	@Test
	public void productInfoTellsItsListenersOfAChange() {
		ProductInfo info = new ProductInfo();
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		info.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				events.add(evt);
			}
		});
		info.setShortName("App");
		// Setting the same name again fires nothing, so the expected count of two is the first
		// name change plus one event for the link.
		info.setShortName("App");
		info.setProductInfoLink(new ProductInfo.ProductInfoLink("buy", "Buy", "http://127.0.0.1/buy", null));
		assertEquals(2, events.size());
		assertEquals("shortName", events.get(0).getPropertyName());
		assertEquals("App", events.get(0).getNewValue());
		assertEquals("http://127.0.0.1/buy", info.getProductInfoLink("buy").getURL());
	}
}
