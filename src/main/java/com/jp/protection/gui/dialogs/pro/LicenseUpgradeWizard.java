package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.Component;

/**
 * Shown when the licence does not cover this version of the product: it offers the ways of the
 * licensing wizard to get a licence for this version.
 */
public class LicenseUpgradeWizard extends LicensingWizardPro {

  public LicenseUpgradeWizard(Component owner) {
    super(owner);
    setIssueName("Upgrade needed");
    setIssueDescription("The licence does not cover this version of the product. Get a licence for this version.");
  }

  /**
   * The wizard delivers the licence to the host's reader.
   */
  public void setLicenseHost(LicenseHostPro licenseHost) {
    super.setLicenseHost(licenseHost);
    // licenseHost must not be null here. A delivered licence goes to the host's own reader, the
    // one the host reads when it checks.
    setLicenseReader(licenseHost.getLicenseReader());
  }
}
