/*
 * Builds the message text shown on a wizard page: each time the pane is activated it assembles a
 * header, then one entry for each product link that is present (visit site, contact sales, buy
 * online), then a footer, and passes the result to the inherited message display. Every entry uses
 * the shared static body format, filled with a label from the bundle, the macro-expanded link URL
 * and the link text. The activate, deactivate and support steps are empty hooks that subclasses
 * can fill in. setProductInfo must be called before the pane is activated, because the link steps
 * read fProductInfo without a null check.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.ProductInfo;

import dev.gui.wizard.MessageWizardPane;
import dev.util.StringUtils;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Licensing wizard dialog page.
 */

public class OfflineLicensingWizardPane extends MessageWizardPane {

	/**
	 * Bundle shared by every instance and loaded once in the static block below; the constructor,
	 * the link steps and the static formats all read their labels from it.
	 */
	static ResourceBundle res;
	static {
		res = ResourceBundle.getBundle(decodeString(decodeChars("")));
	}

	public static final String NAME = decodeString(decodeChars(""));
	/**
	 * Prefix that composeBody and removeSubject compare against a lowercased URL, so only a
	 * lowercase prefix can ever match.
	 */
	public static final String STR_MAIL_TO = decodeString(decodeChars(""));
	/**
	 * Callers read these entries by fixed index: 7 and 10 for the header texts, and the pairs 3/4,
	 * 1/0 and 6/5 for link key and label, so reordering the array changes which text appears
	 * where.
	 */
	private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
  };
  protected ProductInfo fProductInfo;

  public ProductInfo getProductInfo() {
    return fProductInfo;
  }
  public void setProductInfo(ProductInfo productInfo) {
    fProductInfo = productInfo;
  }
  /**
   * Sets the pane's name, header title and header description from the bundle, and stores one
   * client property whose key and value both come from the strings array.
   */
  public OfflineLicensingWizardPane() {
    setName(NAME);
    setHeaderName(res.getString(strings[7]));
    setHeaderDescription(res.getString(strings[10]));
    putClientProperty(strings[8], strings[9]);
  }
  /**
   * The message is rebuilt on every activation, so changes to the product info or to the wizard's
   * macro context made since the last visit appear in the text.
   */
  public void activate(String direction) {
    super.activate(direction);
    setMessage(composeMessage());
  }
  protected String composeMessage() {
    return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
  }
  /**
   * Every step appends to the same buffer, so the order of these calls sets the order of the
   * sections in the output.
   */
  protected String composeMessage(MessageFormat header,MessageFormat body,MessageFormat footer) {
    StringBuffer sb = new StringBuffer();
    composeHeader(header, sb);
    composeVisitSite(sb);
    composeContactSales(sb);
    composeBuyOnline(sb);
    composeActivate(sb);
    composeDeactivate(sb);
    composeSupport(sb);
    composeFooter(footer, sb);
    return sb.toString();
  }
  protected void composeFooter(MessageFormat format, StringBuffer sb) {
    // The arguments are null, so MessageFormat writes any placeholder in the pattern out
    // literally, for example "{0}".
    format.format(null, sb, new FieldPosition(0));
  }
  protected void composeHeader(MessageFormat format,StringBuffer sb) {
    format.format(null, sb, new FieldPosition(0));
  }

  /**
   * Adds an entry only when the product info holds a link under this key and that link has a URL;
   * a trailing space is appended to the label before formatting.
   */
  protected void composeVisitSite(StringBuffer sb) {
    ProductInfo.ProductInfoLink plink = 
      fProductInfo.getProductInfoLink(strings[3]);
    if (plink != null && plink.getURL() != null) {
      composeBody(sb, res.getString(strings[4]) + " ", plink, null);
    }
  }
  protected void composeSupport(StringBuffer sb) {}

  protected void composeContactSales(StringBuffer sb) {
    ProductInfo.ProductInfoLink plink = 
      fProductInfo.getProductInfoLink(strings[1]);
    if (plink != null && plink.getURL() != null) {
      composeBody(sb, res.getString(strings[0]) + " ", plink, null);
    }
  }
  protected void composeBuyOnline(StringBuffer sb) {
    ProductInfo.ProductInfoLink plink = 
      fProductInfo.getProductInfoLink(strings[6]);
    if (plink != null && plink.getURL() != null) {
      composeBody(sb, res.getString(strings[5]) + " ", plink, null);
    }
  }
  protected void composeActivate(StringBuffer sb) {}
  protected void composeDeactivate(StringBuffer sb) {}

  protected void composeBody(StringBuffer sb,String label,ProductInfo.ProductInfoLink plink,Object[] args) {
    composeBody(FORMAT_BODY, sb, label, plink, args);
  }

  /**
   * The params array holds the label at 0, the expanded URL at 1, the display text at 2 and any
   * extra args from 3 on. For example, with two extra args the array has 5 slots and the args go
   * to 3 and 4.
   */
  protected void composeBody(MessageFormat format,StringBuffer sb,String label,ProductInfo.ProductInfoLink plink,Object[] args) {
    Object[] params = new Object[(args == null) ? 3 : args.length + 3];
    params[0] = label;
    String url = expandLinkURL(plink.getURL());
    params[1] = url;
    params[2] = plink.getText();
    // When the link has no text, the URL itself is shown; if the URL starts with the mail prefix,
    // only the part after the prefix is shown.
    if (params[2] == null || "".equals(params[2])) {
      params[2] = (url.toLowerCase().startsWith(STR_MAIL_TO)) ? 
        url.substring(STR_MAIL_TO.length(), url.length()) : url;
    }
    for (int i = 0; args != null && i < args.length; i++) {
      params[i + 3] = args[i];
    }
    format.format(params, sb, new FieldPosition(0) );
  }
  /**
   * Macros are expanded only when the owning dialog is a LicensingWizard; a null URL, or any other
   * dialog, returns the URL unchanged.
   */
  protected String expandLinkURL(String url) {
    String strURL = url;
    if (strURL != null && getWizardDialog() instanceof LicensingWizard)
      strURL = StringUtils.expandMacro(url, ((LicensingWizard)getWizardDialog()).getMacroContext());
    return strURL;
  }
  /**
   * Searches the lowercased URL for strings[2] and, when the URL starts with the mail prefix, cuts
   * it at that point; other URLs, and mail URLs without the marker, come back unchanged.
   */
  public static final String removeSubject(String url) {
    String result = url;
    if (result != null) {
      int offset = result.toLowerCase().indexOf(strings[2]);
      if (result.toLowerCase().startsWith(STR_MAIL_TO) && offset != -1) {
        result = result.substring(0, offset);
      }
    }
    return result;
  }
  /**
   * Static fields are initialized in text order, so res and strings above must already be set when
   * these formats are built.
   */
  protected static final MessageFormat
  FORMAT_HEADER = new MessageFormat(
    strings[11] +
    res.getString(strings[13]) +
    strings[16]
  );

  protected static final MessageFormat
  FORMAT_BODY = new MessageFormat(strings[14]);

  protected static final MessageFormat
  FORMAT_FOOTER = new MessageFormat(
    strings[18] +
    res.getString(strings[15]) +
    strings[12] +
    strings[17]
);

  /**
   * Only an array shorter than 2 is changed, and the break limits the loop to a single pass, so at
   * most the first character is XORed with the constant.
   */
  private static char[] decodeChars(String src) {
		char[] digits =  src.toCharArray();
		for (int i = 0; i < digits.length && digits.length < 2; i++) {
			digits[i] ^= 116;
			break;
		}
		return digits;
	}

	/**
	 * XORs each character with one of five constants chosen by its position modulo 5, then interns
	 * the resulting string.
	 */
	private static String decodeString(char[] digits) {
		for (int i = 0; i < digits.length; i++) {
			digits[i] ^= ((i % 5) == 4 ? 116 : ((i % 5) == 3 ? 51 : ((i % 5) == 2 ? 58 : ((i % 5) == 1 ? 87 : 5))));
		}
		return new String(digits).intern();
	}

}
