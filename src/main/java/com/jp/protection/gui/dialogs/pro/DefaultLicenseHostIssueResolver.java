/*
 * Handles license problems reported by a license host by showing the matching wizard. Expired and
 * invalid licenses open the licensing wizard; activation lock violations and missing activations
 * open the activation wizard; unlocked licenses open the license lock wizard; a license that
 * cannot be upgraded opens the upgrade wizard. Each wizard is created lazily on first use and
 * cached, and is seeded from the product info, license reader, host and credentials held here.
 * Later credential changes are pushed to wizards already built, but the licensing, lock and
 * upgrade wizards receive the product info only when they are created, so it should be set first.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostIssueResolver;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import dev.lang.BitTools;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * The default implementation of the LicenseHost's issues resolver.
 */
public class DefaultLicenseHostIssueResolver implements LicenseHostIssueResolver {
  /**
   * Cast to LicenseHostPro whenever the licensing, lock or upgrade wizard is built, so a host of
   * any other type causes a ClassCastException at that point.
   */
  protected LicenseHost fLicenseHost;
  protected LicensingWizardPro fLicensingWizard;
  protected LicenseLockWizard fLicenseLockWizard;
  protected String fLogin;
  protected String fPassword;
  protected LicenseActivationWizard fLicenseActivationWizard;
  protected Component fOwner;
  public DefaultLicenseHostIssueResolver(LicenseHost host,Component owner) {
    fOwner = owner;
    fLicenseHost = host;
  }
  /**
   * The protocol is set again on every call, not only at creation, so a provider that becomes
   * available after the wizard was built is still picked up; when there are no providers, the
   * previous protocol is kept.
   */
  public LicensingWizardPro getLicensingWizard(){
    if (fLicensingWizard == null) {
      fLicensingWizard = createLicensingWizard();
      fLicensingWizard.setProductInfo(fProductInfo);
      fLicensingWizard.setLicenseReader(fLicenseHost.getLicenseReader());
      fLicensingWizard.setLogin(getLogin());
      fLicensingWizard.setPassword(getPassword());
      fLicensingWizard.setLicenseHost((LicenseHostPro)fLicenseHost);
    }
    if(LicensingServiceProviderFactory.getInstance().hasProviders()){
      fLicensingWizard.setProtocol(LicensingServiceProviderFactory.getInstance().getProviderProtocol());
    }
    return fLicensingWizard;
  }
  
  /**
   * Overridable factory hook; getLicensingWizard configures whatever this method returns.
   */
  protected LicensingWizardPro createLicensingWizard(){
    return new LicensingWizardPro(fOwner);
  }

  /**
   * Unlike getLicensingWizard, this sets the protocol only once, at creation, and does not first
   * check hasProviders.
   */
  public LicenseLockWizard getLicenseLockWizard(){
    if(fLicenseLockWizard == null){
      fLicenseLockWizard = createLicenseLockWizard();
      fLicenseLockWizard.setProductInfo(fProductInfo);
      fLicenseLockWizard.setLicenseReader(fLicenseHost.getLicenseReader());
      fLicenseLockWizard.setLicenseHost((LicenseHostPro)fLicenseHost);
      fLicenseLockWizard.setProtocol(LicensingServiceProviderFactory.getInstance().getProviderProtocol());
    }
    return fLicenseLockWizard;
  }
  protected LicenseLockWizard createLicenseLockWizard(){
    return new LicenseLockWizard(fOwner);
  }

  protected ProductInfo fProductInfo;
  public ProductInfo getProductInfo() {
    return fProductInfo;
  }
  /**
   * Only the activation wizard is updated here; the licensing, lock and upgrade wizards keep the
   * product info they were created with.
   */
  public void setProductInfo(ProductInfo productInfo) {
    fProductInfo = productInfo;
    if (fLicenseActivationWizard != null)
      fLicenseActivationWizard.setProductInfo(fProductInfo);
  }
  
