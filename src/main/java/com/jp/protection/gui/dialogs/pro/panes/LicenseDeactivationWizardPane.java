/*
 * Asks the user to confirm license deactivation. Next is enabled only when the confirmation box is
 * ticked and the host reports canDeactivateLicense(). next() itself deactivates the license,
 * stores the returned key in the wizard, and then picks the following pane. If, afterwards, the
 * license state is not 5 while checkBit reports position 4 set in fOptions, it shows an error and
 * routes to STRINGS[1] instead of fNextPaneName. This pane never offers Finish.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.gui.wizard.WizardDialog;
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

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LicenseDeactivationWizardPane extends WizardPane 
	implements ActionListener
{
	public static final String NAME;
		
	private static final String[] STRINGS;
		
	static ResourceBundle res;

	static
	{
		String[] strings = new String[12];
		NAME = decode(toChars(""));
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
		strings[10] = decode(toChars(""));
		strings[11] = decode(toChars(""));
		STRINGS = strings;
		res = ResourceBundle.getBundle(decode(toChars("")));
	}
	
	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JCheckBox chkConfirmation = new JCheckBox();
	JLabel lblNote = new JLabel();
	JPanel pnlFill = new JPanel();
	
	public LicenseDeactivationWizardPane()
	{
		try
		{
			setName(NAME);
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Casts the attached dialog, so it needs the pane to be attached to a
	 * LicenseDeactivationWizard first.
	 */
	protected LicenseHostPro getLicenseHost()
	{
		return ((LicenseDeactivationWizard) fWizardDialog).getLicenseHost();
	}
	
	/**
	 * Each call has a side effect: it deactivates through the host and overwrites the wizard's
	 * stored deactivation key.
	 */
	@Override
	public String next()
	{
		String result = fNextPaneName; 
		LicenseHostPro licenseHost = getLicenseHost();
		String deactivationKey = licenseHost.deactivateLicense();
		((LicenseDeactivationWizard) fWizardDialog).setDeactivationKey(deactivationKey);
		// The state is read with getLicense(false) after deactivation, so the check sees the
		// result of the call just made.
		if( licenseHost.getLicense(false).getLicenseState() != 5 &&
			BitTools.checkBit(fOptions, 4))
		{
			WizardDialog.error(this, res.getString(STRINGS[0]));
			result = STRINGS[1];
		}
		return result;
	}
	
	@Override
	public boolean canNext()
	{
		return chkConfirmation.isSelected() && getLicenseHost().canDeactivateLicense();
	}

	JLabel lblIcon = new JLabel();
	
	private void jbInit()
		throws Exception
	{
		// Sets a fixed preferred size of 370 by 220 pixels.
		setPreferredSize(new Dimension(370, 220));
		chkConfirmation.addActionListener(this);
		setLayout(new GridBagLayout());
		lblIcon.setIcon(UIManager.getIcon(STRINGS[8]));
		pnlWizardHeader.setDescriptionText(res.getString(STRINGS[5]));
		pnlWizardHeader.setNameText(res.getString(STRINGS[4]));
		chkConfirmation.setText(res.getString(STRINGS[9]));
		lblNote.setRequestFocusEnabled(true);
		// The note text joins fixed table strings with two bundle entries, in this order.
		lblNote.setText(STRINGS[10] + 
				res.getString(STRINGS[11]) + 
				STRINGS[3] + 
				STRINGS[7] + 
				res.getString(STRINGS[2]) + 
				STRINGS[6]);
		lblNote.setVerticalAlignment(SwingConstants.TOP);
		// A zero minimum and preferred size leaves pnlFill only the height that weighty 1.0 hands
		// it, so it doesn't enlarge the pane.
		pnlFill.setMinimumSize(new Dimension(0, 0));
		pnlFill.setPreferredSize(new Dimension(0, 0));
		// Layout: the header fills row 0, the icon and the note share row 1, the checkbox spans
		// row 2, and pnlFill takes up the leftover height in row 3.
		add(pnlWizardHeader, 
			new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, 
					new Insets(0, 0, 0, 0), 0, 0));
		add(chkConfirmation, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(lblNote, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));
		add(pnlFill, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(lblIcon,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
	}
	
	@Override
	public boolean canFinish()
	{
		return false;
	}
	
	@Override
	public int finish()
	{
		return 0;
	}
	
	/**
	 * Only toggles of the checkbox trigger update(), because canNext depends on its state.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == chkConfirmation)
		{
			update();
		}
	}
	
	public int getOptions()
	{
		return fOptions;
	}
	
	/**
	 * Unlike the activation pane, this setter refreshes nothing; the mask is read only later,
	 * inside next().
	 */
	public void setOptions(int options)
	{
		fOptions = options;
	}
	
	/**
	 * The default mask is 3.
	 */
	protected int fOptions = 3;

	// The string constants are stored XOR-masked and unmasked once at class load.
	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		int length;
		do
		{
			length = chars.length;
			if(length != 1)
				return chars;
		}
		while(length == 0);
		chars[0] ^= 0x4a;
		return chars;
	}

	/**
	 * XORs each character with a key cycled by index mod 5 (122, 103, 125, 100, 74) and interns
	 * the result.
	 */
	private static String decode(char[] chars)
	{
		int i = 0;
		while(i < chars.length)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 122;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
