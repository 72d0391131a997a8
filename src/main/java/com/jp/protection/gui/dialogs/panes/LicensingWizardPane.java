/*
 * Shows a wizard step where the user picks how to obtain a license: from a licensing service, by
 * serial number, from an existing file, by evaluation request, by offline request, or by restoring
 * a backup. The chosen radio button maps to an operation code and to the name of the next wizard
 * pane. An int options bitmask, together with whether licensing providers are registered, decides
 * which buttons are visible. updateOptions reapplies that whenever the options change and on every
 * activation. Restoring from backup is the one choice that finishes the wizard here; it delegates
 * to the license reader of the owning BasicLicenseWizard instead of moving on.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import dev.gui.DividerLabel;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * This panes provides options for different licensing operations (for situation
 * when license have to be obtained).
 *
 */
public class LicensingWizardPane
    extends WizardPane implements ActionListener {
 protected WizardPaneHeader pnlHeader = new WizardPaneHeader();
 protected JRadioButton rbtnGetLS = new JRadioButton();
 protected JRadioButton rbtnSpecifyFile = new JRadioButton();
 protected JRadioButton rbtnRequestOffline = new JRadioButton();
 protected JRadioButton rbtnRequestEvaluation = new JRadioButton();
 protected JRadioButton rbtnRestoreFromBackup = new JRadioButton();
 protected DividerLabel divRestoreFromBackup = new DividerLabel();
 /**
  * One group holds all six buttons, so at most one choice is selected at a time.
  */
 protected ButtonGroup fButtonGroup = new ButtonGroup();
 /**
  * Placed in the last grid row with vertical weight 1.0 so it takes up extra height and keeps the
  * buttons packed at the top.
  */
 protected JPanel pnlFill = new JPanel();
 /**
  * Used as this pane's component name in the constructor.
  */
 public final static String NAME  = decodeString(decodeChars(""));

 /** Flag to indicate no operation is selected */
 public final static int OPERATION_NONE          = 0;

 /** Flag to indicate we choosing existing license file */
 public final static int OPERATION_CHOOSE_FILE   = 1;

 /** Flag to indicate we requesting 'regular' evaluation */
 public final static int OPERATION_GET_EVAL      = 2;

 /** Flag to indicate we requesting 'extended' evaluation */
 public final static int OPERATION_GET_EXT_EVAL  = 3;

 /** Flag to indicate we requesting serial-number basded license */
 public final static int OPERATION_GET_BY_S_N    = 4;

 /** Flag to indicate we requesting license by offline request */
 public final static int OPERATION_GET_OFFLINE   = 5;

 /** Flag to indicate we requesting license from licensing service */
 public final static int OPERATION_GET_FROM_LS   = 6;

 /** Flag to indicate we requesting restoring license from backup */
 public final static int OPERATION_RESTORE_FROM_BACKUP = 7;
 //----------------------------------------------------------
 protected int           fOptions = LicensingWizard.DEFAULT_OPTIONS;


  /**
   * Return options currently aplied to this pane
   */
  public int getOptions() {
    return fOptions;
  }

  /**
   * Set options to this instance
   */
  public void setOptions(int options) {
    // The equality check skips the refresh when the mask is unchanged, so repeated calls with the
    // same value do no UI work.
    if(fOptions != options) {
      fOptions = options;
      updateOptions();
    }
  }

  /**
   * This method is called each time options are changed and need to
   * be reflected on visual components
   */
  protected void updateOptions() {

     // Serial-number and evaluation buttons are gated by the facade providers, while the service
     // button below checks the separate service provider factory.
     boolean hasProviders = LicensingFacadeProvider.hasProviders();

     // shown only when licensing service providers exist and the option is set
     rbtnGetLS.setVisible(
       LicensingServiceProviderFactory.getInstance().hasProviders() &&
       BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_GETTING_LS) );

     // Both conditions are needed: with the serial-number bit set but no facade provider
     // registered, the button stays hidden.
     rbtnEnterSerialNumber.setVisible(hasProviders && BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_S_N));
     // Offline requests depend only on their option bit and need no provider.
     rbtnRequestOffline.setVisible(BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_OFFLINE));

     // One button serves both evaluation kinds; the extended-evaluation flag decides which option
     // bit governs its visibility.
     if(fRequestExtEvaluation) {
       rbtnRequestEvaluation.setVisible(hasProviders && BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_EXT_EVAL));
       rbtnRequestEvaluation.setText(res.getString(strings[0]));
     }
     else {
       rbtnRequestEvaluation.setVisible(hasProviders && BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_EVAL));
       rbtnRequestEvaluation.setText(res.getString(strings[1]));
     }
  }
  //----------------------------------------------------------


  public LicensingWizardPane() {

    // The name is set before building the UI, so it applies even if jbInit fails.
    setName(NAME);
    
    // A failure while building the UI is only printed; the pane is still constructed, possibly
    // with some components missing.
    try {
      jbInit();
      putClientProperty(strings[15], strings[16]);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  @Override
public boolean canFinish() {
    // Finishing is offered only for restore from backup, because every other choice continues to a
    // further pane.
    return (getSelectedOperation() == OPERATION_RESTORE_FROM_BACKUP);
  }
  @Override
public int finish() {
    // Returns 1 after a successful restore and 0 otherwise, including when another operation is
    // selected; on a failed restore the error message has already been shown by restoreFromBackup.
    return (getSelectedOperation() == OPERATION_RESTORE_FROM_BACKUP) ?
        (restoreFromBackup() ? 1 : 0)
      : 0;
  }
  @Override
public boolean canNext() {
    // Exact complement of canFinish, so at any moment exactly one of next and finish is possible.
    return (getSelectedOperation() != OPERATION_RESTORE_FROM_BACKUP);
  }

  /**
   * Return constant indicating which action to be taken
   */
  public int getSelectedOperation() {
    // Stays OPERATION_NONE when no button is selected.
    int op = OPERATION_NONE;
    // do-while(false) serves as a block that break can leave once the first selected button is
    // found.
    do {

      if(rbtnSpecifyFile.isSelected()) {
        op = OPERATION_CHOOSE_FILE;
        break;
      }

      if(rbtnRequestEvaluation.isSelected()) {
        // The same button yields OPERATION_GET_EXT_EVAL or OPERATION_GET_EVAL depending on the
        // extended-evaluation flag at call time.
        op = isRequestExtEvaluation()
             ? OPERATION_GET_EXT_EVAL
             : OPERATION_GET_EVAL;
        break;
      }

      if(rbtnRequestOffline.isSelected()) {
        op = OPERATION_GET_OFFLINE;
        break;
      }

      if(rbtnEnterSerialNumber.isSelected()) {
        op = OPERATION_GET_BY_S_N;
        break;
      }

      if(rbtnGetLS.isSelected()) {
        op = OPERATION_GET_FROM_LS;
        break;
      }

      if(rbtnRestoreFromBackup.isSelected()) {
        op = OPERATION_RESTORE_FROM_BACKUP;
        break;
      }
    } while(false);

    return op;
  }

  @Override
public String next() {

    // Returns the name of the pane to show next, or null when restore from backup or nothing is
    // selected; this matches canNext returning false for restore.
    String next = null;

    do {

      if(rbtnSpecifyFile.isSelected()) {
        next = strings[11];
        break;
      }

      if(rbtnRequestEvaluation.isSelected()) {
        next = strings[13];
        break;
      }

      if(rbtnRequestOffline.isSelected()) {
        next = strings[10];
        break;
      }

      if(rbtnEnterSerialNumber.isSelected()) {
        next = strings[14];
        break;
      }

      if(rbtnGetLS.isSelected()) {
        next = strings[12];
        break;
      }

    } while(false);

    return next;
  }


  /**
   * Issue name and description are only held by the header; these accessors read and write its
   * texts.
   */
  public String getIssueDescription() {
    return pnlHeader.getDescriptionText();
  }
  public void setIssueDescription(String description) {
    pnlHeader.setDescriptionText(description);
  }

  public String getIssueName() {
    return pnlHeader.getNameText();
  }
  public void setIssueName(String issueName) {
    pnlHeader.setNameText(issueName);
  }

  public boolean isRequestEvalEnabled() {
    // Checks only the regular evaluation bit, not the extended-evaluation bit.
    return BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_EVAL);
  }
  public void setRequestEvalEnabled(boolean request) {
    // toggleBit sets or clears the bit according to the argument; setOptions then refreshes
    // visibility only if the mask actually changed.
    setOptions( BitTools.toggleBit(fOptions,LicensingWizard.OPTION_ALLOW_EVAL,request) );
  }

  public boolean isEnterSerialNumberEnabled() {
    return BitTools.checkBit(fOptions,LicensingWizard.OPTION_ALLOW_S_N);
  }
  public void setEnterSerialNumberEnabled(boolean enter) {
    setOptions( BitTools.toggleBit(fOptions,LicensingWizard.OPTION_ALLOW_S_N,enter) );
  }

  GridBagLayout gridBagLayout = new GridBagLayout();


  /**
   * Builds the components and layout. Three buttons start hidden and are revealed later by
   * updateOptions, and the backup controls are shown or hidden later by activate.
   */
  private void jbInit() throws Exception {
    this.setLayout(gridBagLayout);
    pnlHeader.setDescriptionText(res.getString(strings[5]));
    pnlHeader.setNameText(res.getString(strings[9]));
    rbtnGetLS.setText(res.getString(strings[6]));
    rbtnGetLS.setVisible(false); // initially hidden
    rbtnGetLS.addActionListener(this);
    rbtnRequestOffline.setText(res.getString(strings[4]));
    rbtnRequestOffline.addActionListener(this);
    // Choosing an existing file is the default selection before the pane is first activated.
    rbtnSpecifyFile.setSelected(true);
    rbtnSpecifyFile.setText(res.getString(strings[3]));
    rbtnSpecifyFile.addActionListener(this);
    rbtnRequestEvaluation.setVisible(false); // initially hidden
    rbtnRequestEvaluation.setText(res.getString(strings[0]));
    rbtnRequestEvaluation.addActionListener(this);
    // A zero minimum size lets the filler collapse completely when the dialog is short.
    pnlFill.setMinimumSize(new Dimension(0, 0));
    rbtnEnterSerialNumber.setVisible(false); // initially hidden
    rbtnEnterSerialNumber.setText(res.getString(strings[7]));
    rbtnEnterSerialNumber.addActionListener(this);
    rbtnRestoreFromBackup.setText(res.getString(strings[8]));
    rbtnRestoreFromBackup.addActionListener(this);
    divRestoreFromBackup.setStyle(DividerLabel.STYLE_UNDERLINE_3D_SOFT);
    // Spacer in row 2: it can shrink to nothing but prefers 15 pixels of height between the header
    // and the options.
    pnlGap.setMinimumSize(new Dimension(0, 0));
    pnlGap.setPreferredSize(new Dimension(1, 15));
    // Every option button must be in the group, or getSelectedOperation could find two selected
    // buttons.
    fButtonGroup.add(rbtnRequestOffline);
    fButtonGroup.add(rbtnSpecifyFile);
    fButtonGroup.add(rbtnRequestEvaluation);
    fButtonGroup.add(rbtnGetLS);
    fButtonGroup.add(rbtnEnterSerialNumber);
    fButtonGroup.add(rbtnRestoreFromBackup);
    // The header spans three columns across row 0 and stretches horizontally.
    this.add(pnlHeader,
             new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
    // Gaps in row numbers (for example 6 to 11) add no space, because empty GridBagLayout rows
    // have zero height. The screen order is therefore service, serial number, file, evaluation,
    // offline, divider, restore.
    this.add(rbtnGetLS,
             new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.LINE_START,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 5, 0, 0), 0, 0));
    this.add(rbtnEnterSerialNumber,
             new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.LINE_START,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 5, 0, 0), 0, 0));
    this.add(rbtnSpecifyFile,
             new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.LINE_START,
                                    GridBagConstraints.NONE, new Insets(0, 5, 0, 0),
                                    0, 0));
    this.add(rbtnRequestEvaluation,
             new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.LINE_START,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 5, 0, 0), 0, 0));
    this.add(rbtnRequestOffline,
             new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.LINE_START,
                                    GridBagConstraints.NONE,
                                    new Insets(0, 5, 0, 0), 0, 0));
    // Column 2, row 21 lies beyond every other component, so its vertical weight pushes all rows
    // upward.
    this.add(pnlFill,
             new GridBagConstraints(2, 21, 1, 1, 0.0, 1.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.VERTICAL,
                                    new Insets(0, 0, 0, 0), 0, 0));
    this.add(pnlGap, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    // The divider sets the restore option apart from the others; activate hides or shows it
    // together with its button.
    this.add(divRestoreFromBackup,
             new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(5, 5, 0, 0), 0, 0));
    this.add(rbtnRestoreFromBackup,
             new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.NONE,
                                    new Insets(5, 5, 0, 0), 0, 0));
  }

  /**
   * Return flag indicating that extended evaluation should be used as
   * an option when requesting evaluation.
   */
  public boolean isRequestExtEvaluation() {
    return fRequestExtEvaluation;
  }

  /**
   * Set flag to indicate extended evaluation should be requested
   */
  public void setRequestExtEvaluation(boolean requestExtEvaluation) {

    // Only the label changes here; visibility is recomputed by updateOptions on the next options
    // change or activation.
    if(fRequestExtEvaluation != requestExtEvaluation) {
      fRequestExtEvaluation = requestExtEvaluation;
      rbtnRequestEvaluation.setText(
        fRequestExtEvaluation
        ? res.getString(strings[1])
        : res.getString(strings[0]));
    }
  }
  protected boolean fRequestExtEvaluation = false;
  /**
   * Only stored and returned through its accessors.
   */
  protected ProductInfo fProductInfo;
  /**
   * Remembers the last clicked option so that activate can restore focus to it instead of choosing
   * a default.
   */
  protected JComponent fSelected;
  void rbtnRequestOffline_actionPerformed(ActionEvent e) {
    // Each handler calls the inherited update() and then records its own button as the last
    // selection.
    update();
    fSelected = rbtnRequestOffline;
  }

  void rbtnSpecifyFile_actionPerformed(ActionEvent e) {
    update();
    fSelected = rbtnSpecifyFile;
  }

  void rbtnRequestEvaluation_actionPerformed(ActionEvent e) {
    update();
    fSelected = rbtnRequestEvaluation;
  }

  void rbtnEnterSerialNumber_actionPerformed(ActionEvent e) {
    update();
    fSelected = rbtnEnterSerialNumber;
  }

  void rbtnGetLS_actionPerformed(ActionEvent e) {
    update();
    fSelected = rbtnGetLS;
  }

  @Override
