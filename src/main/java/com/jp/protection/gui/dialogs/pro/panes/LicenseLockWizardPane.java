/*
 * Wizard page that asks how to react to a license lock: retry or wait. The bits of fOptions decide
 * which of the two radio buttons are shown, and they are applied again whenever the options or the
 * owning dialog change. Each click records the choice in fSelectedOption and refreshes the dialog.
 * The next page, and whether Finish is allowed, depend on whether the wizard already knows the
 * licensing server address or the OPTION_CHOOSE_LS bit is clear.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LicenseLockWizardPane
  extends WizardPane
  implements ActionListener
{
  private static final String[] str;
  
  // decodes the obfuscated string constants
  private static char[] decodeChars(String strS) {
    char[] chars = strS.toCharArray();
    // The break makes this act as an if: only a one-character array is XORed with 'Y'.
    char[] ac = chars; while (ac.length == 1) {
      ac[0] = (char)(ac[0] ^ 'Y'); break;
    } 
    return chars;
  }
  private static String decodeString(char[] ac) {
    char[] chars = ac;
    for (int j = 0, l = chars.length; j < l; j++) {
      char c = chars[j];
      int k;
      // The key repeats every five characters, e.g. index 6 gives 6 % 5 = 1 and key 108.
      switch (j % 5) {
        case 0: k = 15; break;
        case 1: k = 108; break;
        case 2: k = 10; break;
        case 3: k = 79; break;
        default: k = 89;
      }
      chars[j] = (char)(c ^ k);
    }
    return (new String(chars)).intern();
  }
  
  static ResourceBundle res;
  WizardPaneHeader pnlWizardHeader = null;
  
  JRadioButton rbtnTryAgain = null;
  
  JRadioButton rbtnWait = null;
  
  ButtonGroup fButtonGroup = new ButtonGroup();
  JPanel pnlFill = new JPanel();
  
  public static final String NAME;
  
  
  public LicenseLockWizardPane() {
    super();
    pnlWizardHeader = new WizardPaneHeader();
    rbtnTryAgain = new JRadioButton();
    rbtnWait = new JRadioButton();
    setName(NAME);
    // An exception from building the layout is printed and swallowed, so the pane is still
    // constructed, but the client property is then not set.
    try {
      jbInit();
      putClientProperty(str[7],str[6]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    setLayout(new GridBagLayout());
    pnlWizardHeader.setDescriptionText(res.getString(str[5]));
    pnlWizardHeader.setNameText(res.getString(str[2]));
    // Retry starts selected, which matches the default value of fSelectedOption.
    rbtnTryAgain.setSelected(true);
    rbtnTryAgain.setText(res.getString(str[3]));
    rbtnTryAgain.addActionListener(this);
    rbtnWait.setText(res.getString(str[4]));
    rbtnWait.addActionListener(this);
    
    // The layout is a single column. The header in row 0 stretches horizontally, the buttons sit
    // at the line start of rows 1 and 2, and pnlFill in row 3 takes all vertical weight so the
    // content stays at the top.
    add(pnlWizardHeader, 
      new GridBagConstraints(0, 0, 1, 1, 1, 0
        ,GridBagConstraints.CENTER
        ,GridBagConstraints.HORIZONTAL
        ,new Insets(0, 0, 0, 0)
        ,0,0
      )
    );
    
    add( rbtnTryAgain, new GridBagConstraints(0, 1, 1, 1, 0, 0
        ,GridBagConstraints.LINE_START
        ,GridBagConstraints.NONE
        ,new Insets(15, 5, 0, 0)
        ,0,0
      )
    );
    add( rbtnWait, new GridBagConstraints(0, 2, 1, 1, 0, 0
        ,GridBagConstraints.LINE_START
        ,GridBagConstraints.NONE
        ,new Insets(0, 5, 0, 0)
        ,0,0
      )
    );
    fButtonGroup.add(rbtnTryAgain);
    fButtonGroup.add(rbtnWait);
    add(pnlFill, new GridBagConstraints(0, 3, 
        1, 1, 0, 1
        ,GridBagConstraints.CENTER
        ,GridBagConstraints.VERTICAL
        ,new Insets(0, 0, 0, 0)
        ,0,0
      )
    );
  }

  public void setWizardDialog(WizardDialog dialog) {
    // The options are applied again once a dialog is attached.
    super.setWizardDialog(dialog);
    updateOptions();
  }

  public boolean canNext() {
    // If the options set neither button bit, both buttons are hidden and Next stays disabled.
    return rbtnTryAgain.isVisible() || rbtnWait.isVisible();
  }

  protected boolean isLicensingServerAddressKnown() {
    return ((LicenseLockWizard)fWizardDialog).isLicensingServerAddressKnown();
  }

  public String next() {
    // This is the same condition canFinish tests: str[1] is returned when the server address is
    // known or choosing a server is not enabled, and str[0] otherwise.
    if(isLicensingServerAddressKnown() || !(BitTools.checkBit(fOptions,LicenseLockWizard.OPTION_CHOOSE_LS))) 
      return str[1];
    
    return str[0];
  }

  public boolean canFinish() {
    return isLicensingServerAddressKnown() || !(BitTools.checkBit(fOptions,LicenseLockWizard.OPTION_CHOOSE_LS)) ;
  }

  public int finish() {
    return 1;
  }
  
  public void actionPerformed(ActionEvent e) {
    // Retry takes precedence. Wait is recorded only if it is selected, and update() runs on both
    // paths.
    if( rbtnTryAgain.isSelected()) {
      fSelectedOption = WIZPANELICLOCK_RETRY;
      getWizardDialog().update();
      return;
    }
    if( rbtnWait.isSelected()) {
      fSelectedOption = WIZPANELICLOCK_WAIT;
    }
    getWizardDialog().update();
  }
  
  public int getOptions() {
    return fOptions;
  }

  public void setOptions(int options) {
    // Equal values are skipped, which avoids redundant visibility and selection changes.
    if (fOptions != options) {
      fOptions = options;
      updateOptions();
    }
  }
   
  protected void updateOptions() {
   // The buttons follow bits 0x01 and 0x02; e.g. options 0x02 hides Retry, shows Wait and selects
   // it. setSelected fires no action event, so fSelectedOption keeps its previous value until the
   // user clicks.
   rbtnTryAgain.setVisible(
     BitTools.checkBit(fOptions,WIZPANELICLOCK_RETRY)
   );
   
   rbtnWait.setVisible(
     BitTools.checkBit(fOptions,WIZPANELICLOCK_WAIT)
   );
   if (rbtnTryAgain.isVisible()) {
     rbtnTryAgain.setSelected(true);
   }
   else if (rbtnWait.isVisible())  
     rbtnWait.setSelected(true);

  }
  
  public int getSelectedOption() {
    return fSelectedOption;
  }

  public String getIssueDescription() {
    // The issue texts live only in the header, so the setters overwrite the bundle texts that
    // jbInit set.
    return pnlWizardHeader.getDescriptionText();
  }

  public void setIssueDescription(String value) {
    pnlWizardHeader.setDescriptionText(value);
  }

  public String getIssueName() {
    return pnlWizardHeader.getNameText();
  }

  public void setIssueName(String value) {
    pnlWizardHeader.setNameText(value);
  }

  /**
   * This bit set is tested both for OPTION_CHOOSE_LS and for this pane's button bits.
   */
  protected int fOptions = LicenseLockWizard.DEFAULT_OPTIONS;
  protected int fSelectedOption = WIZPANELICLOCK_RETRY;
  
  static {
    str = new String[]{
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };
    NAME = decodeString(decodeChars(""));
    res = ResourceBundle.getBundle( 
      decodeString(decodeChars("")));
  }

  /**
   * These are distinct single bits, so they can be combined in fOptions and tested with
   * BitTools.checkBit.
   */
  static final int WIZPANELICLOCK_RETRY  = 0x01;
  static final int WIZPANELICLOCK_WAIT   = 0x02;
  static final int WIZPANELICLOCK_CUSTOM = 0x04;
}
