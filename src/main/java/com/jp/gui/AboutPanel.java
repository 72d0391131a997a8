package com.jp.gui;

import com.jp.protection.pub.ProductInfo;

import dev.gui.HyperlinkLabel;
import dev.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class AboutPanel extends JPanel {

    /**
     * Loaded once at class initialization, before N_A and the string table; a missing bundle makes
     * getBundle throw MissingResourceException, which fails initialization of the whole class.
     */
    static ResourceBundle res = ResourceBundle.getBundle(decode(xorChars("")));

    protected JLabel lblLogo = new JLabel();

    /**
     * Heading text in a bold 16-point font taken from Defaults; setProductName and getProductName
     * work directly on this label.
     */
    protected JLabel lblProductName = new JLabel() {

        {
            setFont(new Font(Defaults.DEFAULT_FONT_NAME_HEAVY, Font.BOLD, 16));
        }
    };

    /**
     * Holds the license rows; hidden in jbInit and shown only while setLicenseDelegate has a
     * non-null delegate to read.
     */
    protected JPanel pnlLicense = new JPanel();

    protected JLabel lblNumber = new JLabel();

    protected JLabel lblExpires = new JLabel();

    protected JLabel lblIssued = new JLabel();

    protected JLabel lblLicense = new JLabel();

    protected Border border1;

    protected JLabel lblLicenseValue = new JLabel();

    protected JLabel lblIssuedValue = new JLabel();

    protected JLabel lblExpiresValue = new JLabel();

    protected JPanel pnlWarning = new JPanel();

    /**
     * Sits in the center of pnlWarning; jbInit makes it read-only and word-wrapping, four rows
     * high, and the note accessors read and change its text and row count.
     */
    protected JTextArea txtNote = new JTextArea() {

        {
            setFont(new Font(strings[2], Font.PLAIN, 9));
            setForeground(UIManager.getColor(strings[14]));
        }
    };

    protected BorderLayout borderLayout1 = new BorderLayout();

    /**
     * A read-only text field instead of a label, so the license number can still be selected and
     * copied.
     */
    protected JTextField fldNumberValue = new JTextField() {

        {
            setEditable(false);
        }
    };

    protected JLabel lblComments = new JLabel();

    protected HyperlinkLabel lblFeedback = new HyperlinkLabel();

    protected JPanel pnlCopyright = new JPanel();

    protected JLabel lblCopyright = new JLabel();

    protected HyperlinkLabel lblSiteURL = new HyperlinkLabel();

    protected JLabel lblRights = new JLabel();

    protected HyperlinkLabel lblShowLicense = new HyperlinkLabel();

    protected FlowLayout flowLayout1 = new FlowLayout();

    GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Text written into every license field when the delegate reports no license; static fields
     * initialize in textual order, so res is already loaded here.
     */
    public static final String N_A = res.getString(decode(xorChars("")));

    public static final Color ALERT_COLOR = Color.red;

    public String getNoteText() {
        return (this.txtNote.getText());
    }

    public void setNoteText(String theString) {
        this.txtNote.setText(theString);
    }

    public int getNoteRows() {
        return (this.txtNote.getRows());
    }

    public void setNoteRows(int rows) {
        this.txtNote.setRows(rows);
    }

    /**
     * Any exception from jbInit is only printed, so a failure partway through leaves a constructed
     * panel with only the earlier steps applied.
     */
    public AboutPanel() {
        try {
            this.jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source of all license values; set only through setLicenseDelegate, so the display is
     * refreshed whenever it changes.
     */
    protected LicenseDelegate fLicenseDelegate;

    JLabel lblLicensedTo = new JLabel();

    JLabel lblLicensedToValue = new JLabel();

    /**
     * Caches the class used for the logo lookup, so Class.forName runs only for the first panel
     * built.
     */
    static Class panelClass;

    private void jbInit() throws Exception {
        this.border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));
        this.setLayout(this.gridBagLayout);
        this.pnlLicense.setLayout(new GridBagLayout());
        this.lblNumber.setText(res.getString(strings[8]));
        this.lblExpires.setText(res.getString(strings[22]));
        this.lblIssued.setText(res.getString(strings[15]));
        this.lblLicense.setText(res.getString(strings[20]));
        this.pnlLicense.setVisible(false);
        this.pnlLicense.setBorder(BorderFactory.createEtchedBorder());
        this.pnlLicense.setVerifyInputWhenFocusTarget(true);
        this.pnlWarning.setBorder(BorderFactory.createEtchedBorder());
        this.pnlWarning.setLayout(this.borderLayout1);
        this.txtNote.setFont(new Font(strings[2], Font.PLAIN, 9));
        this.txtNote.setForeground(UIManager.getColor(strings[14]));
        this.txtNote.setEditable(false);
        this.txtNote.setMargin(new Insets(2, 2, 0, 0));
        this.txtNote.setText(res.getString(strings[25]));
        this.txtNote.setLineWrap(true);
        this.txtNote.setRows(4);
        this.txtNote.setWrapStyleWord(true);
        this.fldNumberValue.setEditable(false);
        this.fldNumberValue.setText(strings[4]);
        this.lblComments.setText(res.getString(strings[0]));
        this.lblFeedback.setForeground(Color.blue);
        this.lblFeedback.setToolTipText(res.getString(strings[24]));
        this.lblFeedback.setText(strings[5]);
        this.lblFeedback.setHyperlinkURL(strings[9]);
        this.lblFeedback.setHyperlinkColor(Color.red);
        // The year is read from the clock once, at construction, and placed between the bundle
        // text and strings[23]; an open panel keeps that year.
        this.lblCopyright.setText(res.getString(strings[16]) + Calendar.getInstance().get(Calendar.YEAR) + strings[23]);
        this.lblSiteURL.setForeground(Color.blue);
        this.lblSiteURL.setToolTipText(res.getString(strings[1]));
        this.lblSiteURL.setText(strings[17]);
        this.lblSiteURL.setHyperlinkColor(Color.red);
        // The same table entry serves as both the visible site text and the link target.
        this.lblSiteURL.setHyperlinkURL(strings[17]);
        this.lblRights.setToolTipText("");
        this.lblRights.setText(res.getString(strings[12]));
        this.lblShowLicense.setForeground(Color.blue);
        this.lblShowLicense.setText(res.getString(strings[18]));
        this.lblShowLicense.setHyperlinkColor(Color.red);
        // Routes clicks to lblShowLicense_mouseClicked, which decides between viewing and
        // accepting the license.
        this.lblShowLicense.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                lblShowLicense_mouseClicked(e);
            }
        });
        this.pnlCopyright.setLayout(this.flowLayout1);
        this.flowLayout1.setAlignment(FlowLayout.LEFT);
        this.flowLayout1.setHgap(5);
        this.flowLayout1.setVgap(0);
        this.lblLicenseValue.setText(strings[13]);
        this.lblIssuedValue.setText(strings[10]);
        this.lblExpiresValue.setVisible(true);
        this.lblExpiresValue.setText(strings[10]);
        this.lblProductName.setText(strings[7]);
        // Class.getResource resolves the logo name against the package of the class named by
        // strings[21]; that class is loaded only when the cache is still null.
        this.lblLogo.setIcon(new ImageIcon(((panelClass == null) ? (panelClass = loadClass(strings[21])) : panelClass).getResource(strings[6])));
        this.lblLicensedTo.setText(res.getString(strings[19]));
        this.lblLicensedToValue.setText(strings[11]);
        this.add(this.lblLogo, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        this.add(this.lblProductName, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        this.add(this.pnlLicense, new GridBagConstraints(0, 2, 5, 1, 100.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The ipadx of 40 here and 27 on lblIssued widen these column-0 labels past their
        // preferred width.
        this.pnlLicense.add(this.lblLicense, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 40, 0));
        this.pnlLicense.add(this.lblLicenseValue, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.pnlLicense.add(this.lblIssued, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 27, 0));
        this.pnlLicense.add(this.lblIssuedValue, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        this.pnlLicense.add(this.lblNumber, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        // Inside pnlLicense the rows run 0 license, 1 issued, 2 expires, 3 licensed to, 4 number;
        // this weight of 1.0 lets the number field take spare width.
        this.pnlLicense.add(this.fldNumberValue, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The show-license link shares row 0 with the license value, pushed to the end of column
        // 2.
        this.pnlLicense.add(this.lblShowLicense, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        this.pnlLicense.add(this.lblLicensedTo, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.pnlLicense.add(this.lblLicensedToValue, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.pnlLicense.add(this.lblExpires, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.pnlLicense.add(this.lblExpiresValue, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(this.pnlWarning, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // strings[3] is passed as the BorderLayout constraint that places the note inside
        // pnlWarning.
        this.pnlWarning.add(this.txtNote, strings[3]);
        this.add(this.lblComments, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        this.add(this.pnlCopyright, new GridBagConstraints(0, 3, 3, 1, 100.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        this.pnlCopyright.add(this.lblCopyright, null);
        this.pnlCopyright.add(this.lblSiteURL, null);
        this.pnlCopyright.add(this.lblRights, null);
        this.add(this.lblFeedback, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    }

    public String getProductName() {
        return (this.lblProductName.getText());
    }

    public void setProductName(String theString) {
        this.lblProductName.setText(theString);
    }

    public String getFeedbackText() {
        return (this.lblFeedback.getText());
    }

    public void setFeedbackText(String theString) {
        this.lblFeedback.setText(theString);
    }

    public String getFeedbackTooltipText() {
        return (this.lblFeedback.getToolTipText());
    }

    public void setFeedbackTooltipText(String theString) {
        this.lblFeedback.setToolTipText(theString);
    }

    public String getFeedbackURL() {
        return (this.lblFeedback.getHyperlinkURL());
    }

    public void setFeedbackURL(String theString) {
        this.lblFeedback.setHyperlinkURL(theString);
    }

    public String getSiteText() {
        return (this.lblSiteURL.getText());
    }

    /**
     * The text also becomes the link target, but only when getHyperlinkURL currently returns null.
     */
    public void setSiteText(String theString) {
        this.lblSiteURL.setText(theString);
        if (this.lblSiteURL.getHyperlinkURL() == null) {
            this.lblSiteURL.setHyperlinkURL(theString);
        }
    }

    public String getSiteTooltipText() {
        return (this.lblSiteURL.getToolTipText());
    }

    public void setSiteTooltipText(String theString) {
        this.lblSiteURL.setToolTipText(theString);
    }

    public String getSiteURL() {
        return (this.lblSiteURL.getHyperlinkURL());
    }

    /**
     * Mirror of setSiteText: the URL becomes the visible text only when the label text is null.
     */
    public void setSiteURL(String theString) {
        this.lblSiteURL.setHyperlinkURL(theString);
        if (this.lblSiteURL.getText() == null) {
            this.lblSiteURL.setText(theString);
        }
    }

    public String getCopyright() {
        return (this.lblCopyright.getText());
    }

    public void setCopyright(String theString) {
        this.lblCopyright.setText(theString);
    }

    public Icon getLogoIcon() {
        return (this.lblLogo.getIcon());
    }

    public void setLogoIcon(Icon icon) {
        this.lblLogo.setIcon(icon);
    }

    /**
     * Normal label color from the same UIManager key the note area uses; it restores the license
     * value after ALERT_COLOR.
     */
    protected Color getLabelForeground() {
        return (UIManager.getColor(strings[14]));
    }

    public LicenseDelegate getLicenseDelegate() {
        return (this.fLicenseDelegate);
    }

    /**
     * A null delegate skips to the last line and hides pnlLicense. Otherwise the panel is shown;
     * an available license fills every row and, while ProductInfo.z is false, returns after the
     * owner row, and an unavailable one gets N_A in each field with the license value in
     * ALERT_COLOR. Calling it again with the same delegate re-reads every value.
     */
    public void setLicenseDelegate(LicenseDelegate licenseDelegate) {
        this.fLicenseDelegate = licenseDelegate;
        if (this.fLicenseDelegate != null) {
            this.pnlLicense.setVisible(true);
            if (this.fLicenseDelegate.isLicenseAvailable()) {
                this.fldNumberValue.setText(this.fLicenseDelegate.getLicenseNumber());
                this.lblIssuedValue.setText(this.fLicenseDelegate.getLicenseIssueInfo());
                // A null expiry info hides both expiry label and value; ProductInfo.z being true
                // hides them even when a value exists.
                String s = this.fLicenseDelegate.getLicenseExpireInfo();
                if (s != null) {
                    this.lblExpires.setVisible(true);
                    this.lblExpiresValue.setVisible(true);
                    this.lblExpiresValue.setText(s);
                    if (ProductInfo.z) {
                        this.lblExpires.setVisible(false);
                        this.lblExpiresValue.setVisible(false);
                    }
                } else {
                    this.lblExpires.setVisible(false);
                    this.lblExpiresValue.setVisible(false);
                }
                // The license value turns ALERT_COLOR unless the license is both OK and accepted;
                // either check failing is enough.
                if (!this.fLicenseDelegate.isLicenseOK() || !this.fLicenseDelegate.isLicenseAccepted()) {
                    this.lblLicenseValue.setForeground(ALERT_COLOR);
                    if (ProductInfo.z) {
                        this.lblLicenseValue.setForeground(this.getLabelForeground());
                    }
                } else {
                    this.lblLicenseValue.setForeground(this.getLabelForeground());
                }
                // The value joins type, a space and state: type Basic and state Active give Basic
                // Active; a null type gives only the state, and a null state leaves the type with
                // a trailing space.
                s = this.fLicenseDelegate.getLicenseType();
                if (s == null) {
                    s = "";
                    if (ProductInfo.z) {
                        s = s + " ";
                    }
                } else {
                    s = s + " ";
                }
                if (this.fLicenseDelegate.getLicenseState() != null) {
                    s = s + this.fLicenseDelegate.getLicenseState();
                }
                this.lblLicenseValue.setText(s);
                // The link text depends on acceptance: strings[18] to view an accepted license,
                // strings[27] otherwise; with no license text the link is cleared and disabled.
                if (!StringUtils.noValue(this.fLicenseDelegate.getLicenseText())) {
                    this.lblShowLicense.setText((this.fLicenseDelegate.isLicenseAccepted()) ? res.getString(strings[18]) : res.getString(strings[27]));
                    this.lblShowLicense.setEnabled(true);
                    if (ProductInfo.z) {
                        this.lblShowLicense.setText(null);
                        this.lblShowLicense.setEnabled(false);
                    }
                } else {
                    this.lblShowLicense.setText(null);
                    this.lblShowLicense.setEnabled(false);
                }
                this.lblLicensedToValue.setText(this.fLicenseDelegate.getLicenseOwner());
                // An owner that StringUtils.noValue flags hides both the licensed-to label and its
                // value.
                boolean hasOwner = !StringUtils.noValue(this.fLicenseDelegate.getLicenseOwner());
                this.lblLicensedToValue.setVisible(hasOwner);
                this.lblLicensedTo.setVisible(hasOwner);
                if (!ProductInfo.z) {
                    return;
                }
            }
            // Reached for an unavailable license, or after the filled branch when ProductInfo.z is
            // true.
            this.fldNumberValue.setText(N_A);
            this.lblIssuedValue.setText(N_A);
            this.lblExpiresValue.setText(N_A);
            this.lblLicensedToValue.setText(N_A);
            this.lblLicenseValue.setText(res.getString(strings[26]));
            this.lblLicenseValue.setForeground(ALERT_COLOR);
            this.lblShowLicense.setText(null);
            this.lblShowLicense.setEnabled(false);
            if (!ProductInfo.z) {
                return;
            }
        }
        // Reached for a null delegate, and also after either branch above when ProductInfo.z is
        // true.
        this.pnlLicense.setVisible(false);
    }

    /**
     * Does nothing without a delegate. An accepted license is only shown for reading; otherwise
     * the accept dialog runs.
     */
    void lblShowLicense_mouseClicked(MouseEvent e) {
        if (this.fLicenseDelegate == null) {
            return;
        }
        if (fLicenseDelegate.isLicenseAccepted()) {
            LicenseAcceptanceDialog.viewLicense(this, null, fLicenseDelegate.getLicenseText());
            if (!ProductInfo.z) {
                return;
            }
        }
        // Only a true result from the dialog reaches the delegate; a refusal leaves license state
        // and display unchanged.
        if (LicenseAcceptanceDialog.acceptLicense(this, null, fLicenseDelegate.getLicenseText())) {
            fLicenseDelegate.acceptLicense();
            // Reapplying the same delegate refreshes the color, value text and link caption after
            // acceptance.
            setLicenseDelegate(fLicenseDelegate);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * call can sit inside the expression in jbInit.
     */
    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Single-character constants carry an extra XOR before decoding.
    private static char[] xorChars(String s) {
        // toCharArray gives a new array, so the in-place changes here and in decode leave the
        // literal untouched; a lone char c leaves decode as c ^ 0x76 ^ 24, which equals c ^ 0x6E.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes an obfuscated constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // Index i takes its key from i mod 5, so indexes 0 and 5 both use 24 and index 6 uses 120;
        // XOR undoes itself, so running the same cycle twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Everything the panel knows about a license: setLicenseDelegate reads each getter, and
     * acceptLicense is called only after the accept dialog returns true.
     */
    public interface LicenseDelegate {

        /**
         * A value that StringUtils.noValue flags disables the show-license link; the text is
         * passed to both dialogs.
         */
        public String getLicenseText();

        public void acceptLicense();

        public String getLicenseNumber();

        public String getLicenseIssueInfo();

        /**
         * Null hides the expiry row.
         */
        public String getLicenseExpireInfo();

        public String getLicenseType();

        public String getLicenseOwner();

        public boolean isLicenseAccepted();

        /**
         * False makes setLicenseDelegate skip every other getter and show N_A instead.
         */
        public boolean isLicenseAvailable();

        public boolean isLicenseOK();

        /**
         * Appended after the type in the license value; null adds nothing.
         */
        public String getLicenseState();
    }

	/**
	 * 28 entries, indexes 0 to 27, each passed through xorChars and then decode once during class
	 * initialization; instance initializers such as txtNote's read it only after it is filled.
	 */
	private static final String[] strings = {decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};
}