  /**
   * Unlike the other wizards, this one is built directly rather than through an overridable
   * factory, and it gets no host here; the resolve methods set the host on each call.
   */
  public LicenseActivationWizard getLicenseActivationWizard(){
    if(fLicenseActivationWizard == null){
      fLicenseActivationWizard = new LicenseActivationWizard(fOwner);
      fLicenseActivationWizard.setProductInfo(fProductInfo);
      fLicenseActivationWizard.setLogin(getLogin());
      fLicenseActivationWizard.setPassword(getPassword());
    }
    return fLicenseActivationWizard;
  }
  
  public String getLogin() {
    return fLogin;
  }
  /**
   * Pushes the login to the activation and licensing wizards if they already exist; the lock and
   * upgrade wizards never receive credentials from this class.
   */
  public void setLogin(String login) {
    fLogin = login;
    if (fLicenseActivationWizard != null)
      fLicenseActivationWizard.setLogin(fLogin);
    if(fLicensingWizard != null){
      fLicensingWizard.setLogin(fLogin);
    }
  }
  public String getPassword() {
    return fPassword;
  }
  public void setPassword(String password) {
    fPassword = password;
    if (fLicenseActivationWizard != null)
      fLicenseActivationWizard.setPassword(fPassword);
    if(fLicensingWizard != null){
      fLicensingWizard.setPassword(fPassword);
    }
  }
  /**
   * These option, provider name and logo accessors create their wizard if it does not exist yet.
   */
  public int getLicensingWizardOptions(){
    return getLicensingWizard().getOptions();
  }
  public void setLicensingWizardOptions(int options){
    getLicensingWizard().setOptions(options);
  }
  public String getLicensingFacadeProviderName(){
    return getLicensingWizard().getLicensingFacadeProviderName();
  }
  public void setLicensingFacadeProviderName(String facadeProviderName){
    getLicensingWizard().setLicensingFacadeProviderName(facadeProviderName);
  }
  
  public void setLicensingWizardLogo(Icon logo){
    getLicensingWizard().setWizardIcon(logo);
  }
  
  public int getActivationWizardOptions(){
    return getLicenseActivationWizard().getOptions();
  }
  public void setActivationWizardOptions(int options){
    getLicenseActivationWizard().setOptions(options);
  }
  public void setLicenseLockWizardOptions(int options){
    getLicenseLockWizard().setOptions(options);
  }
  public int getLicenseLockWizardOptions(){
    return getLicenseLockWizard().getOptions();
  }
  public String getActivationFacadeProviderName(){
    return getLicenseActivationWizard().getLicensingFacadeProviderName();
  }
  public void setActivationFacadeProviderName(String facadeProviderName){
    getLicenseActivationWizard().setLicensingFacadeProviderName(facadeProviderName);
  }
  public void setActivationWizardLogo(Icon logo){
    getLicenseActivationWizard().setWizardIcon(logo);
  }
  public void setLicenseLockWizardLogo(Icon logo){
    getLicenseLockWizard().setWizardIcon(logo);
  }

  /**
   * Shows the licensing wizard, with extended evaluation requests enabled,
   * when the license has expired.
   */
  public boolean resolveLicenseExpired(LicenseHost host) {
    LicensingWizard wizard = getLicensingWizard();
    // Because the cached wizard is shared, both the issue name and the extended evaluation flag
    // are set on every call, so values left by an earlier resolve call do not carry over.
    wizard.setIssueName(res.getString(strings[1]));
    wizard.setRequestExtEvaluation(true);
    return wizard.executeModal();
  }

  /**
   * Shows the licensing wizard when the license is invalid.
   */
  public boolean resolveLicenseInvalid(LicenseHost host) {
    LicensingWizard wizard = getLicensingWizard();
    wizard.setIssueName(res.getString(strings[0]));
    wizard.setRequestExtEvaluation(false);
    return wizard.executeModal();
  }
  public boolean isSilentActivation() {
    return fSilentActivation;
  }
  public void setSilentActivation(boolean silent) {
    fSilentActivation = silent;
  }

