package com.jp.protection.gui.dialogs;

import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.integration.ws.LicensingFacadeWS;

import dev.gui.ComponentHelpDelegate;
import dev.gui.wizard.InternetConnectionWizardPane;
import dev.gui.wizard.MessageWizardPane;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.net.NetworkResourceStatus;

import java.awt.Component;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** 
 * <p>This class contains the basic functionality for retriveing
 * licenses which the most license wizards extends</p>
 */
public class BasicLicenseWizard extends WizardDialog {
  
  /** Encoded string table, decoded once when the class is loaded. */
  private static final String[] STRINGS = {decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")),
      decrypt(toChars("")), decrypt(toChars("")),
      decrypt(toChars(""))};
  
  static ResourceBundle res = ResourceBundle.getBundle(decrypt(toChars("")));
  
  /** A message that explain that you can get license on the
   *  Internet. */
  static final MessageFormat FMT_NOTE_GET_LICENSE 
      = new MessageFormat(res.getString(STRINGS[19]));
  /** A message that explain that you can get a license on the
   *  Internet through the support page of the product. */
  static final MessageFormat FMT_NOTE_GET_LICENSE_SUPPORT 
      = new MessageFormat(res.getString(STRINGS[21]));
  
  /** The ProductInfo containing data about the product used in 
   * the text boxes to confirm the entered data. */
  protected ProductInfo fProductInfo;
  
  /**
   * Creates a new instance of <code>LicenseWizard</code>.
   */
  protected BasicLicenseWizard() {
    super();
    btnHelp.setVisible(false);
  }
  /**
   * Creates a new instance of <code>LicenseWizard</code> with the 
   * specified owner.
   * @param prComponent  the component with which this dialog 
   *    belongs to
   */
  protected BasicLicenseWizard(Component prComponent) {
    super(JOptionPane.getFrameForComponent(prComponent));
    btnHelp.setVisible(false);
  }
  
  /**
   * Initializes a message wizard pane for showing the message of
   *  the given result.
   */
  protected void initMessagePane(MessageWizardPane prPane,
                                 LicensingFacadeResult prAfterUpdate) {
    prPane.setMessageIcon(UIManager.getIcon(STRINGS[15]));
    prPane.setHeaderName(res.getString(STRINGS[13]));
    prPane.setHeaderDescription(res.getString(STRINGS[14]));
    prPane.setMessage(composeMessage(prAfterUpdate));
    prPane.setNeedConfirmation(true);
    prPane.setConfirmation(res.getString(STRINGS[18]));
    prPane.setBackConfirmation(res.getString(STRINGS[17]));
    prPane.setBackPaneName(fActiveWizardPane.getName());
    prPane.setNextPaneName(STRINGS[16]);
  }
  
  /** Constructs an HTML message from the result and, for delivery
   *  type 2, explains to the user how to obtain the license through
   *  the Internet. */
  protected String composeMessage(LicensingFacadeResult prResult) {
    String message = STRINGS[7] + prResult.getMessage();
    if (prResult.getDeliveryType() == 2) {
      String site = getProductInfo().getSiteURLDomain();
      if (site == null) {
        site = res.getString(STRINGS[5]);
      }
      message += STRINGS[6] 
          + FMT_NOTE_GET_LICENSE.format(new Object[] { site });
      
      ProductInfo.ProductInfoLink link
          = getProductInfo().getProductInfoLink(STRINGS[8]);
      if (link != null) {
        String url = link.getURL();
        if (url.toLowerCase().indexOf(STRINGS[10]) == -1) {
          url += STRINGS[10];
        } else {
          url += STRINGS[12];
        }
        message += STRINGS[6] 
            + FMT_NOTE_GET_LICENSE_SUPPORT.format(new Object[] { 
              url,
              getProductInfo().getShortName(),
              link.getText()
            });
      }
    }
    message += res.getString(STRINGS[9]);
    message += STRINGS[11];
    return message;
  }
  
  
  
  /** Returns the product information used to display information
   *  in the dialogs. */
  public ProductInfo getProductInfo() {
    return fProductInfo;
  }
  
