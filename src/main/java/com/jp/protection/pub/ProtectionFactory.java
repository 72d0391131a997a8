package com.jp.protection.pub;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.LicensingWizardPro;

import java.awt.Component;

/**
 * Creates the library's protection dialogs.
 */
public class ProtectionFactory {

	/**
	 * @param reader the reader the wizard delivers licences to, or null to set it later.
	 * @return a licensing wizard for the product.
	 */
	public static LicensingWizard createLicensingWizard(LicenseReader reader, Component owner, ProductInfo productInfo) {
		// Always a LicensingWizardPro, handed back as a LicensingWizard.
		LicensingWizard wizard = new LicensingWizardPro(owner);
		wizard.setProductInfo(productInfo);
		// With a null reader the wizard's reader is left untouched.
		if (reader != null) {
			wizard.setLicenseReader(reader);
		}
		return wizard;
	}
}