public void activate(String reason) {

    // updateOptions runs before the deferred task so that button visibility is current when that
    // task tests isVisible.
    super.activate(reason);

    // make sure options are updated
    updateOptions();

    // set focus to one of the options
    SwingUtilities.invokeLater(new Runnable() {
        @Override
		public void run() {
          // This runs later on the event thread. Priority: the previously clicked option gets
          // focus only and keeps the group's current selection; otherwise the service button, then
          // serial number, then file is focused and selected.
          if(fSelected != null) {
            fSelected.requestFocus();
          }
          else if(rbtnGetLS.isVisible()) {
            rbtnGetLS.requestFocus(); rbtnGetLS.setSelected(true);
          }
          else if(rbtnEnterSerialNumber.isVisible()) {
            rbtnEnterSerialNumber.requestFocus(); rbtnEnterSerialNumber.setSelected(true);
          }
          else {
            rbtnSpecifyFile.requestFocus(); rbtnSpecifyFile.setSelected(true);
          }

          // check whether we can restore from backup
          boolean canRestore = getLicenseReader().canRestoreLicenseFromBackup();
          // Whether backup restore is possible is asked of the license reader on every activation,
          // so both the divider and its button follow the current state.
          divRestoreFromBackup.setVisible(canRestore);
          rbtnRestoreFromBackup.setVisible(canRestore);
          // Called after the default selection and restore visibility change, so the inherited
          // update sees the final state.
          update();
        }
    });
  }

  //----------------------------------------------------------
  public ProductInfo getProductInfo() {
    return fProductInfo;
  }
  public void setProductInfo(ProductInfo productInfo) {
    this.fProductInfo = productInfo;
  }
  //----------------------------------------------------------


  @Override
