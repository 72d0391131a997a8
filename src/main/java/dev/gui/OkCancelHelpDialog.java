package dev.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Dialog with OK, Cancel and Help buttons. Sets the modal result when OK is
 * pressed and the dialog can be closed, and shows help through a
 * ComponentHelpDelegate.
 */
public class OkCancelHelpDialog extends JCDialog implements ActionListener {
  protected JPanel pnlButtons = new JPanel();
  protected JButton btnOk = new JButton();
  protected JButton btnCancel = new JButton();
  protected JButton btnHelp = new JButton();
  static ResourceBundle res = null;

  public OkCancelHelpDialog(Frame owner) {
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Frame owner, boolean modal) {
    super(owner, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Frame owner, String title) {
    super(owner, title);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Dialog owner) {
    super(owner);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Dialog owner, boolean modal) {
    super(owner, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Dialog owner, String title) {
    super(owner, title);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(Dialog owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public OkCancelHelpDialog(){
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected class RightGapBorder extends EmptyBorder{
    final static int RIGHT_GAP = 16;
    final static int RIGHT_GAP_SMALL = 6;

    public RightGapBorder() {
      super(0, 5, 0, 5);
    }

    @Override
    public Insets getBorderInsets(Component c){
      Insets insets = super.getBorderInsets(c);
      if(isInsetContentPane())
        insets.top = 10;
      return insets;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets){
      Insets in = super.getBorderInsets(c, insets);
      if(isInsetContentPane())
        in.top = 10;
      return in;
    }

    @Override
    public Insets getBorderInsets(){
      Insets insets = super.getBorderInsets();
      if(isInsetContentPane())
        insets.top = 10;
      return insets;
    }
  }

  private void jbInit() throws Exception {
    btnOk.setText(res.getString(strings[1]));
    btnOk.addActionListener(this);
    btnCancel.setText(res.getString(strings[2]));
    btnCancel.addActionListener(this);
    btnHelp.setEnabled(false);
    btnHelp.setText(res.getString(strings[0]));
    btnHelp.addActionListener(this);
    pnlButtons.setLayout(new GridBagLayout());
    pnlButtons.setBorder(new RightGapBorder());
    getContentPane().add(pnlButtons, strings[3]);
    pnlButtons.add(btnOk, new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.NONE,
                                                 new Insets(DEFAULT_INSET,
                                                            DEFAULT_INSET,
                                                            DEFAULT_INSET,
                                                            DEFAULT_INSET), 0,
                                                 0));
    pnlButtons.add(btnCancel, new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(DEFAULT_INSET,
        -DEFAULT_INSET / 2,
                                                                DEFAULT_INSET,
                                                                DEFAULT_INSET),
                                                     0, 0));
    pnlButtons.add(btnHelp, new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.NONE,
                                                   new Insets(DEFAULT_INSET,
        -DEFAULT_INSET / 2, DEFAULT_INSET, DEFAULT_INSET),
                                                   0, 0));
    pnlButtons.add(jPanel1, new GridBagConstraints(5, 0, 1, 1, 1.0,
                                                   0.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 0, 0, 0), 0,
                                                   0));
    setDefaultButton(btnOk);
  }

  protected void onButtonOkActionPerformed(ActionEvent e) {
    if (canClose()) {
      setModalResult(RESULT_OK);
      setVisible(false);
    }
  }

  protected void onButtonHelpActionPerformed(ActionEvent e) {
    showHelp((Component) e.getSource());
  }

  /**
   * Shows help for the given component through the help delegate,
   * if one is set.
   *
   * @param source Component, from which help was requested.
   */
  protected void showHelp(Component source){
    if(fComponentHelpDelegate != null){
      fComponentHelpDelegate.showHelp( source );
    }
  }


  @Override
  protected void onAnyComponentKeyPressed(final KeyEvent e){
    super.onAnyComponentKeyPressed(e);
    if(e.getKeyCode()==KeyEvent.VK_F1){
      showHelp(e.getComponent());
      e.consume();
    }
  }

  /**
   * Returns a panel with help, cancel and ok buttons inside
   */
  public JPanel getButtonsPanel(){
    return pnlButtons;
  }

  public JButton getHelpButton(){
    return btnHelp;
  }

  public JButton getCancelButton(){
    return btnCancel;
  }

  public JButton getOkButton(){
    return btnOk;
  }

  /**
   * Shows specified dialog component in modal dialog and returns result of the dialog
   * @param parent parent component which creates ancestor owner for the dialog
   * @param title title for the created dialog
   * @param component dialog component which will be placed inside of the dialog
   * @return modal result value of the dialog
   */
  public static int executeModal(Component parent, String title, JComponent component){
    return executeModal( parent, title, component, null );
  }

  /**
   * Shows specified dialog component in modal dialog and returns result of the dialog
   * @param parent parent component which creates ancestor owner for the dialog
   * @param title title for the created dialog
   * @param component dialog component which will be placed inside of the dialog
   * @param hp help delegate for the dialog
   * @return modal result value of the dialog
   */
  public static int executeModal(
      Component parent, String title, JComponent component, ComponentHelpDelegate hp){
    Window owner = parent != null ?
                   ( parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor(parent) )
                   : null;
    OkCancelHelpDialog dlg;
    if(owner instanceof Dialog){
      dlg = new OkCancelHelpDialog((Dialog)owner, title, true);
    }else{
      dlg = new OkCancelHelpDialog(JOptionPane.getFrameForComponent(owner), title, true);
    }
    ComponentHelpDelegate hlpNew = hp;
    if(hlpNew == null && ComponentHelpDelegateFactory.getInstance() != null ) {
      hlpNew = ComponentHelpDelegateFactory.getInstance().create(dlg, component);
    }

    if( hlpNew != null ){
      dlg.setComponentHelpDelegate(hlpNew);
    }else{
      dlg.getHelpButton().setVisible(false);
    }

    int result = executeModal(dlg,component);
    dlg.dispose();
    return result;
  }

  /**
   * Shows specified dialog component in modal dialog and returns result of the dialog
   * @param parent parent component which creates ancestor owner for the dialog
   * @param title title for the created dialog
   * @param component dialog component which will be placed inside of the dialog
   * @return modal result value of the dialog
   */
  public static int executeModal(Frame parent, String title, JComponent component){
    return executeModal( parent, title, component, null );
  }


  /**
   * Shows specified dialog component in modal dialog and returns result of the dialog
   * @param parent parent component which creates ancestor owner for the dialog
   * @param title title for the created dialog
   * @param component dialog component which will be placed inside of the dialog
   * @return modal result value of the dialog
   */
  public static int executeModal(
      Frame parent, String title, JComponent component, ComponentHelpDelegate hp){
    OkCancelHelpDialog dlg = new OkCancelHelpDialog(parent, title, true);
    if( hp != null ){
      dlg.setComponentHelpDelegate(hp);
    }else{
      dlg.getHelpButton().setVisible(false);
    }

    int result = executeModal(dlg,component);
    dlg.dispose();
    return result;
  }

  /**
   * Shows specified dialog component in modal dialog and returns result of the dialog
   * @param parent parent component which creates ancestor owner for the dialog
   * @param title title for the created dialog
   * @param component dialog component which will be placed inside of the dialog
   * @return modal result value of the dialog
   */
  public static int executeModal(
      Dialog parent, String title, JComponent component, ComponentHelpDelegate hp){
    OkCancelHelpDialog dlg = new OkCancelHelpDialog(parent, title, true);
    if( hp != null ){
      dlg.setComponentHelpDelegate(hp);
    }else{
      dlg.getHelpButton().setVisible(false);
    }

    int result = executeModal(dlg,component);
    dlg.dispose();
    return result;
  }


  public ComponentHelpDelegate getComponentHelpDelegate() {
    return fComponentHelpDelegate;
  }

  public void setComponentHelpDelegate( ComponentHelpDelegate val ){
    fComponentHelpDelegate=val;
    btnHelp.setEnabled(fComponentHelpDelegate != null && fComponentHelpDelegate.isHelpAvailable());
  }

  protected ComponentHelpDelegate fComponentHelpDelegate = null;
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnOk) {
      onButtonOkActionPerformed(e);
    }
    if (e.getSource() == btnCancel) {
      doCancel();
    }
    if (e.getSource() == btnHelp) {
      onButtonHelpActionPerformed(e);
    }
  }

  private static final String[] strings = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))};

  static {
    res = ResourceBundle.getBundle(strings[4]);
  }

  JPanel jPanel1 = new JPanel();

  public static int DEFAULT_INSET = 5;

  public final static Action OK_ACTION =
      new AbstractAction(){
        public void actionPerformed(ActionEvent ev) {
          OkCancelHelpDialog dialog = (OkCancelHelpDialog)SwingUtilities.getAncestorOfClass(
              OkCancelHelpDialog.class, (Component)ev.getSource());
          if(null != dialog)
            dialog.onButtonOkActionPerformed(ev);
        }
  };

  // Single-character strings get an extra XOR on their only character
  private static char[] decodeChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      arr[0] ^= 76;
    }
    return arr;
  }

  // Strings are stored XOR-encoded with a five-value key
  private static String decodeString(char[] arr) {
    int[] key = {104, 64, 80, 113, 76};
    for (int i = 0; i < arr.length; i++) {
      arr[i] ^= key[i % 5];
    }
    return new String(arr).intern();
  }
}