  /**
   * Sets the product information used to display information in the
   * dialogs.
   */
  public void setProductInfo(ProductInfo prProductInfo) {
    if (fProductInfo != null) {
      for (int i = 0; i < getWizardPaneCount(); i++)
        fProductInfo.removePropertyChangeListener(getWizardPane(i));
    }
    fProductInfo = prProductInfo;
    if (fProductInfo != null) {
      for (int i = 0; i < getWizardPaneCount(); i++)
        fProductInfo.addPropertyChangeListener(getWizardPane(i));
    }
  }
  
  /**
   * Adds a specified wizard pane to the end of the wizard pane list.
   */
  public void addWizardPane(WizardPane prPane) {
    super.addWizardPane(prPane);
    if (fProductInfo != null) {
      fProductInfo.addPropertyChangeListener(prPane);
    }
  }
  
  /**
   * Removes a specified wizard pane from the wizard pane list.
   */
  public void removeWizardPane(WizardPane prPane) {
    if (fProductInfo != null) {
      fProductInfo.removePropertyChangeListener(prPane);
    }
    super.removeWizardPane(prPane);
  }
  
  //---------- LicenseReader ----------
  
  /** A license reader that provide our applications with a way 
   *  to read and write licenses. */
  protected LicenseReader fLicenseReader;
  /** Get the license reader which this wizard
   *  will use to get information about the license.
   *  @see #setLicenseReader */
  public LicenseReader getLicenseReader() {
    return fLicenseReader;
  }
  /** Set the license reader which this wizard
   *  will use to get information about the license.
   *  @see #getLicenseReader */
  public void setLicenseReader(LicenseReader pvValue) {
    fLicenseReader = pvValue;
  }
  
  //---------- Save license operation ----------
  
  /** The operation that initializes the server connection and
   *  displays status information about this process. */
  protected ProgressWizardPane.Operation fInitOperation
      = new ProgressWizardPane.Operation(
            res.getString(STRINGS[2]),
            res.getString(STRINGS[1])
      );
  
  /** The operation that tries to save the returned license to
   *  it's destination. */
  protected ProgressWizardPane.Operation fSaveLicenseOperation 
      = new ProgressWizardPane.Operation(
            res.getString(STRINGS[3]),
            res.getString(STRINGS[0])
      );

  /** A message for the error message that we're unable to write
   *  to the license. */
  protected static final MessageFormat FMT_UNABLE_WRITE_LICENSE
      = new MessageFormat(res.getString(STRINGS[20]));
  
  /**
   * Gets the licensing facade from the configured provider and
   * reports the progress through the init operation.
   */
  protected LicensingFacade getLicensingFacade()
      throws Throwable {
    fInitOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
    try {
      LicensingFacade lf =
          LicensingFacadeProvider.getInstance(getLicensingFacadeProviderName())
          .getLicensingFacade();
      fInitOperation.setStatus(ProgressWizardPane.STATUS_SUCCEEDED);
      return lf;
    } catch (Throwable t) {
      fInitOperation.setStatus(ProgressWizardPane.STATUS_FAILED);
      throw t;
    }
  }
  
  /**
   * Just print the stack trace, specialized classes should do
   * more in here. For example display a message showing what was
   * the error.
   */
  protected void error(Throwable prT) {
    if (Thread.currentThread().isInterrupted())
      return;
    prT.printStackTrace();
  }
  
  /**
   * Passes the error message on unless the current thread was
   * interrupted.
   * @chapter Overridden
   */
  protected void error(String prMessage) {
    if (Thread.currentThread().isInterrupted())
      return;
    super.error(prMessage);
  }
  
  /** 
   *  Tries to save the license and return a boolean indicating
   *  if the operation was successful or not (true if succeeded).
   *  This method will ask the users if they want to try again
   *  when it fails. */
  protected boolean saveLicense(byte[] prEnv) {
    if (Thread.currentThread().isInterrupted())
      return false;
    if (prEnv == null)
      return false;
    
    boolean success = false;
    fSaveLicenseOperation.setStatus(ProgressWizardPane.STATUS_RUNNING);
    do {
      try {
        // Save the license to where it belongs
        OutputStream os = getLicenseReader().getLicenseOutputStream();
        try {
          os.write(prEnv);
        } finally {
          os.close();
        }
        success = true;
      } catch (Exception ex) {
        ex.printStackTrace();
        int doAgain = prompt(this, FMT_UNABLE_WRITE_LICENSE.format(new Object[] { ex.getMessage() }));
        if (doAgain == JOptionPane.YES_OPTION) {
          continue;
        }
      }
      break;
    } while (true);
    fSaveLicenseOperation.setStatus(success ? ProgressWizardPane.STATUS_SUCCEEDED : ProgressWizardPane.STATUS_FAILED);
    
    return success;
  }
  
