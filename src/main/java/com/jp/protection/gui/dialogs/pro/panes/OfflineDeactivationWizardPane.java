/*
 * Builds the offline-deactivation step of a licensing wizard. It composes a message holding the
 * license number, product short name, activation key and deactivation key, and a button copies
 * these four values to the clipboard. The activation key is read from a license property, falling
 * back to a bundle default, and the deactivation key comes from LicenseDeactivationWizard. That
 * makes this pane usable only inside that wizard type. canFinish always returns true and finish
 * always returns 1, so the pane never blocks completion. Its strings, bundle and formats are built
 * in the static block before any instance exists.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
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

public class OfflineDeactivationWizardPane extends OfflineLicensingWizardPane
implements ActionListener {
  /**
   * Loaded once in the static block; supplies the localized labels looked up by keys from strings.
   */
  static ResourceBundle res;
  public static final String NAME;
  protected static final MessageFormat FORMAT_BODY_EMAIL;
  protected static final MessageFormat FORMAT_BODY_SITE;
  protected static final MessageFormat FORMAT_HEADER;
  protected static final MessageFormat FORMAT_FOOTER;
  
  /**
   * Sets the name and header texts, then lays out the copy button; a failure in jbInit is printed
   * and construction continues.
   */
  public OfflineDeactivationWizardPane() {
    setName(NAME);
    setHeaderName(res.getString(strings[6]));
    setHeaderDescription(res.getString(strings[3]));
    putClientProperty(strings[4], strings[5]);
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
   * Intentionally empty, as are the contact-sales and visit-site hooks below, so none of those
   * sections appear.
   */
  protected void composeBuyOnline(StringBuffer b) {}
  
  /**
   * Arguments in order: 0 license number, 1 product short name, 2 activation key, 3 deactivation
   * key; the body format in composeDeactivate receives the same four.
   */
  protected void composeHeader(MessageFormat format, StringBuffer buffer) {
    LicenseHostPro lh = ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();
    format.format(new Object[] {
        lh.getLicense().getLicenseNumber(), 
        fProductInfo.getShortName(), 
        getActivationKey(), 
        getDeactivationKey() }, 
        buffer, 
        new FieldPosition(0));
  }
  
  protected void composeContactSales(StringBuffer b) {}
  
  protected void composeVisitSite(StringBuffer b) {}
  
  /**
   * Uses the link stored under strings[2]; a null link or URL yields no deactivation text.
   */
  protected void composeDeactivate(StringBuffer b) {
    ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[2]);
    composeDeactivate(b, link);
  }
  
  protected void composeDeactivate(StringBuffer b, ProductInfo.ProductInfoLink link) {
    if ((link != null) && (link.getURL() != null))
    {
      LicenseHostPro lh = ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();
      // The lowercased URL makes the prefix check case-insensitive; a match selects the e-mail
      // pattern and label, anything else selects the site ones.
      boolean mail = link.getURL().toLowerCase().startsWith(strings[12]);
      composeBody(mail ? FORMAT_BODY_EMAIL : FORMAT_BODY_SITE, b, 
          res.getString(mail ? strings[13] : strings[11]) + " ", link, 
          new Object[] {
          lh.getLicense().getLicenseNumber(), 
          fProductInfo.getShortName(), 
          getActivationKey(), 
          getDeactivationKey() });
    }
  }
  
  /**
   * Writes only when the deactivation link or its URL is missing. It then takes the link under
   * strings[14], removes the subject from its URL and routes it through composeDeactivate.
   */
  protected void composeSupport(StringBuffer b)
  {
    ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[2]);
    if ((link == null) || (link.getURL() == null)) {
      link = fProductInfo.getProductInfoLink(strings[14]);
      ProductInfo.ProductInfoLink linkWithoutSubject = new ProductInfo.ProductInfoLink(link.getID(), link.getText(), 
          removeSubject(link.getURL()), link.getTooltip());
      composeDeactivate(b, linkWithoutSubject);
    }
  }
  
  /**
   * Shortcut for the license host, used by the copy handler.
   */
  private LicenseHostPro getLicenseHost()
  {
    return ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();
  }
  
  JButton btnCopy = new JButton();
  /**
   * Filled once in the static block and read by fixed index, so entry order must stay stable.
   */
  private static final String[] strings;
  
  static {
    // 32 slots; the highest index read is 31.
    String tmp[] = new String [32];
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
    tmp[29] = decrypt(decrypt(""));
    tmp[30] = decrypt(decrypt(""));
    tmp[31] = decrypt(decrypt(""));
    strings = tmp;
    res = ResourceBundle.getBundle(decrypt(decrypt("")));
    FORMAT_BODY_EMAIL = new MessageFormat(strings[19]);
    FORMAT_BODY_SITE = new MessageFormat(strings[20]);
    // Interleaves fixed pieces with five localized labels; the separator in strings[25] repeats
    // between several lines of the header.
    FORMAT_HEADER = new MessageFormat(strings[24] + 
        res.getString(strings[22]) + strings[29] + 
        strings[25] + 
        res.getString(strings[21]) + strings[23] + 
        strings[25] + 
        res.getString(strings[31]) + strings[18] + 
        strings[25] + 
        res.getString(strings[28]) + strings[30] + 
        strings[26] + 
        res.getString(strings[27]) + strings[17]);
    // An empty pattern, so the footer adds no text to the composed message.
    FORMAT_FOOTER = new MessageFormat("");
  }
  
  private void jbInit()
    throws Exception
  {
    btnCopy.setToolTipText(res.getString(strings[16]));
    btnCopy.setText(res.getString(strings[15]));
    btnCopy.addActionListener(this);
    add(this.btnCopy, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, 
      GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0), 0);
  }
  
  /**
   * Reads the key from the wizard through the fWizardDialog field rather than getWizardDialog();
   * it must be a LicenseDeactivationWizard or the cast fails.
   */
  protected String getDeactivationKey() {
    return ((LicenseDeactivationWizard)fWizardDialog).getDeactivationKey();
  }
  
  /**
   * Reads the license property named by strings[1]; when the license lacks it, the localized
   * default under strings[0] is returned instead.
   */
  protected String getActivationKey()
  {
    return ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost().getLicense().getProperty(strings[1], res.getString(strings[0]));
  }
  
  /**
   * Copies four lines in this order: short name, activation key, deactivation key, license number.
   * This differs from the header's argument order, and the last line has no trailing newline.
   */
  void btnCopy_actionPerformed() {
    boolean flag = LicensingServerWizardPane.z;
    String text = strings[7] + 
    fProductInfo.getShortName() + 
    "\n";
    text = text + strings[10] + 
    getActivationKey() + 
    "\n";
    text = text + strings[9] + 
    getDeactivationKey() + 
    "\n";
    text = text + strings[8] + 
    getLicenseHost().getLicense().getLicenseNumber();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    StringSelection stringSelection = new StringSelection(text);
    clipboard.setContents(stringSelection, null);
    if (flag) {
      StringUtils.z++;
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.btnCopy) {
      btnCopy_actionPerformed();
    }
  }
  
  /**
   * Always allows finishing, whatever the state of the message or keys.
   */
  public boolean canFinish()
  {
    return true;
  }
  
  /**
   * Returns 1 unconditionally; the caller decides what that value means.
   */
  public int finish() {
    return 1;
  }
  
  // First stage of string deobfuscation: single-character strings get their only char flipped.
  private static char[] decrypt(String key)
  {
    // Returns a new array; only a one-character input changes here, and longer inputs are left for
    // the second stage.
    char[] cipherChars = key.toCharArray();
    if (cipherChars.length == 1) {
      cipherChars[0] ^= 7;
    }
    return cipherChars;
  }
  
  // Second stage of string deobfuscation: XOR with a repeating five-value key.
  private static String decrypt(char[] cipherChars) {
    // The constant for each position cycles with i % 5, so positions 2, 7 and 12 use the same
    // constant.
    for (int i = 0; i < cipherChars.length; i++) {
      cipherChars[i] ^= (i % 5 == 0 ? 49 : i % 5 == 1 ? 77 : i % 5 == 2 ? 27 : i % 5 == 3 ? 9 : 7);
    }
    // Interning makes equal results share one instance.
    return new String(cipherChars).intern();
  }
}
