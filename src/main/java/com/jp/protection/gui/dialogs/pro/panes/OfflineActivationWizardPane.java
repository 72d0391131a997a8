/*
 * Builds the offline-activation step of a licensing wizard. It composes a message holding the
 * license number and activation key, and its button copies those two values to the system
 * clipboard. composeMessage hands the header format, the inherited body format and the footer
 * format to the superclass overload. composeHeader and the compose* hooks then append text to a
 * StringBuffer. The buy-online, contact-sales and visit-site hooks add nothing here. The
 * activation and support hooks write the body from a product link, picking e-mail or web wording
 * from the link's URL prefix. Every method that reads license data casts getWizardDialog() to
 * LicenseActivationWizard, so the pane only works inside that wizard.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.util.StringUtils;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;

public class OfflineActivationWizardPane extends OfflineLicensingWizardPane
implements ActionListener {
  /**
   * Loaded once in the static block; supplies the localized labels looked up by keys taken from
   * strings.
   */
  static ResourceBundle res;
  public static final String NAME;
  /**
   * Body pattern used when the activation link's URL starts with the prefix in strings[2];
   * FORMAT_BODY_SITE covers every other URL.
   */
  protected static final MessageFormat FORMAT_BODY_EMAIL;
  protected static final MessageFormat FORMAT_BODY_SITE;
  protected static final MessageFormat FORMAT_HEADER;
  protected static final MessageFormat FORMAT_FOOTER;
  
  /**
   * Sets the name and header texts first, then lays out the copy button; an exception from jbInit
   * is printed and swallowed, so construction still completes.
   */
  public OfflineActivationWizardPane() {
    setName(NAME);
    setHeaderName(res.getString(strings[9]));
    setHeaderDescription(res.getString(strings[10]));
    putClientProperty(strings[12], strings[11]);
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  protected String composeMessage() {
    return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
  }
  
  /**
   * Intentionally empty, so this message gets no buy-online section.
   */
  protected void composeBuyOnline(StringBuffer b) {}
  
  /**
   * Fills argument 0 with the license number and argument 1 with the activation key, appending the
   * result to buffer; the FieldPosition is required by the API and its result is ignored.
   */
  protected void composeHeader(MessageFormat format, StringBuffer buffer) {
    LicenseHostPro lh = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
    format.format(new Object[] {
        lh.getLicense().getLicenseNumber(), 
        lh.getActivationKey() }, 
        buffer, new FieldPosition(0));
  }
  
  protected void composeContactSales(StringBuffer b) {}
  
  /**
   * Uses the link stored under strings[1]; if that link or its URL is null, no activation text is
   * written.
   */
  protected void composeActivate(StringBuffer b) {
    ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[1]);
    composeActivate(b, link);
  }
  
  protected void composeActivate(StringBuffer b, ProductInfo.ProductInfoLink link) {
    if ((link != null) && (link.getURL() != null))
    {
      LicenseHostPro lh = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
      // Lowercasing first makes the prefix test case-insensitive, so an upper-case prefix still
      // selects the e-mail wording.
      boolean mail = link.getURL().toLowerCase().startsWith(strings[2]);
      // The label gets a trailing space so it reads as a lead-in to the link, and the arguments
      // match the header's (license number, activation key).
      composeBody(mail ? FORMAT_BODY_EMAIL : FORMAT_BODY_SITE, b, 
          res.getString(mail ? strings[4] : strings[3]) + " ", link, 
          new Object[] {
          lh.getLicense().getLicenseNumber(), 
          lh.getActivationKey() });
    }
  }
  
  /**
   * Adds text only when the activation link is missing or has no URL; otherwise composeActivate
   * has already written the body. In the fallback it takes the link under strings[0], strips the
   * subject from its URL with removeSubject and runs it through composeActivate, so support text
   * reuses the activation body format.
   */
  protected void composeSupport(StringBuffer b)
  {
    ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[1]);
    if ((link == null) || (link.getURL() == null)) {
      link = fProductInfo.getProductInfoLink(strings[0]);
      ProductInfo.ProductInfoLink linkWithoutSubject = new ProductInfo.ProductInfoLink(link.getID(), link.getText(), 
          removeSubject(link.getURL()), link.getTooltip());
      composeActivate(b, linkWithoutSubject);
    }
  }
  
  protected void composeVisitSite(StringBuffer b) {}
  
  JButton btnCopy = new JButton();
  /**
   * Filled once in the static block and read by fixed index everywhere else, so reordering entries
   * breaks every lookup.
   */
  private static final String[] strings;
  
  static {
    // 29 slots, enough for the highest index used (28).
    String tmp[] = new String [29];
    NAME = decrypt(decrypt(""));
    tmp[0] = decrypt(decrypt(""));
    tmp[1] = decrypt(decrypt(""));
    tmp[2] = decrypt(decrypt(""));
    tmp[3] = decrypt(decrypt(""));
    tmp[4] = decrypt(decrypt(""));
    tmp[5] = decrypt(decrypt(""));
    tmp[6] = decrypt(decrypt(""));
    tmp[7] = decrypt(decrypt(""));
    tmp[8] = decrypt(decrypt(""));
    tmp[9] = decrypt(decrypt(""));
    tmp[10] = decrypt(decrypt(""));
    tmp[11] = decrypt(decrypt(""));
    tmp[12] = decrypt(decrypt(""));
    tmp[13] = decrypt(decrypt(""));
    tmp[14] = decrypt(decrypt(""));
    tmp[15] = decrypt(decrypt(""));
    tmp[16] = decrypt(decrypt(""));
    tmp[17] = decrypt(decrypt(""));
    tmp[18] = decrypt(decrypt(""));
    tmp[19] = decrypt(decrypt(""));
    tmp[20] = decrypt(decrypt(""));
    tmp[21] = decrypt(decrypt(""));
    tmp[22] = decrypt(decrypt(""));
    tmp[23] = decrypt(decrypt(""));
    tmp[24] = decrypt(decrypt(""));
    tmp[25] = decrypt(decrypt(""));
    tmp[26] = decrypt(decrypt(""));
    tmp[27] = decrypt(decrypt(""));
    tmp[28] = decrypt(decrypt(""));
    strings = tmp;
    // The bundle must exist before the formats below, because the header and footer patterns call
    // res.getString while they are being built.
    res = ResourceBundle.getBundle(decrypt(decrypt("")));
    FORMAT_BODY_EMAIL = new MessageFormat(strings[28]);
    FORMAT_BODY_SITE = new MessageFormat(strings[19]);
    // The header pattern interleaves fixed pieces from strings with three localized labels; the
    // MessageFormat placeholders it contains are filled by composeHeader.
    FORMAT_HEADER = new MessageFormat(strings[13] + 
        res.getString(strings[24]) + strings[22] + 
        strings[18] + 
        res.getString(strings[27]) + strings[16] + 
        strings[21] + 
        res.getString(strings[17]) + strings[15]);
    FORMAT_FOOTER = new MessageFormat(strings[23] + 
        res.getString(strings[25]) + strings[20] + 
        strings[26] + strings[14]);
  }
  
  private void jbInit()
    throws Exception
  {
    btnCopy.setToolTipText(res.getString(strings[6]));
    btnCopy.setText(res.getString(strings[5]));
    btnCopy.addActionListener(this);
    // Grid cell (1,1), anchored to the top trailing corner with a 15-pixel top inset, inserted at
    // child index 0 rather than appended.
    add(this.btnCopy, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_END, 
      GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0), 0);
  }
  
  /**
   * Copies two lines (label plus license number, newline, label plus activation key) with no
   * trailing newline; the null owner means no lost-ownership callback.
   */
  void btnCopy_actionPerformed() {
    boolean flag = LicensingServerWizardPane.z;
    LicenseHostPro lh = ((LicenseActivationWizard)getWizardDialog()).getLicenseHost();
    String text = strings[8] + 
    lh.getLicense().getLicenseNumber() + 
    "\n";
    text = text + strings[7] + 
    lh.getActivationKey();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    StringSelection stringSelection = new StringSelection(text);
    clipboard.setContents(stringSelection, null);
    if (StringUtils.z != 0) {
      LicensingServerWizardPane.z = !flag;
    }
  }
  
  /**
   * Reacts only to events from btnCopy, although this pane could be registered on other
   * components.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.btnCopy) {
      btnCopy_actionPerformed();
    }
  }
  
  // First stage of string deobfuscation: single-character strings get their only char flipped.
  private static char[] decrypt(String key)
  {
    // Returns a new array; only a one-character input is altered at this stage, and longer inputs
    // pass through unchanged to the second stage.
    char[] cipherChars = key.toCharArray();
    if (cipherChars.length == 1) {
      cipherChars[0] ^= 57;
    }
    return cipherChars;
  }
  
  // Second stage of string deobfuscation: XOR with a repeating five-value key.
  private static String decrypt(char[] cipherChars) {
    // Each position's constant depends on i % 5, so positions 0, 5 and 10 share one constant and
    // positions 1, 6 and 11 share the next.
    for (int i = 0; i < cipherChars.length; i++) {
      cipherChars[i] ^= (i % 5 == 0 ? 122 : i % 5 == 1 ? 105 : i % 5 == 2 ? 106 : i % 5 == 3 ? 116 : 57);
    }
    // Interning makes equal results share one String instance.
    return new String(cipherChars).intern();
  }
}
