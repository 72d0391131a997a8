package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import java.awt.Component;

/**
 * The resolver that a licence reader falls back on when it has no usable licence: it joins the
 * reader as a listener and shows the licensing wizard, which gets a licence.
 */
public class DefaultLicenseReaderIssueResolver extends LicenseAdapter {

  protected LicenseReader fLicenseReader;
  protected Component fOwner;
  protected ProductInfo fProductInfo;
  protected LicensingWizard fLicensingWizard;

  public DefaultLicenseReaderIssueResolver(LicenseReader reader, Component owner) {
    // false: the resolver prints no events.
    super(false);
    fLicenseReader = reader;
    fOwner = owner;
    // Joins the reader's listeners as soon as it is built, so the reader passed in must not be
    // null.
    fLicenseReader.addLicenseReaderListener(this);
  }

  public DefaultLicenseReaderIssueResolver(LicenseReader reader) {
    this(reader, null);
  }

  public ProductInfo getProductInfo() {
    return fProductInfo;
  }

  public void setProductInfo(ProductInfo productInfo) {
    fProductInfo = productInfo;
    // A wizard that already exists gets the product info now; one created later gets it in
    // getLicensingWizard.
    if (fLicensingWizard != null)
      fLicensingWizard.setProductInfo(productInfo);
  }

  /**
   * @return the licensing wizard, created on first use and set up for the reader.
   */
  public LicensingWizard getLicensingWizard() {
    if (fLicensingWizard == null) {
      fLicensingWizard = createLicensingWizard();
      // Initialised only once, with the product info set at that moment.
      fLicensingWizard.init(fLicenseReader, fProductInfo);
    }
    return fLicensingWizard;
  }

  protected LicensingWizard createLicensingWizard() {
    return new LicensingWizard(fOwner);
  }

  /**
   * Shows the licensing wizard when the reader has no licence.
   *
   * @return true when the wizard delivered a licence.
   */
  public boolean updateLicense(LicenseReader reader) {
    // The && short-circuits: the wizard is created and shown only when the reader has no licence,
    // so a reader that has one gets false.
    return reader.getLicense() == null && getLicensingWizard().executeModal();
  }
}
