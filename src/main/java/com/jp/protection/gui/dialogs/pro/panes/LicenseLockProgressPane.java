/*
 * Shows a wizard progress page while the license lock runs off the Swing event thread. start()
 * launches a worker that calls the wizard's lockLicense(), then queues processLockLicenseResult()
 * back onto the event thread. stop() halts that worker. The header texts and a client property
 * come from a resource bundle that is loaded once per class.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class LicenseLockProgressPane extends ProgressWizardPane  {
  
  private static final String[] str;
  
  // decodes the obfuscated string constants
  private static char[] decodeChars(String strS) {
    char[] chars = strS.toCharArray();
    // The break makes this loop run at most once, so it acts as an if: only a one-character array
    // is XORed with '@', and longer arrays come back unchanged.
    char[] ac = chars; while (ac.length == 1) {
      ac[0] = (char)(ac[0] ^ '@'); break;
    } 
    return chars;
  }
  private static String decodeString(char[] ac) {
    char[] chars = ac;
    for (int j = 0, l = chars.length; j < l; j++) {
      char c = chars[j];
      int k;
      // The XOR key cycles through five values by position, e.g. index 7 gives 7 % 5 = 2 and key
      // 78. The array is changed in place, and interning lets equal results share one instance.
      switch (j % 5) {
        case 0: k = 94; break;
        case 1: k = 50; break;
        case 2: k = 78; break;
        case 3: k = 53; break;
        default: k = 64;
      }
      chars[j] = (char)(c ^ k);
    }
    return (new String(chars)).intern();
  }
  
  public static final String NAME;
  
  protected Thread fThread;
  
  static {
    str = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };
    NAME = decodeString(decodeChars(""));
    res = ResourceBundle.getBundle( 
      decodeString(decodeChars("")));
  }
  static ResourceBundle res;
  {
    // This runs for each instance after the static block has loaded res. res has no initializer of
    // its own, so its later declaration does not reset it.
    setName(NAME);
    pnlWizardHeader.setDescriptionText(res.getString(str[3]));
    pnlWizardHeader.setNameText(res.getString(str[1]));
    putClientProperty(str[0],str[2]);
  }

  public boolean start() {
    super.start();
    fThread = new Thread() {
      public void run() {
        final LicenseLockWizard wizard = (LicenseLockWizard)getWizardDialog();
        try {
          wizard.lockLicense();
          
        }
        finally {
          // Because this sits in finally, the wizard handles the result even when lockLicense()
          // throws, and invokeLater keeps that handling on the event thread.
          SwingUtilities.invokeLater(
            new Runnable() {
              public void run() {
                wizard.processLockLicenseResult();
              }
            }
          );
        }
      }
    };
    fThread.start();
    return true;
  }
  
  public boolean stop() {
    boolean result = true;
    if(fThread != null) {
      fThread.stop();
      result = fThread.isInterrupted();
    }
    
    return result;
  }
  
  protected String getCancelPrompt() {
    return null;
  }
}
