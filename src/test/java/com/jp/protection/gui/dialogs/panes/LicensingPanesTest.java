package com.jp.protection.gui.dialogs.panes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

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

	static void write(File file, String text) throws Exception {
		OutputStream os = new FileOutputStream(file);
		os.write(text.getBytes());
		os.close();
	}

	@Test
	public void pickALicenceFile() throws Exception {
		LicenseLocationWizardPane pane = fWizard.getLicenseLocationWizardPane();
		JTextField field = (JTextField) pane.edtLocation.getField();
		field.setText(new File(fFolder.getRoot(), "missing.lic").getPath());
		assertFalse("an unreadable path cannot finish", pane.canFinish());

		File picked = fFolder.newFile("picked.lic");
		write(picked, "the licence the user picked");
		field.setText(picked.getPath());
		assertTrue(pane.canFinish());
		assertEquals(1, pane.finish());
		assertArrayEquals("the licence the user picked".getBytes(), fReader.getLicenseBytes());
	}

	@Test
	public void restoreTheLicenceFromItsBackup() throws Exception {
		OutputStream os = fReader.getLicenseOutputStream();
		os.write("delivered".getBytes());
		os.close();
		write(new File(fReader.getLicenseFileName()), "damaged");

		LicensingWizardPane pane = fWizard.getLicensingWizardPane();
		assertFalse(pane.canFinish());
		pane.rbtnRestoreFromBackup.doClick();
		assertEquals(LicensingWizardPane.OPERATION_RESTORE_FROM_BACKUP, pane.getSelectedOperation());
		assertTrue(pane.canFinish());
		assertEquals(1, pane.finish());
		assertArrayEquals("delivered".getBytes(), fReader.getLicenseBytes());
	}

	@Test
	public void offlineRequestIsComposedFromTheProductsLinks() {
		final List<String> urls = new ArrayList<String>();
		OfflineLicensingWizardPane pane = new OfflineLicensingWizardPane() {
			protected void composeBody(MessageFormat format, StringBuffer sb, String label, ProductInfo.ProductInfoLink plink, Object[] args) {
				urls.add(plink.getURL());
				super.composeBody(format, sb, label, plink, args);
			}
		};
		// the pane looks its links up by hidden IDs, "" at run time
		fProductInfo.setProductInfoLink(new ProductInfo.ProductInfoLink("", "Buy", "http://127.0.0.1/buy", null));
		pane.setProductInfo(fProductInfo);
		fWizard.addWizardPane(pane);
		pane.activate(null);
		assertFalse(urls.isEmpty());
		assertEquals("http://127.0.0.1/buy", urls.get(0));
		assertEquals(pane.composeMessage(), pane.getMessage());
	}
}