public void actionPerformed(ActionEvent e) {

    // Dispatches by event source; each source matches at most one of the six buttons.
    if(e.getSource() == rbtnGetLS)
      rbtnGetLS_actionPerformed(e);

    if(e.getSource() == rbtnRequestOffline)
      rbtnRequestOffline_actionPerformed(e);

    if(e.getSource() == rbtnSpecifyFile)
      rbtnSpecifyFile_actionPerformed(e);

    if(e.getSource() == rbtnRequestEvaluation)
      rbtnRequestEvaluation_actionPerformed(e);

    if(e.getSource() == rbtnEnterSerialNumber)
      rbtnEnterSerialNumber_actionPerformed(e);

    if(e.getSource() == rbtnRestoreFromBackup)
      rbtnRestoreFromBackup_actionPerformed(e);
  }

  /**
   * Declared here with package access but used throughout like the other option buttons.
   */
  JRadioButton rbtnEnterSerialNumber = new JRadioButton();
  JPanel pnlGap = new JPanel();
  /**
   * Holds the 17 bundle keys, pane names and client-property values, indexes 0 to 16.
   */
  private static final String[] strings = new String[17];
  static ResourceBundle res;

  static {
    // The array must be declared above this block, because static initializers run in textual
    // order.
    strings[0] = decodeString(decodeChars(""));
    strings[1] = decodeString(decodeChars(""));
    strings[2] = decodeString(decodeChars(""));
    strings[3] = decodeString(decodeChars(""));
    strings[4] = decodeString(decodeChars(""));
    strings[5] = decodeString(decodeChars(""));
    strings[6] = decodeString(decodeChars(""));
    strings[7] = decodeString(decodeChars(""));
    strings[8] = decodeString(decodeChars(""));
    strings[9] = decodeString(decodeChars(""));
    strings[10] = decodeString(decodeChars(""));
    strings[11] = decodeString(decodeChars(""));
    strings[12] = decodeString(decodeChars(""));
    strings[13] = decodeString(decodeChars(""));
    strings[14] = decodeString(decodeChars(""));
    strings[15] = decodeString(decodeChars(""));
    strings[16] = decodeString(decodeChars(""));
    // getBundle throws MissingResourceException if the base name cannot be resolved, which makes
    // class initialization fail.
    res = ResourceBundle.getBundle(decodeString(decodeChars("")));
  }
  void rbtnRestoreFromBackup_actionPerformed(ActionEvent e) {
    update();
    fSelected = rbtnRestoreFromBackup;
  }

  /**
   * Return license apropriate license reader
   */
  protected LicenseReader getLicenseReader() {
    // Precondition: the pane is hosted in a BasicLicenseWizard; any other dialog type causes a
    // ClassCastException here.
    return ((BasicLicenseWizard)fWizardDialog).getLicenseReader();
  }
  /**
   * Restore license file from backup and treat result message.
   * @return if restore was succesful
   */
  protected boolean restoreFromBackup() {
    // The reader performs the restore; a false result is reported through the inherited error()
    // with a localized message.
    boolean success = getLicenseReader().restoreLicenseFromBackup();

    if(!success) {
      error(res.getString(strings[2]));
    }

    return success;
  }

  // single-character strings carry an extra mask on their first character
  private static char[] decodeChars(String str) {
    // toCharArray returns a fresh array, so the in-place changes below never touch the source
    // string. An empty input gives an empty array unchanged.
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x20;
    }
    return chars;
  }

  // strings are stored XOR-masked with a repeating five-value key
  private static String decodeString(char[] chars) {
    // Each position i is XORed with the value chosen by i % 5; for example index 7 gives 7 % 5 =
    // 2, so that character is XORed with 50.
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
      case 0:
        key = 52;
        break;
      case 1:
        key = 58;
        break;
      case 2:
        key = 50;
        break;
      case 3:
        key = 105;
        break;
      default:
        key = 32;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return new String(chars).intern();
  }
}
