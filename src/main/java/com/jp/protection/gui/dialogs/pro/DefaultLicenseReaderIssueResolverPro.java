/*
 * Extends the base license reader issue resolver with a pro license host, a login and password,
 * selection of the licensing service protocol, and an optional refresh of the license from a
 * licensing server. The licensing wizard is built through ProtectionFactory and cast to
 * LicensingWizardPro, so the factory must return that type or a ClassCastException follows.
 * Changes to the host and credentials are forwarded to a wizard that has already been built.
 * updateLicense does anything only when auto update is enabled and the license uses model 4 or 5.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProtectionFactory;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.integration.HeadlessLicenseReaderIssueResolver;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import java.awt.Component;

/**
 * Default implementation of license issue resolver.
 */
public class DefaultLicenseReaderIssueResolverPro extends
  DefaultLicenseReaderIssueResolver {

  public DefaultLicenseReaderIssueResolverPro(LicenseReader reader, Component owner) {
    super(reader, owner);
  }
  public DefaultLicenseReaderIssueResolverPro(LicenseReader reader) {
    super(reader);
  }
  protected com.jp.protection.pub.pro.LicenseHostPro fLicenseHost;

  public LicenseHostPro getLicenseHost() {
    return fLicenseHost;
  }
  /**
   * Passes the host on only if the wizard already exists; otherwise createLicensingWizard sets it
   * when the wizard is built.
   */
  public void setLicenseHost(LicenseHostPro licenseHost) {
    fLicenseHost = licenseHost;
    if (fLicensingWizard != null)
      ((LicensingWizardPro)fLicensingWizard).setLicenseHost(fLicenseHost);
  }
  /**
   * @see com.jp.protection.gui.dialogs.DefaultLicenseReaderIssueResolver
   */
  protected LicensingWizard createLicensingWizard() {
    // fLicenseHost may still be null here if setLicenseHost has not been called; a later
    // setLicenseHost pushes it to the wizard.
    LicensingWizardPro wiz = (LicensingWizardPro)ProtectionFactory.createLicensingWizard(null, fOwner, fProductInfo);
    wiz.setLicenseHost(fLicenseHost);
    return wiz;
  }
  public boolean isRequestEvalEnabled(){
    return getLicensingWizard().isRequestEvalEnabled();
  }
  public void setRequestEvalEnabled(boolean requestEval){
    getLicensingWizard().setRequestEvalEnabled(requestEval);
  }
  /**
   * Sets the protocol again on every call, so a provider registered later is still picked up;
   * getLicensingWizardPro and every accessor below go through this method.
   */
  public LicensingWizard getLicensingWizard() {
    LicensingWizardPro wizard =  (LicensingWizardPro)super.getLicensingWizard();
    if(LicensingServiceProviderFactory.getInstance().hasProviders()){
      wizard.setProtocol(LicensingServiceProviderFactory.getInstance().getProviderProtocol());
    }
    return wizard;
  }
  protected LicensingWizardPro getLicensingWizardPro(){
    return (LicensingWizardPro)getLicensingWizard();
  }
  public String getLicensingFacadeProviderName(){
    return getLicensingWizard().getLicensingFacadeProviderName();
  }
  public void setLicensingFacadeProviderName(String facadeProviderName){
    getLicensingWizard().setLicensingFacadeProviderName(facadeProviderName);
  }
  protected String fLogin;
  protected String fPassword;
  public String getLogin() {
    return fLogin;
  }
  /**
   * The login reaches the wizard only if the wizard already exists, so this call does not create
   * it.
   */
  public void setLogin(String login) {
    fLogin = login;
    if (fLicensingWizard != null)
      getLicensingWizardPro().setLogin(fLogin);
  }
  public String getPassword() {
    return fPassword;
  }
  public void setPassword(String password) {
    fPassword = password;
    if (fLicensingWizard != null)
      getLicensingWizardPro().setPassword(password);
  }
  /**
   * This getter and setter build the licensing wizard if it does not exist yet.
   */
  public boolean isSkipCustomerInfoForSerialNumbers() {
    return getLicensingWizardPro().isSkipCustomerInfoForSerialNumbers();
  }
  public void setSkipCustomerInfoForSerialNumbers(boolean skipCustomerInfo) {
    getLicensingWizardPro().setSkipCustomerInfoForSerialNumbers(skipCustomerInfo);
  }
  /**
   * Returns false when auto update is off, when the reader has no license, when the license model
   * is not 4 or 5, or when the server update throws. The license is checked through the reader
   * argument, while the update itself runs on the stored fLicenseReader with the stored host and
   * product info.
   */
  public boolean updateLicense(LicenseReader reader) {
    boolean result = false;
    if (isAutoUpdateLicenseFromLicensingServer()) {
      License license = reader.getLicense();
      if (license != null && (license.getUserLicensingModel() == 4 || license.getUserLicensingModel() == 5)) {
        try {
          result = HeadlessLicenseReaderIssueResolver.updateLicenseFromLicensingServer(fLicenseReader, fLicenseHost, fProductInfo);
        }
        catch(Throwable t) {
          // Any throwable is swallowed, and its stack trace is printed only when the stored reader
          // is verbose.
          if (fLicenseReader.isVerbose())
            t.printStackTrace();
        }
      }
    }
    return result;
  }
  /**
   * False by default, which makes updateLicense return false without contacting a server.
   */
  private boolean autoUpdateLicenseFromLicensingServer;
  public void setAutoUpdateLicenseFromLicensingServer(boolean autoUpdateLicenseFromLicensingServer) {
    this.autoUpdateLicenseFromLicensingServer = autoUpdateLicenseFromLicensingServer;
  }
  public boolean isAutoUpdateLicenseFromLicensingServer() {
    return autoUpdateLicenseFromLicensingServer;
  }
}
