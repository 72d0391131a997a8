/*
 * Shows license text in a modal dialog, in a read-only editor, either for acceptance through a
 * pair of radio buttons or for viewing only. The static acceptLicense and viewLicense methods each
 * build a dialog, set its text and mode through setLicenseAccepted, then pack, center, show and
 * dispose it. In acceptance mode OK stays disabled until Accept is selected. The caller reads the
 * outcome from the modal result that the OK or Cancel handler stores before hiding the dialog.
 * Visible labels come from a resource bundle, keyed by entries of a static string table.
 */
package com.jp.gui;

import dev.gui.GradientPanel;
import dev.gui.OkCancelHelpDialog;
import dev.gui.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Modal dialog that shows the EULA (End User License) of the product.
 */
public class LicenseAcceptanceDialog extends OkCancelHelpDialog {

	/**
	 * Exceptions from jbInit are only printed, so a failed build still returns a dialog, possibly
	 * with some controls unset.
	 */
	public LicenseAcceptanceDialog() {
		try {
			jbInit();

			setLicenseAccepted(false);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The owner is resolved to its enclosing frame so the modal dialog belongs to it; unlike the
	 * no-argument constructor this one does not call setLicenseAccepted, so callers must choose
	 * the mode.
	 */
	public LicenseAcceptanceDialog(Component window) {
		super(JOptionPane.getFrameForComponent(window));
		try {
			jbInit();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public boolean isLicenseAccepted() {
		return fLicenseAccepted;
	}

	/**
	 * True hides both radio buttons and OK and relabels Cancel, leaving Cancel as the only way to
	 * close; false shows them again; the enabled state of OK is left unchanged.
	 */
	public void setLicenseAccepted(boolean licenseAccepted_) {

		fLicenseAccepted = licenseAccepted_;

		if (fLicenseAccepted) {
			lblPrompt.setText(res.getString(strings[2]));
			rbtnAccept.setVisible(false);
			rbtnReject.setVisible(false);
			btnOk.setVisible(false);
			btnCancel.setText(res.getString(strings[0]));
		}
		else {
			lblPrompt.setText(res.getString(strings[1]));
			rbtnAccept.setVisible(true);
			rbtnReject.setVisible(true);
			btnOk.setVisible(true);
			btnCancel.setText(res.getString(strings[3]));
		}
	}

	// Data

	protected boolean fLicenseAccepted = false;

	protected JPanel pnlLicense = new JPanel();

	protected GridBagLayout gridBagLayout1 = new GridBagLayout();

	protected JLabel lblPrompt = new JLabel();

	protected JScrollPane fScrollPane = new JScrollPane();

	/**
	 * Initialize GUI controls.
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		btnHelp.setVisible(false);
		setModal(true);
		this.setTitle(res.getString(strings[6]));
		pnlLicense.setLayout(gridBagLayout1);
		lblPrompt.setIcon(UIManager.getIcon(strings[10]));
		btnOk.setText(res.getString(strings[5]));
		btnOk.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed(e);
			}
		});
		btnCancel.setText(res.getString(strings[3]));
		btnCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		fScrollPane.setPreferredSize(new Dimension(450, 300));
		edtLicenseText.setEditable(false);
		edtLicenseText.setContentType(strings[4]);

		rbtnAccept.setText(res.getString(strings[9]));
		rbtnAccept.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				rbtnAccept_actionPerformed(e);
			}
		});

		rbtnReject.setText(res.getString(strings[8]));
		rbtnReject.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				rbtnReject_actionPerformed(e);
			}
		});
		pnlHeader.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEADING);
		pnlHeader.setOpaque(false);
		// Reject starts selected and OK starts disabled, so the user must actively choose Accept
		// before OK can be pressed.
		rbtnReject.setSelected(true);
		this.getContentPane().add(pnlLicense, strings[7]);
		pnlLicense.add(fScrollPane, new GridBagConstraints(0, 1, 4, 1, 100.0, 100.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		pnlLicense.add(rbtnAccept, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		pnlLicense.add(rbtnReject, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		pnlLicense.add(pnlHeader, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		pnlHeader.add(lblPrompt);
		fScrollPane.getViewport().add(edtLicenseText, null);
		btnOk.setEnabled(false);
		// Grouping makes the radio buttons mutually exclusive, so selecting one deselects the
		// other.
		fAcceptButtonGroup.add(rbtnAccept);
		fAcceptButtonGroup.add(rbtnReject);
		UIUtils.applyComponentOrientation(this);
	}

	/**
	 * The result is stored before hiding because hiding ends the blocking modal show, after which
	 * the caller reads it.
	 */
	void btnOK_actionPerformed(ActionEvent ae) {
		this.setModalResult(RESULT_OK);
		this.setVisible(false);
	}

	void btnCancel_actionPerformed(ActionEvent ae) {
		this.setModalResult(RESULT_CANCEL);
		this.setVisible(false);
	}

	public String getLicenseText() {
		return edtLicenseText.getText();
	}

	public void setLicenseText(String text) {

		// Set the text and position the caret at the top of the displayed text
		edtLicenseText.setText(text);
		edtLicenseText.setCaretPosition(0);
	}

	/**
	 * Shows the specified EULA text to the user and asks for acceptance.
	 * 
	 * @param owner
	 *            Owning component.
	 * @param title
	 *            Dialog title, or null to keep the default title.
	 * @param eulaText
	 *            License text to display.
	 * @return true if the user accepted the license.
	 */
	public static boolean acceptLicense(Component owner, String title, String eulaText) {

		// Display the EULA text

		LicenseAcceptanceDialog dlg = new LicenseAcceptanceDialog(owner);
		// The finally block disposes the dialog whether showing it returns normally or throws.
		try {
			if (title != null)
				dlg.setTitle(title);
			dlg.setLicenseText(eulaText);
			dlg.setLicenseAccepted(false);
			dlg.pack();
			dlg.centerOnOwner();
			dlg.setVisible(true);

			// A modal setVisible(true) blocks until a handler hides the dialog; only RESULT_OK
			// gives true, and any other result, such as Cancel, gives false.
			return (dlg.getModalResult() == RESULT_OK);
		}
		finally {
			dlg.dispose();
		}
	}

	public static void viewLicense(Component owner, String title, String eulaText) {

		// Display the EULA text

		LicenseAcceptanceDialog dlg = new LicenseAcceptanceDialog(owner);
		try {
			if (title != null)
				dlg.setTitle(title);
			dlg.setLicenseText(eulaText);
			// True selects view-only mode, so no result is read afterwards.
			dlg.setLicenseAccepted(true);
			dlg.pack();
			dlg.centerOnOwner();
			dlg.setVisible(true);
		}
		finally {
			dlg.dispose();
		}
	}

	// Data

	JEditorPane edtLicenseText = new JEditorPane();

	JRadioButton rbtnAccept = new JRadioButton();

	JRadioButton rbtnReject = new JRadioButton();

	ButtonGroup fAcceptButtonGroup = new ButtonGroup();

	JPanel pnlHeader = new GradientPanel();

	FlowLayout flowLayout1 = new FlowLayout();

	/**
	 * Both radio handlers recompute from the Accept state, so OK is enabled exactly while Accept
	 * is selected.
	 */
	void rbtnAccept_actionPerformed(ActionEvent ae) {
		btnOk.setEnabled(rbtnAccept.isSelected());
	}

	void rbtnReject_actionPerformed(ActionEvent ae) {
		btnOk.setEnabled(rbtnAccept.isSelected());
	}

	/**
	 * The bundle name is computed once at class load; ResourceBundle.getBundle throws
	 * MissingResourceException if no bundle is found, which fails class initialization.
	 */
	static ResourceBundle res = ResourceBundle.getBundle(decode(prepare(""))); //$NON-NLS-1$

	/**
	 * Entries are used by position in jbInit and setLicenseAccepted, so reordering this table
	 * changes which key each control uses.
	 */
	private static final String[] strings = { decode(prepare("")), decode(prepare("")), //$NON-NLS-1$ //$NON-NLS-2$
	decode(prepare("")), //$NON-NLS-1$
	decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), //$NON-NLS-1$ //$NON-NLS-2$
	decode(prepare("")), decode(prepare("")), decode(prepare(""))//$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Each char is XORed in place with a key picked by index mod 5, so the five keys repeat every
	 * five chars; for example index 7 uses the key for 7 % 5 = 2. The argument array is altered
	 * and the interned result is returned.
	 */
	private static String decode(char[] c) {
		int key = 0;
		for (int index = 0; c.length > index; ++index) {
			switch (index % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 45;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 16;
				break;
			}
			c[index] ^= key;
		}

		return new String(c).intern();
	}

	/**
	 * Only an array of length exactly one has its first char XORed with 16 before decoding; empty
	 * or longer arrays pass through unchanged.
	 */
	private static char[] prepare(String str) {
		char[] c = str.toCharArray();
		if (2 > c.length) {
			if (0 != c.length)
				c[0] ^= 16;
		}
		return c;
	}
}
