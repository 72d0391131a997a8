/*
 * Runs a Swing wizard that lets the user choose how to get a license lock from a licensing server,
 * then carries out the attempt while a progress pane shows each step. The panes for the lock
 * choice, the server address, the internet connection and messages come first. doFinish switches
 * to the progress pane, and lockLicense makes either one attempt or a repeating loop through the
 * license host's LicensingServiceSupport. The outcome is kept in fLockLicenseResult.
 * processLockLicenseResult then closes the dialog with RESULT_OK or goes back to
 * fFinishWizardPane. A license host must be set before executeModal, because that method and the
 * lock attempts dereference it directly.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.LicenseLockWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.gui.ResourceUtils;
import dev.gui.UIUtils;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.lang.BitTools;
import dev.net.NetworkResourceStatus;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicenseLockWizard extends BasicLicenseWizard{

  /**
   * Loaded once, when the class loads. Its base name is unmasked directly rather than taken from
   * the strings table, so it does not depend on that table being initialized first.
   */
  static ResourceBundle res = ResourceBundle.getBundle(unmaskString(unmaskChars("")));
  
  /**
   * Created in init and never replaced, so the getters and the option and issue delegates below
   * always reach the same pane instances.
   */
  protected LicenseLockWizardPane fLicenseLockWizardPane;
  protected InternetConnectionWizardPane fInternetConnectionWizardPane;
  protected MessageWizardPane fMessageWizardPane;
  protected LicensingServerWizardPane fLicensingServerWizardPane;
  
  protected LicenseLockProgressPane fLicenseLockProgressPane;
  
  /**
   * Assigned in the static block that follows the strings table.
   */
  protected static final Icon WIZARD_ICON;
  
  public LicenseLockWizard(Component comp) {
    super(comp);

		// By this point the instance field initializers have already run, right after super(comp).
		// The progress operations init adds are therefore non-null.
		init();
    
    JPanel dc = (JPanel)getContentPane();
    dc.putClientProperty(strings[8],strings[3]);
  }
  
  public LicenseLockWizard(){
    this(null);
  }
  
  /**
   * The preferences node is named by the product's short name, or by its full name when the short
   * name is null.
   */
  protected Preferences getPreferences(){
	  String node = getProductInfo().getShortName();
	  if (node == null)node = getProductInfo().getName();
	  return Preferences.userRoot().node(node);
  }
  
  public void setProductInfo(ProductInfo productInfo){
    super.setProductInfo(productInfo);
	  // The title and the preferences node are only updated for a non-null product; a null product
	  // leaves the previous title and preferences in place.
	  if (fProductInfo != null){
	      setTitle(fProductInfo.getShortName() + strings[15] + res.getString(strings[17]));
	      fInternetConnectionWizardPane.setPreferences(getPreferences().node(strings[16]));
	  }
  }

  public InternetConnectionWizardPane getInternetConnectionWizardPane() {
		return fInternetConnectionWizardPane;
	}

	public LicenseLockWizardPane getLicenseLockWizardPane() {
		return fLicenseLockWizardPane;
	}

	public LicenseLockProgressPane getLicenseLockProgressPane() {
		return fLicenseLockProgressPane;
	}

	/**
	 * These five operations appear in the progress pane in the order init adds them. doFinish,
	 * tryOnce and tryWait drive their visibility and status to show each stage of a lock attempt.
	 */
	protected ProgressWizardPane.Operation fInitConnectionOperation = 
    new ProgressWizardPane.Operation(res.getString(strings[9]),res.getString(strings[10]));
  protected ProgressWizardPane.Operation fConnectingOperation = 
    new ProgressWizardPane.Operation(res.getString(strings[1]),res.getString(strings[6]));
  protected ProgressWizardPane.Operation fCanLockOperation = 
    new ProgressWizardPane.Operation(res.getString(strings[0]),res.getString(strings[2]));
  protected ProgressWizardPane.Operation fAcquiringLockOperation = 
    new ProgressWizardPane.Operation(res.getString(strings[4]),res.getString(strings[7]));
  protected ProgressWizardPane.Operation fWaitingOperation = 
    new ProgressWizardPane.Operation(res.getString(strings[11]),res.getString(strings[5]));
  
  protected LicenseHostPro fLicenseHost;
  protected WizardPane fFinishWizardPane;
  
  /**
   * Values are single bits so they can be combined. DEFAULT_OPTIONS is 1 | 2 = 3. The selected
   * option is compared against one flag at a time, while OPTION_CHOOSE_LS is tested as a bit of
   * getOptions().
   */
  public static final int OPTION_TRY_AGAIN = 1;
  public static final int OPTION_WAIT = 2;
  public static final int OPTION_CHOOSE_LS = 4;
  
  public static final int DEFAULT_OPTIONS = OPTION_TRY_AGAIN | OPTION_WAIT;

  private void init(){
    setTitle(res.getString(strings[17]));
    setWizardIcon(WIZARD_ICON);

    fLicenseLockWizardPane = new LicenseLockWizardPane();
    addWizardPane(fLicenseLockWizardPane);

    // Whenever the user leaves the server pane by finishing or moving on, this subclass copies the
    // entered server address into the license host, so the next connection uses it.
    fLicensingServerWizardPane = new LicensingServerWizardPane(){
        private final String SKIP;

        {
          // Unmask the pane name with this class's own key.
          char[] chars = "".toCharArray();
          // Each char is XORed with one of five constants chosen by i % 5. This is a separate key
          // from the one unmaskString uses.
          for (int i = 0; i < chars.length; i++){
            chars[i] ^= (
                i % 5 == 0 ? 0133 : (
                i % 5 == 1 ? 0175 : (
                i % 5 == 2 ? 011 : (
                i % 5 == 3 ? 0156 : 077)
                )));
          }
          SKIP = new String(chars).intern();
        }
        
        // The address is stored only when the base finish reports 1, the value doFinish treats as
        // success.
        public int finish(){
          int r = super.finish();
          if (r == 1)
            fLicenseHost.getLicensingServiceSupport().setLicensingServerAddress(getLicensingServer());
          return r;
        }

        /**
         * Returns the next pane name.
         * @return the next pane name.
         */
        public String next() {
          String s = super.next();
          // Compared by reference, not by equals. Any returned pane name other than that exact
          // SKIP instance causes the address to be stored.
          if (s != SKIP)
            fLicenseHost.getLicensingServiceSupport().setLicensingServerAddress(getLicensingServer());
          return s;
        }
        
      };
    addWizardPane(fLicensingServerWizardPane);

    fInternetConnectionWizardPane = new InternetConnectionWizardPane();
    addWizardPane(fInternetConnectionWizardPane);

    fMessageWizardPane = new MessageWizardPane();
    addWizardPane(fMessageWizardPane);

    fLicenseLockProgressPane = new LicenseLockProgressPane();
    fLicenseLockProgressPane.addOperation(fInitConnectionOperation);
    fLicenseLockProgressPane.addOperation(fConnectingOperation);
    fLicenseLockProgressPane.addOperation(fCanLockOperation);
    fLicenseLockProgressPane.addOperation(fAcquiringLockOperation);
    fLicenseLockProgressPane.addOperation(fWaitingOperation);
    addWizardPane(fLicenseLockProgressPane);
    
    // Called last, so the orientation applies to every pane added above.
    UIUtils.applyComponentOrientation(this);
  }

  public LicenseHostPro getLicenseHost() {
    return fLicenseHost;
  }

  public void setLicenseHost(LicenseHostPro licenseHost) {
    fLicenseHost = licenseHost;
  }

  public LicenseReader getLicenseReader(){
    // Falls back to the inherited reader when no license host has been set.
    return (fLicenseHost != null) ? fLicenseHost.getLicenseReader() : super.getLicenseReader();
  }
  
  public boolean executeModal(){
    // Clears any earlier outcome, so a reopened wizard does not close at once on a stale success.
    // It also always starts on the lock pane, with the server field loaded from the host's current
    // address.
    fLockLicenseResult = false;
    setActiveWizardPane(fLicenseLockWizardPane);
    fLicensingServerWizardPane.setLicensingServer
      (fLicenseHost.getLicensingServiceSupport().getLicensingServerAddress());
    return super.executeModal();
  }

  public int getOptions(){
    return fLicenseLockWizardPane.getOptions();
  }

  public void setOptions(int options){
    fLicenseLockWizardPane.setOptions(options);
  }

  public String getIssueDescription() {
    return fLicenseLockWizardPane.getIssueDescription();
  }
  
  public void setIssueDescription(String issueDescription) {
    fLicenseLockWizardPane.setIssueDescription(issueDescription);
  }

  public String getIssueName() {
    return fLicenseLockWizardPane.getIssueName();
  }
  
  public void setIssueName(String issueName) {
    fLicenseLockWizardPane.setIssueName(issueName);
  }

  protected int doFinish(){
    boolean result;
    // Only the three input panes start a lock attempt; finishing any other pane falls through to
    // the inherited handling.
    if ((fActiveWizardPane instanceof LicenseLockWizardPane) ||
        (fActiveWizardPane instanceof InternetConnectionWizardPane)||
        (fActiveWizardPane instanceof LicensingServerWizardPane)
        ){
      result = fActiveWizardPane.finish() == 1;
      if (result){
        fFinishWizardPane = fActiveWizardPane;

        // OPTION_TRY_AGAIN hides the can-lock step because tryOnce never checks it. OPTION_WAIT
        // shows it. The waiting countdown starts hidden in both cases; tryWait shows it between
        // rounds. Any other selected value leaves visibility as it was.
        switch(fLicenseLockWizardPane.getSelectedOption()){
          case OPTION_TRY_AGAIN:{
                  fWaitingOperation.setVisible(false);
                  fCanLockOperation.setVisible(false);
                  break;
                 }
          case OPTION_WAIT:{
                  fWaitingOperation.setVisible(false);
                  fCanLockOperation.setVisible(true);
                  break;
                }
        }

        fLockLicenseResult = false;
        // Back on the progress pane returns to whichever input pane was finished.
        fLicenseLockProgressPane.setBackPaneName(fActiveWizardPane.getName());
        setActiveWizardPane(fLicenseLockProgressPane);

        // Reports 0 even on success, so the dialog stays open on the progress pane instead of
        // closing before the lock is attempted.
        result = false;
      }
    } 
    else{
      result = super.doFinish() == 1;
    }
    return result ? 1 : 0;
  }
  
  protected boolean fLockLicenseResult = false;

  /**
   * On failure the wizard returns to fFinishWizardPane. That is set in doFinish and may be
   * replaced by lockLicense. Nothing happens if it is still null.
   */
  public void processLockLicenseResult(){
    if (fLockLicenseResult){
      setModalResult(RESULT_OK);
      setVisible(false);
    }
    else{
      if (fFinishWizardPane != null) setActiveWizardPane(fFinishWizardPane);
    }
  }

  /**
   * Times in milliseconds. SLEEP_DECORATION delays each failure display. A waiting round lasts
   * SLEEP_NEXT_TRY, split into ticks of SLEEP_NEXT_TRY_PERIOD: 25000 / 1000 = 25 one-second ticks.
   */
  public static final int SLEEP_DECORATION = 700;
  public static final int SLEEP_NEXT_TRY = 25000;
  public static final int SLEEP_NEXT_TRY_PERIOD = 1000;
  
  protected void tryOnce(){
    fInitConnectionOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);

    LicensingServiceSupport sup =  fLicenseHost.getLicensingServiceSupport();
    
    fInitConnectionOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
    fConnectingOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);

    LicensingService ls = null;
    try{
      // Any previous service is released first, so every attempt opens a fresh connection.
      sup.release();
      ls = sup.getLicensingService();
    }
    catch(RuntimeException ex){
      fConnectingOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
      // The exception becomes the lock result, so the message shown at the end describes it.
      sup.setLockResult(LicensingServiceSupport.createResult(ex));
    }
    
    
    if (ls != null){
      fConnectingOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
      fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
  
      if (sup.lockLicense(false)){
        fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
        fLockLicenseResult = true;
        return;
      }
      fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
      error(sup.getLockResult());
      return;
    }
    // Reached when no service was obtained. A failing server status check may replace the stored
    // lock result before it is shown.
    checkServerStatus();
    error(sup.getLockResult());
  }

  protected void error(LicensingServiceResult result){
    error(getMessage(result));
  }    
  
  protected String getMessage(LicensingServiceResult result){
    // A generic error result is shown as two localized strings joined by a space; any other result
    // shows its own message.
    return (result.getResult() == LicensingServiceResult.RESULT_ERROR) ? 
      res.getString(strings[14]) + " " + res.getString(strings[13]): result.getMessage();
  }
  
  protected void tryWait(){
    fInitConnectionOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);

    LicensingServiceSupport sup =  fLicenseHost.getLicensingServiceSupport();
    
    fInitConnectionOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
    final String msgWaiting = res.getString(strings[12]);
    try{
  
      // Repeats until lockLicense succeeds. Each round runs three stages: connect, check with
      // canLockLicense, then lock. A failure marks the remaining stages failed and waits before
      // the next round.
      while(true){
        fConnectingOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
        LicensingService ls = null;
        try{
          sup.release();
          ls = sup.getLicensingService();
        }
        catch(RuntimeException ex){
          fConnectingOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
          sup.setLockResult(LicensingServiceSupport.createResult(ex));
        }

        boolean error = ls == null;
        
        if (!error){
          fConnectingOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
          fCanLockOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);

          LicensingServiceResult result = sup.canLockLicense();
          if (result.getResult() == LicensingServiceResult.RESULT_OK){
            fCanLockOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
            fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
      
            if (sup.lockLicense(false)){
              fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
              fLockLicenseResult = true;
              break;
            }

            // The short pause keeps the running state visible briefly before the failure text
            // replaces it.
            Thread.currentThread().sleep(SLEEP_DECORATION);

            fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
            fAcquiringLockOperation.setStatusText(getMessage(sup.getLockResult()));
          }
          else{
            Thread.currentThread().sleep(SLEEP_DECORATION);
        
            fCanLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
            fCanLockOperation.setStatusText(getMessage(result));
            fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
          }
        }
        else{
          checkServerStatus();
          
          fConnectingOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
          fConnectingOperation.setStatusText(getMessage(sup.getLockResult()));
          fCanLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
          fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
        }
        
        
        fWaitingOperation.setVisible(true);
        fWaitingOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
  
        // With the default constants, steps is 25. Tick i shows (1000 * (25 - i)) / 1000 seconds,
        // counting 25, 24, …, 1 before each one-second sleep.
        final int steps = SLEEP_NEXT_TRY / SLEEP_NEXT_TRY_PERIOD;
        for(int i = 0; i < steps; i++){
          fWaitingOperation.setStatusText
            (((SLEEP_NEXT_TRY / steps) * (steps - i) / 1000) + " " + msgWaiting); //NOI18N
          Thread.currentThread().sleep(SLEEP_NEXT_TRY / steps);
        }
        
        // All stages go back to waiting and lose their texts, so the next round starts from a
        // clean display.
        fWaitingOperation.setStatus(ProgressWizardPane.STATUS_WAITING);
        fWaitingOperation.setVisible(false);
        fConnectingOperation.setStatus(ProgressWizardPane.STATUS_WAITING);
        fConnectingOperation.setStatusText(null);
        fCanLockOperation.setStatus(ProgressWizardPane.STATUS_WAITING);
        fCanLockOperation.setStatusText(null);
        fAcquiringLockOperation.setStatus(ProgressWizardPane.STATUS_WAITING);
        fAcquiringLockOperation.setStatusText(null);
      }
    }
    catch(Exception ex){
    }
  }

  private void checkServerStatus(){
   // The check only runs when a status URL is configured. Only a status that is not OK overwrites
   // the lock result; an exception during the check goes to error instead.
   if (fLicenseHost.getLicensingServiceSupport().getServerStatusURL() != null)
     try{
       NetworkResourceStatus status = fLicenseHost.getLicensingServiceSupport().getServerStatus();
       status.refresh();
       if (!status.isOK()){
        fLicenseHost.getLicensingServiceSupport().setLockResult 
           (LicensingServiceSupport.createResult(status));
       }
     }
     catch(Exception ex){
       error(ex);
     }
  }
  
  public boolean isLicensingServerAddressKnown(){
    return fLicenseHost.getLicensingServiceSupport().isLicensingServerAddressKnown();
  }
  
  public void lockLicense(){
    switch(fLicenseLockWizardPane.getSelectedOption()){
      case OPTION_TRY_AGAIN: {
                tryOnce();
                break;
              }
      case OPTION_WAIT: {
                tryWait();
                break;
              }
    }

    // The server pane becomes the return target only when the address is unknown and
    // OPTION_CHOOSE_LS is set. With DEFAULT_OPTIONS (3) that bit is clear, so the lock pane is
    // used. With 7 and no known address, the user is sent to the server pane.
    if (isLicensingServerAddressKnown() || !BitTools.checkBit(getOptions(), OPTION_CHOOSE_LS))
      fFinishWizardPane = fLicenseLockWizardPane;
    else
      fFinishWizardPane = fLicensingServerWizardPane;
  }

  public String getProtocol() {
		return fLicensingServerWizardPane.getProtocol();
	}

	public void setProtocol(String protocol) {
		fLicensingServerWizardPane.setProtocol(protocol);
	}

	/**
	 * Filled during static initialization, before any instance exists. The constructor,
	 * setProductInfo and the operation fields can therefore index into it.
	 */
	private static final String[] strings = {
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars(""))
  };

  static {
    WIZARD_ICON = ResourceUtils.loadImageIcon
        (LicenseLockWizard.class, unmaskString(unmaskChars("")));
  }
  
    /**
     * Converts a masked string to an array of chars, unmasking a single char.
     * @param text a masked string.
     * @return the chars of the string.
     */
    private static char[] unmaskChars(String text){
        // Arrays of two or more chars are returned untouched. An empty array is returned as is. A
        // single char becomes a new one-element array XORed with one constant.
        char[] chars = text.toCharArray();
        final int length = chars.length;
        if (length >= 2){
            return chars;
        }
        char[] newValue;
        if (length == 0){
            newValue = chars;
        }else{
            newValue = new char[]{ // Initialize the array
                (char)(chars[0] ^ 070)
            };
        }
        return newValue;
    }
    /**
     * Returns unmasked string.
     * @param c masked chars array.
     * @return string object.
     */
    private static String unmaskString(char[] c){
        // The passed array is modified in place. Each char is XORed with one of five constants
        // picked by i % 5, and the result is interned.
        char[] chars = c;
        // Unmask chars array.
        int i = 0;
        for(int len = chars.length; true; i++){
            if (i >= len){
                break;
            }
            char[] newValue = chars;
            int a = i;
            newValue[a] = (char)((int)newValue[a] ^ (int)(
                i % 5 == 0 ? 016 : (
                i % 5 == 1 ? 074 : (
                i % 5 == 2 ? 0144 : (
                i % 5 == 3 ? 0110 : 070)
                ))));
        }
        // Return string object.
        return new String(chars).intern();
    }
}
