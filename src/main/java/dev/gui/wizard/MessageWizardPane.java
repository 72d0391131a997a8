/*
 * A wizard page that shows a header, an icon and a message, with an optional confirmation checkbox
 * that gates moving forward. Next is allowed only when a next pane name is set and, if the
 * checkbox is showing, it is ticked; ticking it calls update() so the owning dialog re-checks its
 * buttons. Back can first ask the user to confirm through WizardDialog.prompt. The page never
 * finishes. Its header texts and back result come from a static table filled when the class loads.
 */
package dev.gui.wizard;

import dev.gui.ExternalBrowser;
import dev.gui.HyperlinkSupport;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MessageWizardPane extends WizardPane implements ActionListener{
  static ResourceBundle res;
  public final static String NAME= decode(toChars(""));
  /**
   * The array must be declared before the static block below, because static initializers run in
   * textual order and loadStrings writes into it.
   */
  private static final String[] strings = new String[3];
  static {
    loadStrings();
    res = ResourceBundle.getBundle(decode(toChars("")));
  }
  WizardPaneHeader fWizardPaneHeader = new WizardPaneHeader();
  /**
   * Reports a fixed preferred width of 200 whatever the text, so a long message does not widen the
   * pane's preferred size; only the height follows the text.
   */
  JLabel lblMessage= new JLabel(){
    public Dimension getPreferredSize(){
      Dimension d=super.getPreferredSize();
      d.width=200;
      return d;
    }
  };
  /**
   * An activated link opens in the external browser with this pane as parent; hovering shows the
   * link description as a tooltip only when it has a value, and leaving clears it.
   */
  protected HyperlinkSupport fHyperlinkSupport = new HyperlinkSupport(lblMessage,new HyperlinkListener(){
    public void hyperlinkUpdate(HyperlinkEvent e) {
      if (e.getEventType()== HyperlinkEvent.EventType.ACTIVATED)
        ExternalBrowser.callBrowser(e.getURL(),MessageWizardPane.this);
      else if (e.getEventType()== HyperlinkEvent.EventType.ENTERED)
        lblMessage.setToolTipText(!StringUtils.noValue(e.getDescription()) ? e.getDescription() : null);
      else if (e.getEventType()== HyperlinkEvent.EventType.EXITED)
        lblMessage.setToolTipText(null);
    }
  });
  JPanel pnlFill = new JPanel();
  protected String fMessage;
  protected String fHeaderName;
  protected String fHeaderDescription;

  public MessageWizardPane() {
    setName(NAME);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    this.setLayout(new GridBagLayout());
    // The checkbox starts hidden, so isNeedConfirmation() is false until setNeedConfirmation(true)
    // is called.
    chkConfirmation.setVisible(false);
    chkConfirmation.setText("");
    chkConfirmation.addActionListener(this);
    fWizardPaneHeader.setDescriptionText(strings[1]);
    fWizardPaneHeader.setNameText(strings[2]);
    pnlFill.setMinimumSize(new Dimension(0,0));
    pnlFill.setPreferredSize(new Dimension(0,0));
    lblMessage.setText("");
    lblIcon.setText("");
    // The header spans three columns in row 0, the icon and message share row 1, and the checkbox
    // sits in row 3. pnlFill in row 21 takes all vertical weight and so pushes the content to the
    // top.
    this.add(fWizardPaneHeader,    new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(lblMessage,   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
    this.add(pnlFill,   new GridBagConstraints(0, 21, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(chkConfirmation,   new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
        ,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
    this.add(lblIcon,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
  }
  public String getMessage() {
    return fMessage;
  }
  public void setMessage(String aMessage) {
    fMessage = aMessage;
    lblMessage.setText(fMessage);
  }
  public String getHeaderDescription() {
    return fWizardPaneHeader.getDescriptionText();
  }
  public void setHeaderDescription(String aHeaderDescription) {
    fWizardPaneHeader.setDescriptionText(aHeaderDescription);
  }
  public String getHeaderName() {
    return fWizardPaneHeader.getNameText();
  }
  public void setHeaderName(String aHeaderName) {
    fWizardPaneHeader.setNameText(aHeaderName);
  }
  /**
   * Example: with a next pane name set and the checkbox visible but unticked, this returns false;
   * ticking it makes it true.
   */
  public boolean canNext() {
    boolean result = fNextPaneName!=null;
    if (result && isNeedConfirmation())
      result = chkConfirmation.isSelected();
    return result;
  }
  public String next() {
    return fNextPaneName;
  }
  /**
   * super.back() runs first; if a back confirmation is set and the prompt returns anything other
   * than OK, that result is replaced by strings[0].
   */
  public String back() {
    String result = super.back();
    if (fBackConfirmation != null && WizardDialog.prompt(this,fBackConfirmation)!= JOptionPane.OK_OPTION)
      result = strings[0];
    return result;
  }
  public Icon getMessageIcon() {
    return lblIcon.getIcon();
  }
  public void setMessageIcon(Icon ico) {
    lblIcon.setIcon(ico);
  }
  /**
   * Declared below jbInit but still ready before it runs, since all instance field initializers
   * finish before the constructor body.
   */
  protected JCheckBox chkConfirmation = new JCheckBox();
  JLabel lblIcon = new JLabel();
  /**
   * The checkbox's visibility doubles as the confirmation flag; no separate field holds it.
   */
  public boolean isNeedConfirmation() {
    return chkConfirmation.isVisible();
  }
  /**
   * Turning confirmation on clears any earlier tick, so the user must confirm again before Next is
   * enabled.
   */
  public void setNeedConfirmation(boolean aNeedConfirmation) {
    chkConfirmation.setVisible(aNeedConfirmation);
    if (aNeedConfirmation)
      chkConfirmation.setSelected(false);
    update();
  }
  public String getConfirmation() {
    return chkConfirmation.getText();
  }
  public void setConfirmation(String aConfirmation) {
    chkConfirmation.setText(aConfirmation);
  }
  protected String fBackConfirmation;
  public String getBackConfirmation() {
    return fBackConfirmation;
  }
  public void setBackConfirmation(String aBackConfirmation) {
    fBackConfirmation = aBackConfirmation;
  }
  public boolean canFinish() {
    return false;
  }
  public int finish() {
    return 0;
  }
  /**
   * A checkbox click changes canNext(), so the dialog's buttons are refreshed.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==chkConfirmation)
      update();
  }

  private static void loadStrings() {
    strings[0] = decode(toChars(""));
    strings[1] = decode(toChars(""));
    strings[2] = decode(toChars(""));
  }

  // A single-character string gets an extra mask on its only character
  private static char[] toChars(String s) {
    char[] data = s.toCharArray();
    if (data.length == 1)
      data[0] ^= 0x7a;
    return data;
  }

  // Unmasks every character with a five-value repeating key
  private static String decode(char[] ca) {
    for (int i = 0; i < ca.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 82;
          break;
        case 2:
          key = 95;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 122;
          break;
      }
      ca[i] ^= key;
    }
    return new String(ca).intern();
  }
}
