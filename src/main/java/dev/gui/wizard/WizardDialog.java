/*
 * A modal dialog that runs a sequence of WizardPanes stacked as cards in a CardLayout, with Back
 * and Next buttons and OK acting as Finish. addWizardPane hooks each pane to a shared component
 * listener. When the layout shows a pane, that listener makes it the active pane, activates it,
 * repacks and refreshes the buttons. next() and back() ask the active pane for a target card name;
 * null means the adjacent card. finish() stores the pane's finish result as the modal result, and
 * cancel is checked with a running ProgressWizardPane.
 */
package dev.gui.wizard;

import dev.gui.DividerLabel;
import dev.gui.FakeOwnerFrame;
import dev.gui.OkCancelHelpDialog;
import dev.gui.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WizardDialog extends OkCancelHelpDialog {
  static ResourceBundle res;
  public final static String NEXT_PANE_NONE = decode(toChars(""));
  public static final String PROPERTY_TOPIC_ID = decode(toChars(""));
  /**
   * Declared before the static block so loadStrings has an array to fill.
   */
  private static final String[] strings = new String[10];
  static {
    loadStrings();
    res = ResourceBundle.getBundle(decode(toChars("")));
  }
  /**
   * This constructor uses the superclass default and is the one main() uses. Each constructor
   * catches and prints any failure in jbInit, which can leave the dialog only partly set up.
   */
  public WizardDialog() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public WizardDialog(Frame aOwner) {
    super(aOwner, true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public WizardDialog(Frame aOwner, String aTitle) {
    super(aOwner,aTitle, true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public WizardDialog(Dialog aOwner) {
    super(aOwner, true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public WizardDialog(Dialog aOwner, String aTitle) {
    super(aOwner,aTitle, true);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public Icon getWizardIcon() {
    return lblWizardImage.getIcon();
  }
  public void setWizardIcon(Icon aWizardIcon) {
    lblWizardImage.setIcon(aWizardIcon);
  }
  public boolean isWizardIconVisible() {
    return lblWizardImage.isVisible();
  }
  public void setWizardIconVisible(boolean aWizardIconVisible) {
    lblWizardImage.setVisible(aWizardIconVisible);
  }
  protected JButton btnBack = new JButton();
  protected JButton btnNext = new JButton();
  protected JPanel pnlContent = new JPanel();
  protected DividerLabel lblDivider = new DividerLabel();
  protected JLabel lblWizardImage = new JLabel();
  JPanel pnlWizardPanes = new JPanel();
  CardLayout fWizardPanesLayout = new CardLayout();
  public final static ImageIcon ICON_WIZARD= ResourceUtils.loadImageIcon(WizardDialog.class,decode(toChars("")));

  /**
   * Each mnemonic is the first character of a resource string. A missing key or empty value throws
   * here, and the constructor catches it.
   */
  private void jbInit() throws Exception {
    lblWizardImage.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
    lblWizardImage.setIcon(ICON_WIZARD);
    lblWizardImage.setVerticalAlignment(JLabel.TOP);
    pnlContent.setLayout(new BorderLayout());
    btnBack.setMnemonic(res.getString(strings[6]).charAt(0));
    btnBack.setText(res.getString(strings[8]));
    btnBack.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        btnBack_actionPerformed(e);
      }
    });
    btnNext.setMnemonic(res.getString(strings[2]).charAt(0));
    btnNext.setText(res.getString(strings[5]));
    btnNext.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        btnNext_actionPerformed(e);
      }
    });
    btnOk.setText(res.getString(strings[4]));
    btnOk.setMnemonic(res.getString(strings[1]).charAt(0));
    pnlContent.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
    pnlWizardPanes.setLayout(fWizardPanesLayout);
    // Back and Next go in columns 9 and 10 of the inherited button panel's grid.
    pnlButtons.add(btnBack,   new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    pnlButtons.add(btnNext,   new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.getContentPane().add(pnlContent,   strings[7]);
    pnlContent.add(lblDivider,  strings[3]);
    pnlContent.add(lblWizardImage, strings[9]);
    pnlContent.add(pnlWizardPanes, strings[7]);
  }
  /**
   * With no panes added, fActiveWizardPane stays null, so canBack, canNext and canFinish are all
   * false.
   */
  public static void main(String[] args) {
    WizardDialog wizardDialog = new WizardDialog();
    wizardDialog.executeModal();
  }
  void btnBack_actionPerformed(ActionEvent e) {
    back();
  }
  void btnNext_actionPerformed(ActionEvent e) {
    next();
  }
  protected boolean fIsNextOperation=false;
  /**
   * A null target moves to the next card in order. NEXT_PANE_NONE stays on the current pane. Any
   * other name jumps to that card and sets fIsNextOperation, so the shown pane is activated with
   * the previous pane's name.
   */
  public void next() {
    if (canNext()) {
      String paneName = doNext();
      if (paneName!=null) {
        if (!NEXT_PANE_NONE.equals(paneName)) {
          fIsNextOperation=true;
          fWizardPanesLayout.show(pnlWizardPanes,paneName);
        }
      }
      else
        fWizardPanesLayout.next(pnlWizardPanes);
    }
  }
  protected String doNext() {
    return fActiveWizardPane.next();
  }
  /**
   * A null target from the pane steps to the previous card; any other value is shown as a card
   * name.
   */
  public void back() {
    if (canBack()) {
    String paneName = doBack();
    if (paneName!=null)
      fWizardPanesLayout.show(pnlWizardPanes,paneName);
    else
      fWizardPanesLayout.previous(pnlWizardPanes);
    }
  }
  protected void first() {
    fWizardPanesLayout.first(pnlWizardPanes);
  }
  /**
   * Called each time a pane is shown, so the dialog resizes to fit it.
   */
  protected void updateSize(){
    pack();
  }
  protected String doBack() {
    return fActiveWizardPane.back();
  }
  protected void onButtonOkActionPerformed(ActionEvent e) {
    finish();
  }
  /**
   * The dialog hides only when the result is RESULT_OK or RESULT_CANCEL; any other result keeps it
   * open on the same pane.
   */
  public void finish() {
    if (canFinish()) {
      setModalResult(doFinish());
      if (getModalResult()==RESULT_OK || getModalResult()==RESULT_CANCEL)
        setVisible(false);
    }
  }
  /**
   * Uses the title of the first Dialog found by walking getParent() upward, and otherwise falls
   * back to a resource string.
   */
  protected String getMessageTitle(){
    String title=res.getString(strings[0]);
    Component ctr = getParent();
    while (ctr!=null){
      if (ctr instanceof Dialog){
        title=((Dialog)ctr).getTitle();
        break;
      }
      ctr=ctr.getParent();
    }
    return title;
  }
  protected void error(String aMsg){
    JOptionPane.showMessageDialog(this,aMsg,getMessageTitle(),JOptionPane.ERROR_MESSAGE);
  }
  protected int doFinish() {
    return fActiveWizardPane.finish();
  }
  public void update() {
    btnBack.setEnabled(canBack());
    btnNext.setEnabled(canNext());
    btnOk.setEnabled(canFinish());
  }
  /**
   * The first card can never go back, because index 0 fails the check.
   */
  protected boolean canBack() {
    return fActiveWizardPane!=null && fActiveWizardPane.canBack() &&
           getWizardPaneIndex(fActiveWizardPane)>0;
  }
  /**
   * Example: with three panes, the one at index 2 can go forward only if it names a next pane.
   */
  protected boolean canNext() {
    return fActiveWizardPane!=null && fActiveWizardPane.canNext() &&
           (getWizardPaneIndex(fActiveWizardPane)<getWizardPaneCount()-1 || fActiveWizardPane.getNextPaneName()!=null);
  }
  protected boolean canFinish() {
    return fActiveWizardPane!=null && fActiveWizardPane.canFinish();
  }
  /**
   * The previous pane is passed to activate only when the show came from a named next(); the flag
   * is reset right away so later shows pass null.
   */
  protected ComponentAdapter fComponentAdapter = new ComponentAdapter(){
    public void componentShown(ComponentEvent e) {
      WizardPane wp = fActiveWizardPane;
      fActiveWizardPane = (WizardPane)e.getComponent();
      fActiveWizardPane.activate(wp!=null && fIsNextOperation ? wp.getName():null);
      fIsNextOperation = false;
      updateSize();
      update();
    }
  };
  protected WizardPane fActiveWizardPane;
  /**
   * The card name is the pane's getName(), so each pane's name must be set and unique before it is
   * added. Hiding it matters because CardLayout hides only cards added after the first, and
   * showing an already visible pane would fire no componentShown.
   */
  public void addWizardPane(WizardPane aWizardPane){
    aWizardPane.addComponentListener(fComponentAdapter);
    aWizardPane.setWizardDialog(this);
    aWizardPane.setVisible(false);
    pnlWizardPanes.add(aWizardPane,aWizardPane.getName());
  }
  public void removeWizardPane(WizardPane aWizardPane) {
    pnlWizardPanes.remove(aWizardPane);
    aWizardPane.removeComponentListener(fComponentAdapter);
  }
  public int getWizardPaneCount() {
    return pnlWizardPanes.getComponentCount();
  }
  public WizardPane getWizardPane(int aIndex){
    return (WizardPane)pnlWizardPanes.getComponent(aIndex);
  }
  /**
   * Compares by identity and returns -1 when the pane is not in the dialog.
   */
  public int getWizardPaneIndex(WizardPane aWizardPane){
    int index=-1;
    Component[] c = pnlWizardPanes.getComponents();
    for (int i=0;i<c.length;i++)
      if (c[i]==aWizardPane){
        index=i;
        break;
      }
    return index;
  }
  public WizardPane getActiveWizardPane(){
    return fActiveWizardPane;
  }
  /**
   * Showing a different pane leaves activation to the component listener; choosing the current
   * pane again activates it directly with no previous name.
   */
  public void setActiveWizardPane(WizardPane aWizardPane) {
    if (fActiveWizardPane!=aWizardPane)
      fWizardPanesLayout.show(pnlWizardPanes,aWizardPane.getName());
    else
    if (fActiveWizardPane!=null)
      fActiveWizardPane.activate(null);
  }
  /**
   * A visible pane means a card is already showing, so executeModal must not reset to the first.
   */
  protected boolean hasActiveWizardPane() {
    boolean result = false;
    int cnt = getWizardPaneCount();
    for(int i=0;i<cnt;i++)
      if (getWizardPane(i).isVisible()) {
        result = true;
        break;
      }
    return result;
  }
  /**
   * setVisible(true) blocks until the modal dialog is hidden by finish() or cancel, and only then
   * is the result read.
   */
  public boolean executeModal() {
    setModal(true);
    if (!hasActiveWizardPane()){
      first();
    }
    pack();
    centerOnOwner();
    setVisible(true);
    return getModalResult() == RESULT_OK;
  }

  /**
   * A progress pane that accepts cancel closes the dialog; every other pane type always closes.
   */
  protected void doCancel() {
    if (getActiveWizardPane() instanceof ProgressWizardPane && ((ProgressWizardPane)getActiveWizardPane()).cancel())
      super.doCancel();
    // a progress pane that refuses keeps the wizard open only while its work runs
    else if (!(getActiveWizardPane() instanceof ProgressWizardPane) || !((ProgressWizardPane)getActiveWizardPane()).isRunning())
      super.doCancel();
  }
  /**
   * A hidden FakeOwnerFrame owner is shown, with this dialog's title, before the dialog appears
   * and hidden again after the dialog closes.
   */
  public void setVisible(boolean b){
    Window owner = getOwner();
    if (owner instanceof FakeOwnerFrame && !owner.isVisible() && b)
      ((FakeOwnerFrame)owner).showFrame(getTitle());
    super.setVisible(b);
    if (owner instanceof FakeOwnerFrame && owner.isVisible() && !b)
      ((FakeOwnerFrame)owner).hideFrame();
  }

  private static void loadStrings() {
    strings[0] = decode(toChars(""));
    strings[1] = decode(toChars(""));
    strings[2] = decode(toChars(""));
    strings[3] = decode(toChars(""));
    strings[4] = decode(toChars(""));
    strings[5] = decode(toChars(""));
    strings[6] = decode(toChars(""));
    strings[7] = decode(toChars(""));
    strings[8] = decode(toChars(""));
    strings[9] = decode(toChars(""));
  }

  // A single-character string gets an extra mask on its only character
  private static char[] toChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1)
      data[0] ^= 0x2e;
    return data;
  }

  // Unmasks every character with a five-value repeating key
  private static String decode(char[] ca) {
    for (int i = 0; i < ca.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 112;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 33;
          break;
        default:
          key = 46;
          break;
      }
      ca[i] ^= key;
    }
    return new String(ca).intern();
  }
}
