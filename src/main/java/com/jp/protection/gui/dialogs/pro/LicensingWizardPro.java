package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.pro.panes.CustomerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.HeadlessLicenseReaderIssueResolver;
import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicenseInfo;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.gui.wizard.MessageWizardPane;
import dev.lang.BitTools;

import java.awt.Component;

/**
 * The licensing wizard with the ways of getting a licence that need a server: by serial number
 * and as an evaluation from the licensing web service, and from the licensing server of the
 * licence host. Each request ends with the server's answer shown to the user; a delivered
 * licence is saved.
 */
public class LicensingWizardPro extends LicensingWizard {

  /** Flag that some callers read in their branches. */
  public static boolean z;

  protected String fLogin;
  protected String fPassword;
  protected LicenseHostPro fLicenseHost;
  protected CustomerWizardPane fSerialNumberWizardPane;
  protected CustomerWizardPane fEvaluationWizardPane;
  protected LicensingServerWizardPane fLicensingServerWizardPane;
  protected MessageWizardPane fMessageWizardPane;

  public LicensingWizardPro(Component owner) {
    super(owner);
    // true shows the serial number field; the evaluation pane below passes false.
    fSerialNumberWizardPane = new CustomerWizardPane(NAME_ENTER_SERIAL_NUMBER_WIZARD_PANE, true);
    fSerialNumberWizardPane.getPaneHeader().setNameText("Serial number");
    fSerialNumberWizardPane.getPaneHeader().setDescriptionText("Enter the serial number of your licence.");
    addWizardPane(fSerialNumberWizardPane);
    fEvaluationWizardPane = new CustomerWizardPane(NAME_REQUEST_EVALUATION_WIZARD_PANE, false);
    fEvaluationWizardPane.getPaneHeader().setNameText("Evaluation");
    fEvaluationWizardPane.getPaneHeader().setDescriptionText("Tell us who you are to get an evaluation licence.");
    addWizardPane(fEvaluationWizardPane);
    fLicensingServerWizardPane = new LicensingServerWizardPane();
    addWizardPane(fLicensingServerWizardPane);
    fMessageWizardPane = new MessageWizardPane();
    addWizardPane(fMessageWizardPane);
  }

  public LicensingWizardPro() {
    this(null);
  }

  public String getLogin() {
    return fLogin;
  }

  public void setLogin(String login) {
    fLogin = login;
  }

  public String getPassword() {
    return fPassword;
  }

  public void setPassword(String password) {
    fPassword = password;
  }

  public LicenseHostPro getLicenseHost() {
    return fLicenseHost;
  }

  public void setLicenseHost(LicenseHostPro licenseHost) {
    fLicenseHost = licenseHost;
  }

  public String getProtocol() {
    return fLicensingServerWizardPane.getProtocol();
  }

  public void setProtocol(String protocol) {
    fLicensingServerWizardPane.setProtocol(protocol);
  }

  public void setOptions(int options) {
    super.setOptions(options);
    // The customer form of the serial number pane is hidden only while the
    // OPTION_SKIP_CUSTOMER_INFO_S_N bit is set.
    fSerialNumberWizardPane.setCustomerVisible(!BitTools.checkBit(options, OPTION_SKIP_CUSTOMER_INFO_S_N));
  }

  public boolean isSkipCustomerInfoForSerialNumbers() {
    return BitTools.checkBit(getOptions(), OPTION_SKIP_CUSTOMER_INFO_S_N);
  }

  public void setSkipCustomerInfoForSerialNumbers(boolean skip) {
    // Goes through setOptions so that the pane's visibility follows the bit.
    setOptions(BitTools.toggleBit(getOptions(), OPTION_SKIP_CUSTOMER_INFO_S_N, skip));
  }

  public CustomerWizardPane getSerialNumberWizardPane() {
    return fSerialNumberWizardPane;
  }

  public LicensingServerWizardPane getLicensingServerWizardPane() {
    return fLicensingServerWizardPane;
  }

