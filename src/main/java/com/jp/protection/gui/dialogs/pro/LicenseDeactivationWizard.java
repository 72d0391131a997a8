/*
 * Deactivates a licence host's licence through four panes: a first pane, an offline pane, a
 * progress pane and a message pane. The first pane's next step is chosen each time the wizard is
 * shown. The progress pane tracks two operations: the inherited init operation and the
 * deactivation. deactivateOnline stores its outcome in fDeactivateResult, and
 * processDeactivationResult then reads it to close the wizard or show the answer, so the two must
 * run in that order.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseDeactivationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.OfflineDeactivationWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;

import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;

import java.awt.Component;

/**
 * Deactivates the licence of a licence host, so that it can be activated on another machine:
 * the host deactivates it and gives a deactivation key, which the licensing web service is told
 * of online, or which the user sends offline.
 */
public class LicenseDeactivationWizard extends BasicLicenseWizard {

  /**
   * The host whose licence is deactivated; once set, it also supplies the reader whose licence
   * bytes are sent to the service.
   */
  protected LicenseHostPro fLicenseHost;
  /**
   * Null until the host has deactivated the licence; a key set beforehand makes deactivateOnline
   * skip the host's own deactivation.
   */
  protected String fDeactivationKey;
  protected String fLogin;
  protected String fPassword;
  /**
   * Null before any online attempt and again from the start of each attempt until it ends.
   */
  protected LicensingFacadeResult fDeactivateResult;
  protected LicenseDeactivationWizardPane fLicenseDeactivationWizardPane;
  protected OfflineDeactivationWizardPane fOfflineDeactivationWizardPane;
  protected LicenseDeactivationProgressPane fLicenseDeactivationProgressPane;
  protected MessageWizardPane fMessageWizardPane;
  /**
   * Second operation on the progress pane, after the inherited init operation; deactivateOnline
   * sets its status to succeeded or failed.
   */
  protected ProgressWizardPane.Operation fDeactivateOperation = new ProgressWizardPane.Operation(
      "Deactivating the licence", "The licensing web service is told that the licence is deactivated.");

  /**
   * Panes are added in the order first pane, offline pane, progress pane, message pane; the
   * progress pane lists the init operation before the deactivation.
   */
  public LicenseDeactivationWizard(Component owner) {
    super(owner);
    setTitle("Licence deactivation");
    fLicenseDeactivationWizardPane = new LicenseDeactivationWizardPane();
    addWizardPane(fLicenseDeactivationWizardPane);
    fOfflineDeactivationWizardPane = new OfflineDeactivationWizardPane();
    addWizardPane(fOfflineDeactivationWizardPane);
    fLicenseDeactivationProgressPane = new LicenseDeactivationProgressPane();
    fLicenseDeactivationProgressPane.addOperation(fInitOperation);
    fLicenseDeactivationProgressPane.addOperation(fDeactivateOperation);
    addWizardPane(fLicenseDeactivationProgressPane);
    fMessageWizardPane = new MessageWizardPane();
    addWizardPane(fMessageWizardPane);
  }

  public LicenseDeactivationWizard() {
    this(null);
  }

  public LicenseHostPro getLicenseHost() {
    return fLicenseHost;
  }

  public void setLicenseHost(LicenseHostPro licenseHost) {
    fLicenseHost = licenseHost;
  }

  public LicenseReader getLicenseReader() {
    // The host's reader wins over the inherited one, so the licence bytes come from the host being
    // deactivated.
    return fLicenseHost != null ? fLicenseHost.getLicenseReader() : super.getLicenseReader();
  }

  public void setProductInfo(ProductInfo productInfo) {
    super.setProductInfo(productInfo);
    fOfflineDeactivationWizardPane.setProductInfo(productInfo);
  }

  public String getDeactivationKey() {
    return fDeactivationKey;
  }

  public void setDeactivationKey(String deactivationKey) {
    fDeactivationKey = deactivationKey;
  }

  public void setLogin(String login) {
    fLogin = login;
  }

  public void setPassword(String password) {
    fPassword = password;
  }

  public OfflineDeactivationWizardPane getOfflineDeactivationWizardPane() {
    return fOfflineDeactivationWizardPane;
  }

  public MessageWizardPane getMessageWizardPane() {
    return fMessageWizardPane;
  }

  /**
   * Shows the first pane; after it, the deactivation goes online when a licensing web service is
   * registered, offline otherwise.
   */
  public boolean executeModal() {
    // Decided on every call, so a licensing web service registered after construction still routes
    // the first pane to the online progress pane.
    fLicenseDeactivationWizardPane.setNextPaneName(LicensingFacadeProvider.hasProviders()
        ? fLicenseDeactivationProgressPane.getName() : fOfflineDeactivationWizardPane.getName());
    setActiveWizardPane(fLicenseDeactivationWizardPane);
    return super.executeModal();
  }

  /**
   * Deactivates the licence on the host, unless that was done, and tells the licensing web
   * service with the deactivation key.
   */
  public void deactivateOnline() {
    // Cleared first so that a failure part-way never leaves the previous attempt's answer for
    // processDeactivationResult to read.
    fDeactivateResult = null;
    try {
      // The host deactivates at most once per key: a retry after a failed service call reuses the
      // key it already gave.
      if (fDeactivationKey == null)
        fDeactivationKey = fLicenseHost.deactivateLicense();
      LicensingFacadeResult result = getLicensingFacade().deactivateLicense(getLicenseReader().getLicenseBytes(), fDeactivationKey,
          fLogin, fPassword, null);
      // A result code of 1 counts as success; any other code marks the operation failed, though
      // the answer is still stored for the message pane.
      fDeactivateOperation.setStatus(result.getResult() == 1 ? ProgressWizardPane.STATUS_SUCCEEDED : ProgressWizardPane.STATUS_FAILED);
      fDeactivateResult = result;
    } catch (Throwable t) {
      fDeactivateOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
      error(t);
      // Any throwable becomes a result with code 0 and the throwable's message, or its toString
      // when the message is null, so processDeactivationResult always shows the message pane after
      // a failure.
      fDeactivateResult = new LicensingFacadeResult(0, null, t.getMessage() != null ? t.getMessage() : t.toString(), 1);
    }
  }

  /**
   * Closes the wizard when the service took the deactivation, or shows its answer.
   */
  public void processDeactivationResult() {
    // With result 1 the wizard ends with RESULT_OK; a non-null failure shows its answer, and a
    // null result leaves the wizard as it is.
    if (fDeactivateResult != null && fDeactivateResult.getResult() == 1) {
      setModalResult(RESULT_OK);
      setVisible(false);
    } else if (fDeactivateResult != null) {
      initMessagePane(fMessageWizardPane, fDeactivateResult);
      setActiveWizardPane(fMessageWizardPane);
    }
  }
}
