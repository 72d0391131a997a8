/*
 * Runs online license deactivation on a background thread while the progress pane is shown. start
 * calls the superclass start, then launches a thread that calls deactivateOnline() on the
 * LicenseDeactivationWizard. The thread's finally block queues processDeactivationResult() on the
 * Swing event thread, so the result is handled whether deactivation returns or throws. stop halts
 * that thread.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class LicenseDeactivationProgressPane extends ProgressWizardPane
{
	static ResourceBundle res;

	public static final String NAME;
    
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[4];
		NAME = decode(toChars(""));
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		STRINGS = strings;
		res = ResourceBundle.getBundle(decode(toChars("")));
	}
	
	{
		setName(NAME);
		pnlWizardHeader.setDescriptionText(res.getString(STRINGS[3]));
		pnlWizardHeader.setNameText(res.getString(STRINGS[1]));
   		putClientProperty(STRINGS[2], STRINGS[0]);
   	}
   	
	/**
	 * Holds the thread from the most recent start; each call to start replaces it.
	 */
	protected Thread fThread;

	public LicenseDeactivationProgressPane()
	{
	}
	
	/**
	 * Returns true if no thread was ever started; otherwise it stops the thread and returns that
	 * thread's interrupted flag.
	 */
	@Override
	public boolean stop()
	{
		boolean result = true;
		if(fThread != null)
		{
			fThread.stop();
			result = fThread.isInterrupted();
		}
		
		return result;
	}
	
	/**
	 * Returns true at once after launching the thread, without waiting for deactivation to
	 * complete.
	 */
	@Override
	public boolean start()
	{
		super.start();
		
		fThread = new Thread() 
		{
			public void run()
			{
				LicenseDeactivationWizard wizard = (LicenseDeactivationWizard) getWizardDialog();
				try
				{
					wizard.deactivateOnline();
				}
				finally
				{
					// invokeLater moves result handling onto the Swing event thread, since the
					// dialog's components should only be touched there.
					SwingUtilities.invokeLater(
						new Runnable() 
						{
							public void run()
							{
								wizard.processDeactivationResult();
							}
						});
				};
			}
		};
		fThread.start();
		return true;
	}
	
	@Override
	protected String getCancelPrompt()
	{
		return null;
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
		chars[0] ^= 0x1e;
		return chars;
	}

	/**
	 * XORs each character with a key cycled by index mod 5 (100, 96, 68, 23, 30) and interns the
	 * result.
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
					key = 100;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 30;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
