/*
 * Builds and shows a modal error dialog with an error line, an optional message line, contact and
 * site hyperlink labels, a thank-you line and an OK button, laid out in a three-column grid beside
 * an icon. All fixed text comes from a static string table, filled at class load through toChars
 * then decode, and from a resource bundle. The property accessors read and write the labels
 * directly. The static execute methods pack, centre and show the dialog, which blocks because it
 * is modal until OK hides it. The three-argument variant also builds the dialog and disposes of
 * it.
 */
package com.jp.protection.gui.dialogs;

import dev.gui.HyperlinkLabel;
import dev.gui.JCDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LicenseErrorDialog extends JCDialog 
{
	/**
	 * Filled at class initialisation, before res below, because static initialisers run in order.
	 * jbInit reads entries by position, so reordering the table changes which bundle key, label
	 * text or URL each slot supplies.
	 */
	private static final String[] strings = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	
	/**
	 * Loaded once per class. A bundle that cannot be found throws during class initialisation, and
	 * that leaves the whole class unusable.
	 */
	static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));
	
	JPanel pnlContent = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lblImage = new JLabel();
	JLabel lblContact = new JLabel();
	HyperlinkLabel lblContactValue = new HyperlinkLabel();
	JLabel lblSite = new JLabel();
	HyperlinkLabel lblSiteValue = new HyperlinkLabel();
	JLabel lblThankYou = new JLabel();
	JButton btnOK = new JButton();
	JPanel pnlContact = new JPanel();
	JPanel pnlSite = new JPanel();
	FlowLayout flowLayout2 = new FlowLayout();
	FlowLayout flowLayout3 = new FlowLayout();
	JLabel lblErrorText = new JLabel();
	JLabel lblMessage = new JLabel();
	
	public LicenseErrorDialog(Component owner)
	{
		// The owner is reduced to its enclosing Frame. For a null owner, JOptionPane falls back to
		// its shared root frame.
		super(JOptionPane.getFrameForComponent(owner));
		
		try 
		{
			jbInit();
		}
		catch(Exception e) 
		{
			// Failures are only printed, so construction still returns a dialog that may be partly
			// assembled.
			e.printStackTrace();
		}
	}
	
	public LicenseErrorDialog()
	{
		try 
		{
			jbInit();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes only the content pane's look, not the dialog's other panes.
	 */
	public void updateUI()
	{
		((JComponent) getContentPane()).updateUI();
	}
	
	private void jbInit() throws Exception 
	{
		// Because the dialog is modal, setVisible(true) in execute does not return until btnOK
		// hides it.
		setModal(true);
		pnlContent.setLayout(gridBagLayout1);
		lblImage.setIcon(UIManager.getIcon(strings[9]));
		lblContact.setText(res.getString(strings[0]));
		lblContactValue.setForeground(Color.blue);
		lblContactValue.setText(strings[1]);
		lblContactValue.setHyperlinkColor(Color.red);
		// The contact label's visible text and its link target come from different table entries,
		// whereas the site label uses one entry for both.
		lblContactValue.setHyperlinkURL(strings[2]);
		lblSite.setText(res.getString(strings[7]));
		lblSiteValue.setForeground(Color.blue);
		lblSiteValue.setText(strings[6]);
		lblSiteValue.setHyperlinkColor(Color.red);
		lblSiteValue.setHyperlinkURL(strings[6]);
		lblThankYou.setText(res.getString(strings[3]));
		btnOK.setText(res.getString(strings[8]));
		btnOK.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				btnOK_actionPerformed(e);
			}
		});
		pnlContact.setLayout(flowLayout2);
		// A zero vertical gap keeps each prompt and its link on a single tight row inside the
		// grid.
		flowLayout2.setHgap(2);
		flowLayout2.setVgap(0);
		pnlSite.setLayout(flowLayout3);
		flowLayout3.setHgap(2);
		flowLayout3.setVgap(0);
		lblErrorText.setHorizontalAlignment(SwingConstants.CENTER);
		lblErrorText.setText(strings[5]);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(pnlContent, strings[4]);
		// Column 0 holds the icon across rows 0 to 2. Column 1 holds error text, message, contact
		// and site in rows 0 to 3. Rows 4 and 5 span all three columns. Only the column-1 cells
		// have weightx 1.0, so extra width goes to the text.
		pnlContent.add(lblImage, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnlContent.add(lblThankYou, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 2, 0));
		pnlContent.add(btnOK, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		pnlContent.add(pnlContact, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		pnlContact.add(lblContact, null);
		pnlContact.add(lblContactValue, null);
		pnlContent.add(pnlSite, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		pnlSite.add(lblSite, null);
		pnlSite.add(lblSiteValue, null);
		pnlContent.add(lblErrorText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		pnlContent.add(lblMessage, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		btnOK.setDefaultCapable(true);
		getRootPane().setDefaultButton(btnOK);
		// Starts hidden, so the grid reserves no row until setMessage supplies non-empty text.
		lblMessage.setVisible(false);
	}
	
	void btnOK_actionPerformed(ActionEvent e) 
	{
		// The result is recorded before hiding, so it is already set when the modal setVisible
		// call in execute returns.
		setModalResult(RESULT_OK);
		setVisible(false);
	}
	
	public String getMessage()
	{
		return lblMessage.getText();
	}
	
	public void setMessage(String value)
	{
		lblMessage.setText(value);
		// Null or "" hides the row. execute's pack sizes the dialog from whatever visibility holds
		// at that moment.
		lblMessage.setVisible(value != null && !value.equals(""));
	}
	
	public String getErrorText()
	{
		return lblErrorText.getText();
	}
	
	public void setErrorText(String value)
	{
		lblErrorText.setText(value);
	}
	
	public String getContactPrompt()
	{
		return lblContact.getText();
	}
	
	public void setContactPrompt(String value)
	{
		lblContact.setText(value);
	}
	
	public String getContactText()
	{
		return lblContactValue.getText();
	}
	
	public void setContactText(String value)
	{
		lblContactValue.setText(value);
	}
	
	public String getContactTooltipText()
	{
		return lblContactValue.getToolTipText();
	}
	
	public void setContactTooltipText(String value)
	{
		lblContactValue.setToolTipText(value);
	}
	
	public String getContactURL()
	{
		return lblContactValue.getHyperlinkURL();
	}
	
	public void setContactURL(String value)
	{
		lblContactValue.setHyperlinkURL(value);
	}
	
	public String getSiteText()
	{
		return lblSiteValue.getText();
	}
	
	public void setSiteText(String value)
	{
		lblSiteValue.setText(value);
	}
	
	public String getSiteTooltipText()
	{
		return lblSiteValue.getToolTipText();
	}
	
	public void setSiteTooltipText(String value)
	{
		lblSiteValue.setToolTipText(value);
	}
	
	public String getSiteURL()
	{
		return lblSiteValue.getHyperlinkURL();
	}
	
	public void setSiteURL(String value)
	{
		lblSiteValue.setHyperlinkURL(value);
	}
	
	/**
	 * Does not dispose the dialog, so the caller still owns it and can read its state afterwards.
	 */
	public static void execute(LicenseErrorDialog dialog)
	{
		dialog.pack();
		dialog.centerOnOwner();
		dialog.setVisible(true);
	}
	
	/**
	 * The finally block disposes the dialog even if setTitle or setErrorText throws. No result is
	 * returned to the caller.
	 */
	public static void execute(Component owner, String title, String errorText)
	{
		LicenseErrorDialog dialog = new LicenseErrorDialog(owner);
		
		try
		{
			dialog.setTitle(title);
			dialog.setErrorText(errorText);
			
			execute(dialog);
		}
		finally
		{
			dialog.dispose();
		}
	}
	
	/*
	 * First step of restoring a masked string literal: single-character
	 * literals get their character pre-masked.
	 */
	private static char[] toChars(String s)
	{
		// Only a one-character literal gets this extra XOR with 0x6c (108). decode then XORs index
		// 0 with 70, so such a character ends up XORed with both values.
		char[] chars = s.toCharArray();
		
		if (chars.length == 1)
		{
			chars[0] ^= 0x6c;
		}
		
		return chars;
	}
	
	/*
	 * Second step: every character is unmasked with a rotating five-value key.
	 */
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			
			// The key cycles with period five. For example, index 7 gives 7 % 5 = 2 and uses key
			// 18.
			switch (i % 5)
			{
			case 0:
				key = 70;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 108;
				break;
			}
			
			chars[i] = (char) (chars[i] ^ key);
		}
		
		// Interning makes equal restored values share one pooled String instance.
		return new String(chars).intern();
	}
}