  /** A string for looking up the <code>LicensingFacadeProvider</code>. */
  protected String fLicensingFacadeProviderName;
  /**
   * Gets the string for looking up the <code>LicensingFacadeProvider</code>.
   */
  public String getLicensingFacadeProviderName() {
    return fLicensingFacadeProviderName;
  }
  /**
   * Sets the string for looking up the <code>LicensingFacadeProvider</code>.
   */
  public void setLicensingFacadeProviderName(String prLicensingFacadeProviderName) {
    fLicensingFacadeProviderName = prLicensingFacadeProviderName;
  }
  
  /**
   * Sets the delegate that implements the online help for this
   * component. The help button is shown if it is enabled.
   * @chapter Overridden
   */
  public void setComponentHelpDelegate(ComponentHelpDelegate prChd) {
    super.setComponentHelpDelegate(prChd);
    btnHelp.setVisible(btnHelp.isEnabled());
  }
  
  
  /** Override this method to return a context that will be used to
   * substitute values for macros. This implementation returns an
   * empty map. */
  public Map getMacroContext() {
    return new HashMap();
  }
  
  
  /** Creates the <code>InternetConnectionWizardPane</code> that this
   *  wizard used to connect through the Internet. Override this method
   *  to use your own implementation. */
  protected InternetConnectionWizardPane createInternetConnectionWizardPane() {
    return new InternetConnectionWizardPane() {
      public void activate(String prNextPaneName) {
        setUseHTTPS(BasicLicenseWizard.this.isLicensingFacadeUseHTTPS());
        super.activate(prNextPaneName);
      }
    };
  }
  
  /** Used to know if the connection should be initiated using 
   *  HTTP or HTTPS protocol. HTTPS is only used when the provider
   *  is a <code>LicensingFacadeWS.Provider</code> configured for it. */
  protected boolean isLicensingFacadeUseHTTPS() {
    boolean result = false;
    LicensingFacadeProvider provider
        = LicensingFacadeProvider.getInstance(getLicensingFacadeProviderName());
    if (provider instanceof LicensingFacadeWS.Provider) {
      result = ((LicensingFacadeWS.Provider)provider).isHTTPS();
    }
    return result;
  }

  // ---------- Server Status Functionality ----------
  
  protected NetworkResourceStatus fServerStatus = new NetworkResourceStatus();
  public URL getServerStatusURL() {
    return fServerStatus.getURL();
  }
  public void setServerStatusURL(URL prValue) {
    fServerStatus.setURL(prValue);
  }
  protected static void updateForServerStatus(MessageWizardPane prPane, NetworkResourceStatus prStatus) {
    prPane.setHeaderName(res.getString(STRINGS[4]));
    prPane.setHeaderDescription(makeHTML(prStatus.getMessage()));
    prPane.setMessage(makeHTML(prStatus.getLongMessage()));
  }
  protected static String makeHTML(String prString) {
    String s = prString;
    if (s == null)
      s = "";
    if (!s.toLowerCase().startsWith(STRINGS[7]))
      s = STRINGS[7] + s + STRINGS[11];
    return s;
  }
  protected static boolean checkServerStatus(NetworkResourceStatus prStatus) {
    boolean result = true;
    try {
      if (prStatus.getURL() != null) {
        prStatus.refresh();
        result = prStatus.isOK();
      }
    } catch (Exception ex) {
      // ignore, the server is assumed to be available
    }
    return result;
  }
  public static boolean flag;
  
  /** First decoding step: a single character is XORed with 0x52. */
  private static char[] toChars(String prString) {
    char[] chars = prString.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x52;
    }
    return chars;
  }
  
  /** Second decoding step: every character is XORed with a
   *  repeating five-value key. */
  private static String decrypt(char[] prChars) {
    for (int i = 0; i < prChars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 23;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 82;
          break;
      }
      prChars[i] = (char) (prChars[i] ^ key);
    }
    return new String(prChars).intern();
  }
}