  /**
   * Silent activation is off unless setSilentActivation(true) is called.
   */
  protected boolean fSilentActivation = false;

  protected LicenseUpgradeWizard fLicenseUpgradeWizard;
  /**
   * Shows the activation wizard when the license activation lock is violated
   * on this host.
   */
  public boolean resolveLicenseActivationLockViolation(LicenseHost host) {
    LicenseActivationWizard wizard = getLicenseActivationWizard();
    // The host passed in replaces any host set on the shared activation wizard by an earlier call.
    wizard.setLicenseHost((LicenseHostPro)host);
    return wizard.executeModal();
  }

  /**
   * Tries a silent activation if enabled, otherwise or on failure shows the
   * activation wizard.
   */
  public boolean resolveLicenseMissingActivation(LicenseHost host, String issue) {
    LicenseActivationWizard wizard = getLicenseActivationWizard();
    wizard.setLicenseHost((LicenseHostPro)host);
    boolean result = false;
    // The silent attempt runs only when it is enabled and checkBit(options, 4) is false. If the
    // attempt is skipped or returns false, the modal wizard is shown, so a license with that bit
    // set always goes to the dialog.
    if  ( isSilentActivation() && !BitTools.checkBit(host.getLicense().getLicenseOptions(), 4))
      result = wizard.activateLicense(false);
    if (result == false)
      result = wizard.executeModal();
    return result;
  }

  /**
   * Shows the license lock wizard when the license is not locked, provided
   * a licensing service provider is available.
   */
  public boolean resolveLicenseNotLocked(LicenseHost host) {
    // Returns false without showing any dialog when the host has no licensing service provider.
    boolean result = false;
    LicenseHostPro lh = (LicenseHostPro)host;
    if (lh.getLicensingServiceSupport().hasLicensingServiceProvider()) {
      LicenseLockWizard wizard = getLicenseLockWizard();
      wizard.setLicenseHost(lh);
      result = wizard.executeModal();
    }
    return result;
  }

  /**
   * Bundle and keys used for the issue names: strings[0] for an invalid license and strings[1] for
   * an expired one.
   */
  static ResourceBundle res;
  static {
    res = ResourceBundle.getBundle(decodeString(decodeChars("")));
  }
  private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
  };
  /**
   * Created once; later changes to the product info do not reach this wizard.
   */
  protected LicenseUpgradeWizard getLicenseUpgradeWizard(){
    if (fLicenseUpgradeWizard == null) {
      fLicenseUpgradeWizard = createLicenseUpgradeWizard();
    }
    return fLicenseUpgradeWizard;
  }
  protected LicenseUpgradeWizard createLicenseUpgradeWizard(){
    LicenseUpgradeWizard wiz = new LicenseUpgradeWizard(fOwner);
    wiz.setProductInfo(fProductInfo);
    wiz.setLicenseHost((LicenseHostPro)fLicenseHost);
    return wiz;
  }
  public boolean resolveLicenseCanNotBeUpgraded(LicenseHost host) {
    // The host argument is not used; the cached wizard works on the host given to the constructor.
    return getLicenseUpgradeWizard().executeModal();
  }
  /**
   * Changes at most the first character, and only for arrays shorter than 2, because the loop
   * breaks after one pass.
   */
  private static char[] decodeChars(String src) {
		char[] digits =  src.toCharArray();
		for (int i = 0; i < digits.length && digits.length < 2; i++) {
			digits[i] ^= 42;
			break;
		}
		return digits;
	}

	/**
	 * XORs each character with one of five constants chosen by its position modulo 5, then interns
	 * the result.
	 */
	private static String decodeString(char[] digits) {
		for (int i = 0; i < digits.length; i++) {
			digits[i] ^= ((i % 5) == 4 ? 42 : ((i % 5) == 3 ? 25 : ((i % 5) == 2 ? 7 : ((i % 5) == 1 ? 102 : 125))));
		}
		return new String(digits).intern();
	}

}
