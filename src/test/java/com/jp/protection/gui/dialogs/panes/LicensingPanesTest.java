/*
 * Tests the panes of the licensing wizard against a licence file in a temporary folder. setUp
 * builds a LicenseReader on app.lic with a fixed key and a ProductInfo, then initialises a fresh
 * LicensingWizard with both; tearDown disposes it. Tests drive panes directly through canFinish,
 * finish and activate, then inspect the reader's bytes and the backup file. When a pane opens a
 * modal error dialog, the thread from closeDialog finds and disposes it so finish can return.
 */
package com.jp.protection.gui.dialogs.panes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderTest;
import com.jp.protection.pub.ProductInfo;

import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicensingPanesTest {

	@Rule
	public TemporaryFolder fFolder = new TemporaryFolder();

	LicenseReader fReader;
	LicensingWizard fWizard;
	ProductInfo fProductInfo = new ProductInfo();

	@Before
	public void setUp() throws Exception {
		// The file does not exist yet; tests that need it write it, and its backup, themselves.
		fReader = new LicenseReader(new File(fFolder.getRoot(), "app.lic").getPath(), "key".getBytes());
		fProductInfo.setID("app");
		fProductInfo.setShortName("App");
		fWizard = new LicensingWizard();
		fWizard.init(fReader, fProductInfo);
	}

	@After
	public void tearDown() {
		fWizard.dispose();
	}

	/** Closes the first dialog that is shown, and tells its title. */
	static Thread closeDialog(final List<String> titles) {
		// Polls every 50 ms until a title is recorded; one pass disposes every showing JDialog, so
		// titles can get more than one entry if several are open at once.
		Thread closer = new Thread() {
			public void run() {
				while (titles.isEmpty()) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							titles.add(((JDialog) window).getTitle());
							window.dispose();
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// An interrupt ends the thread without recording a title.
						return;
					}
				}
			}
		};
		closer.start();
		return closer;
	}

	/**
	 * The timeout ends the test if no dialog ever appears, since the closer would then poll
	 * forever and join would never return.
	 */
	@Test(timeout = 30000)
	public void aPickedFileThatIsNoLicenceIsRefused() throws Exception {
		File licence = new File(fReader.getLicenseFileName());
		File backup = new File(licence.getPath() + LicenseReader.BACKUP_EXTENSION);
		LicenseReaderTest.write(licence, "the licence");
		LicenseReaderTest.write(backup, "its backup");
		LicenseLocationWizardPane pane = fWizard.getLicenseLocationWizardPane();
		JTextField field = (JTextField) pane.edtLocation.getField();
		// A path to a file that does not exist must keep Finish disabled.
		field.setText(new File(fFolder.getRoot(), "missing.lic").getPath());
		assertFalse("an unreadable path cannot finish", pane.canFinish());

		File picked = fFolder.newFile("picked.txt");
		LicenseReaderTest.write(picked, "a text file");
		field.setText(picked.getPath());
		// Any existing file enables Finish; its content is judged only when finish runs.
		assertTrue(pane.canFinish());
		List<String> titles = new ArrayList<String>();
		Thread closer = closeDialog(titles);
		// finish blocks on the modal error dialog until the closer disposes it, then returns 0,
		// keeping the wizard open.
		assertEquals("the wizard stays", 0, pane.finish());
		closer.join();
		assertEquals("the error was shown", 1, titles.size());
		// The refused file replaced neither the licence nor its backup.
		assertArrayEquals("the licence".getBytes(), fReader.getLicenseBytes());
		assertArrayEquals("its backup".getBytes(), LicenseReaderTest.read(backup));
	}

	@Test
	public void restoreTheLicenceFromItsBackup() throws Exception {
		LicenseReaderTest.write(new File(fReader.getLicenseFileName() + LicenseReader.BACKUP_EXTENSION), "backup");
		LicenseReaderTest.write(new File(fReader.getLicenseFileName()), "damaged");

		LicensingWizardPane pane = fWizard.getLicensingWizardPane();
		// With a damaged licence and no operation chosen yet, Finish is not allowed.
		assertFalse(pane.canFinish());
		pane.rbtnRestoreFromBackup.doClick();
		assertEquals(LicensingWizardPane.OPERATION_RESTORE_FROM_BACKUP, pane.getSelectedOperation());
		assertTrue(pane.canFinish());
		// Finishing the restore returns 1, and the reader then yields the backup's bytes.
		assertEquals(1, pane.finish());
		assertArrayEquals("backup".getBytes(), fReader.getLicenseBytes());
	}

	@Test
	public void offlineRequestIsComposedFromTheProductsLinks() {
		final List<String> urls = new ArrayList<String>();
		OfflineLicensingWizardPane pane = new OfflineLicensingWizardPane() {
			// Records each link's URL before delegating, so the test sees which links went into
			// the message body.
			protected void composeBody(MessageFormat format, StringBuffer sb, String label, ProductInfo.ProductInfoLink plink, Object[] args) {
				urls.add(plink.getURL());
				super.composeBody(format, sb, label, plink, args);
			}
		};
		// the pane looks its links up by hidden IDs, "" at run time
		fProductInfo.setProductInfoLink(new ProductInfo.ProductInfoLink("", "Buy", "http://127.0.0.1/buy", null));
		pane.setProductInfo(fProductInfo);
		fWizard.addWizardPane(pane);
		// Activating composes the message; the last check shows the displayed message equals a
		// fresh composeMessage result.
		pane.activate(null);
		assertFalse(urls.isEmpty());
		assertEquals("http://127.0.0.1/buy", urls.get(0));
		assertEquals(pane.composeMessage(), pane.getMessage());
	}
}