  /**
   * Finishing a request pane sends its request.
   */
  protected int doFinish() {
    // Only the three request panes send a request; any other pane finishes as the base wizard
    // does.
    if (fActiveWizardPane == fSerialNumberWizardPane || fActiveWizardPane == fEvaluationWizardPane
        || fActiveWizardPane == fLicensingServerWizardPane) {
      // A pane whose input is incomplete returns 0 before any server is asked.
      if (fActiveWizardPane.finish() != 1)
        return 0;
      // The active pane picks the request: the serial number pane asks the web service for its
      // licence, the evaluation pane for an evaluation, and any other pane asks the licensing
      // server.
      return processResult(fActiveWizardPane == fSerialNumberWizardPane ? requestLicenseBySerialNumber()
          : fActiveWizardPane == fEvaluationWizardPane ? requestEvaluation() : requestLicenseFromLicensingServer());
    }
    return super.doFinish();
  }

  /**
   * Asks the licensing web service for the licence of the serial number entered.
   */
  public LicensingFacadeResult requestLicenseBySerialNumber() {
    try {
      LicenseDescr descr = new LicenseDescr();
      // Null when no serial number was entered.
      descr.setLicenseNumber(fSerialNumberWizardPane.getSerialNumber());
      descr.setProduct(getProductInfo().getID());
      descr.setMajorVersion(getProductInfo().getMajorVersion());
      return getLicensingFacade().getLicense(descr, fSerialNumberWizardPane.getCustomer(), fLogin, fPassword, null);
    } catch (Throwable t) {
      return createResult(t);
    }
  }

  /**
   * Asks the licensing web service for an evaluation licence, an extended one when the wizard
   * is set to request it.
   */
  public LicensingFacadeResult requestEvaluation() {
    try {
      LicenseInfo info = new LicenseInfo();
      info.setProduct(getProductInfo().getID());
      info.setMajorVersion(getProductInfo().getMajorVersion());
      // Type 2 asks for an extended evaluation, type 1 for a plain one.
      info.setLicenseType(isRequestExtEvaluation() ? 2 : 1);
      return getLicensingFacade().getLicense(info, fEvaluationWizardPane.getCustomer(), fLogin, fPassword, null);
    } catch (Throwable t) {
      return createResult(t);
    }
  }

  /**
   * Asks the licence host's licensing server, at the address entered, for the licence.
   */
  public LicensingFacadeResult requestLicenseFromLicensingServer() {
    try {
      // Needs a licence host. The address entered is stored on the host's licensing service
      // support before the request, and it stays there afterwards.
      fLicenseHost.getLicensingServiceSupport().setLicensingServerAddress(fLicensingServerWizardPane.getLicensingServer());
      LicensingServiceResult.LicenseResult result = HeadlessLicenseReaderIssueResolver.getLicenseFromLicensingServer(getLicenseReader(), fLicenseHost, getProductInfo());
      // Wrapped as a facade result, so processResult treats both kinds of server alike.
      return new LicensingFacadeResult(result.getResult(), result.getLicenseBytes(), result.getMessage(), 1);
    } catch (Throwable t) {
      return createResult(t);
    }
  }

  /** @return an answer that tells why the server could not be asked. */
  protected LicensingFacadeResult createResult(Throwable t) {
    error(t);
    // Code 0 marks the failure; the message falls back to the throwable's text when it has none.
    return new LicensingFacadeResult(0, null, t.getMessage() != null ? t.getMessage() : t.toString(), 1);
  }

  /**
   * Saves a delivered licence, or shows the answer of the server.
   *
   * @return 1 when a licence was saved.
   */
  protected int processResult(LicensingFacadeResult result) {
    // A licence counts only with code 1, bytes delivered and a successful save. Anything else, a
    // failed save included, is shown in the message pane and gives 0.
    if (result.getResult() == 1 && result.getLicenseBytes() != null && saveLicense(result.getLicenseBytes())) {
      return 1;
    }
    initMessagePane(fMessageWizardPane, result);
    setActiveWizardPane(fMessageWizardPane);
    return 0;
  }

  public MessageWizardPane getMessageWizardPane() {
    return fMessageWizardPane;
  }
}
