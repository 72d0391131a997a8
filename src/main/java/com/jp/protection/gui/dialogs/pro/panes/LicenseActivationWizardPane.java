/*
 * Shows a wizard step with up to three mutually exclusive radio buttons: activate online, activate
 * offline, or choose a license. The bit mask fOptions decides which buttons are visible, and the
 * online button also needs LicensingFacadeProvider.hasProviders(). updateOptions then selects the
 * first visible button; it runs when the pane is attached to a dialog and when setOptions changes
 * the mask. canFinish, finish and next read the selected button. For online activation they also
 * read the options of the LicenseActivationWizard host's license, which decide whether the wizard
 * finishes here or moves on to another pane.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LicenseActivationWizardPane extends WizardPane
{
    /**
     * Loaded at the end of the static initializer; jbInit reads every label text from it.
     */
    static ResourceBundle res;
        
    public static final String NAME;
       
	private static final String[] STRINGS;

	/**
	 * Builds NAME and the 11-entry STRINGS table first, then the bundle name, so the labels and
	 * pane names are ready before any instance is built.
	 */
	static
	{
		String[] strings = new String[11];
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
		STRINGS = strings;
		res = ResourceBundle.getBundle(decode(toChars("")));
	}
	
    /**
     * The name is set before jbInit. An exception in jbInit is printed and swallowed, which also
     * skips the putClientProperty call, so the pane can be left partly built.
     */
    public LicenseActivationWizardPane()
    {
    	setName(NAME);
   		try {
    		jbInit();
    		putClientProperty(STRINGS[0], STRINGS[1]);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * rbtnChooseLicense is declared further down, but like these fields it is an instance field
	 * initializer, so it exists before the constructor calls jbInit.
	 */
	WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	JRadioButton rbtnActivateOnline = new JRadioButton();
	JRadioButton rbtnActivateOffline = new JRadioButton();
	ButtonGroup fButtonGroup = new ButtonGroup();
	GridBagLayout gridBagLayout = new GridBagLayout();
	JPanel pnlFill = new JPanel();

	private void jbInit() throws Exception
   	{
   		setLayout(gridBagLayout);
   		pnlWizardHeader.setDescriptionText(res.getString(STRINGS[6]));
   		pnlWizardHeader.setNameText(res.getString(STRINGS[2]));
   		// This preselection only holds until updateOptions runs, which picks the first visible
   		// button instead.
   		rbtnActivateOnline.setSelected(true);
   		rbtnActivateOnline.setText(res.getString(STRINGS[3]));
   		rbtnActivateOnline.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e)
			{
				rbtnActivateOnline_actionPerformed(e);
			}
   		});
		rbtnActivateOffline.setText(res.getString(STRINGS[5]));
		rbtnActivateOffline.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rbtnActivateOffline_actionPerformed(e);
			}
		});
		rbtnChooseLicense.setText(res.getString(STRINGS[4]));
		rbtnChooseLicense.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rbtnChooseLicense_actionPerformed(e);
			}
		});

		// Grouping the three buttons makes them mutually exclusive, so next() sees exactly one of
		// them selected.
		fButtonGroup.add(rbtnActivateOnline);
		fButtonGroup.add(rbtnActivateOffline);
		fButtonGroup.add(rbtnChooseLicense);
		add(pnlWizardHeader,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(rbtnActivateOnline,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
		add(rbtnActivateOffline,
				new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		add(rbtnChooseLicense,
				new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		// pnlFill sits in row 10 with weighty 1.0, so it takes up all extra height and keeps the
		// header and buttons packed at the top.
		add(pnlFill, new GridBagConstraints(1, 10, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
					GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
   	}
   
	/**
	 * Visibility is recomputed on attach, so hasProviders() is checked again at that point, not
	 * only when the options change.
	 */
	@Override
	public void setWizardDialog(WizardDialog aWizardDialog)
	{
		super.setWizardDialog(aWizardDialog);
		updateOptions();
	}
	
	@Override
	public boolean canFinish()
	{
		// Finish is only offered for online activation when license option bit 4 is not set.
		boolean result = false;
		if(rbtnActivateOnline.isSelected())
			result = ! BitTools.checkBit(((LicenseActivationWizard) getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(), 4);
		return result;
	}
	
	/**
	 * Returns 1 only for online activation when checkBit reports position 4 clear, which is the
	 * same case in which canFinish allows finishing; every other case returns 0.
	 */
	@Override
	public int finish()
	{
		int result = 0;
		if(rbtnActivateOnline.isSelected())
			result = (BitTools.checkBit(((LicenseActivationWizard) getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(), 4) ? 0 : 1);
		return result;
	}
	
	/**
	 * Only the online and offline buttons count, so a pane whose only visible button is
	 * choose-license reports false here.
	 */
	@Override
	public boolean canNext()
	{
		return rbtnActivateOnline.isVisible() || rbtnActivateOffline.isVisible(); 
    }

    /**
     * Maps the selection to a pane name: online with position 4 set goes to STRINGS[7] and online
     * with it clear to STRINGS[9]; offline goes to STRINGS[8] and choose-license to STRINGS[10].
     * If nothing is selected, the result is null.
     */
    @Override
    public String next()
    {
        String name = null;
        if(rbtnActivateOnline.isSelected())
            name = 
            	BitTools.checkBit(((LicenseActivationWizard) getWizardDialog()).getLicenseHost().getLicense().getLicenseOptions(), 4) ? 
            		STRINGS[7] :
            		STRINGS[9];
        else if(rbtnActivateOffline.isSelected())
        	name = STRINGS[8];
        else if (rbtnChooseLicense.isSelected())
        	name = STRINGS[10];
        return name; 
    }
    
	/**
	 * Each button handler calls the dialog's update(), because canFinish and next depend on which
	 * button is selected.
	 */
	void rbtnActivateOnline_actionPerformed(ActionEvent e)
	{
		getWizardDialog().update();
	} 
	void rbtnActivateOffline_actionPerformed(ActionEvent e)
	{
		getWizardDialog().update();
	} 
	
	public int getOptions()
	{
		return fOptions;
	}
	
	/**
	 * updateOptions runs only when the mask actually changes, so setting the same value again
	 * keeps the user's current selection.
	 */
	public void setOptions(int options)
	{
		if(fOptions != options)
		{
			fOptions = options;
			updateOptions();
		}
	}
	
	/**
	 * Selection precedence is online, then offline, then choose-license. For example, with no
	 * providers the online button is hidden, so the offline button is selected if its bit is set.
	 * If no button is visible, the previous selection stays.
	 */
	protected void updateOptions()
	{ 
		rbtnActivateOnline.setVisible(
				LicensingFacadeProvider.hasProviders() && 
				BitTools.checkBit(fOptions, LicenseActivationWizard.OPTION_ACTIVATE_ONLINE));
		rbtnActivateOffline.setVisible(
			BitTools.checkBit(
					fOptions, 
					LicenseActivationWizard.OPTION_ACTIVATE_OFFLINE));
		rbtnChooseLicense.setVisible(
				BitTools.checkBit(
					fOptions, 
					LicenseActivationWizard.OPTION_CHOOSE_LICENSE));
		
		if(rbtnActivateOnline.isVisible())
			rbtnActivateOnline.setSelected(true);
		else if(rbtnActivateOffline.isVisible())
			rbtnActivateOffline.setSelected(true);
		else if(rbtnChooseLicense.isVisible())
			rbtnChooseLicense.setSelected(true);
	}
	
	protected int fOptions = LicenseActivationWizard.DEFAULT_OPTIONS;
	JRadioButton rbtnChooseLicense = new JRadioButton();
	public void rbtnChooseLicense_actionPerformed(ActionEvent e)
	{
		getWizardDialog().update();
	}

	/**
	 * The issue name and description are stored only in the header panel; these accessors read and
	 * write its texts.
	 */
	public String getIssueDescription()
	{
		return pnlWizardHeader.getDescriptionText();
	}

	public void setIssueDescription(String description)
	{
		pnlWizardHeader.setDescriptionText(description);
	}

	public String getIssueName()
	{
		return pnlWizardHeader.getNameText();
	}

	public void setIssueName(String name)
	{
		pnlWizardHeader.setNameText(name);
	}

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
		chars[0] ^= 0x66;
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index mod 5; for example, index 7
	 * gives 7 % 5 = 2, so the key is 75. The result is interned, so equal constants share one
	 * String instance.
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
					key = 6;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
