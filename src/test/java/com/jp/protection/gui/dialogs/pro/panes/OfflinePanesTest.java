/*
 * Tests the offline panes of the activation and deactivation wizards by clicking their copy
 * buttons and reading the system clipboard. host builds licence O-1 for product app with type 3
 * and options 1 in an InMemoryLicenseReader and checks it for version 1; productInfo names the
 * product "Offline App". Both tests read the clipboard as text, so they need an environment whose
 * toolkit provides one.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.InMemoryLicenseReader;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.junit.Test;

/**
 * What an offline activation or deactivation gives the user to send, as far as the panes' hidden
 * formats let them: the copy button puts the licence number, and the product, on the clipboard.
 */
public class OfflinePanesTest {

	static LicenseHostPro host() {
		LicenseImpl license = new LicenseImpl();
		license.setLicenseNumber("O-1");
		license.setProduct("app");
		license.setLicenseType(3);
		license.setLicenseOptions(1);
		LicenseHostPro host = new LicenseHostPro(new InMemoryLicenseReader(license));
		// Checked here so each wizard receives a host that has already evaluated its licence.
		host.checkLicense("app", 1, 0, true);
		return host;
	}

	static ProductInfo productInfo() {
		ProductInfo info = new ProductInfo();
		info.setID("app");
		info.setShortName("Offline App");
		return info;
	}

	/**
	 * The cast assumes the copy button put plain text on the clipboard.
	 */
	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void offlineActivationGivesTheLicenceToSend() throws Exception {
		LicenseActivationWizard wizard = new LicenseActivationWizard();
		wizard.setLicenseHost(host());
		wizard.setProductInfo(productInfo());
		wizard.getOfflineActivationWizardPane().btnCopy.doClick();
		assertTrue(clipboard(), clipboard().contains("O-1"));
		wizard.dispose();
	}

	@Test
	public void offlineDeactivationGivesTheKeyOfTheHost() throws Exception {
		LicenseHostPro host = host();
		LicenseDeactivationWizard wizard = new LicenseDeactivationWizard();
		wizard.setLicenseHost(host);
		wizard.setProductInfo(productInfo());
		// deactivateLicense yields the key handed to the wizard and moves the licence to state 5,
		// as the next assertion checks.
		wizard.setDeactivationKey(host.deactivateLicense());
		assertEquals("deactivated", 5, host.getLicense().getLicenseState());
		wizard.getOfflineDeactivationWizardPane().btnCopy.doClick();
		// Unlike the activation text, the deactivation text must carry the product's short name as
		// well as the licence number.
		assertTrue(clipboard(), clipboard().contains("O-1") && clipboard().contains("Offline App"));
		wizard.dispose();
		host.release();
	}
}
