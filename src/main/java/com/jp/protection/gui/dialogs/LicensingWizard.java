/*
 * Sets up a licensing wizard with three panes, added in this order: licensing options, license
 * location and offline licensing. Issue text, evaluation flags and option bits are passed straight
 * through to the first pane. Product info set on the wizard updates the title and is passed to the
 * first and third panes. Showing the wizard requires the inherited license reader, and
 * executeModal always restarts at the first pane. The init(reader, product) method supplies the
 * reader and product, then loads the issue text from the bundle.
 */
package com.jp.protection.gui.dialogs;

import com.jp.protection.gui.dialogs.panes.LicenseLocationWizardPane;
import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;
import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;

import dev.gui.ResourceUtils;
import dev.gui.UIUtils;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JPanel;

public class LicensingWizard extends BasicLicenseWizard 
{
	/**
	 * Entries are read by position in the constructor, init, setProductInfo and setVisible, so the
	 * order matters.
	 */
	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))};
    
    static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));
    
    /**
     * These public constants are restored at class load by the same toChars and decode steps as
     * the table.
     */
    public static final String NAME_LICENSING_SERVER_WIZARD_PANE = 
        decode(toChars(""));
    
    public static final String NAME_REQUEST_EVALUATION_WIZARD_PANE = 
        decode(toChars(""));
    
    public static final String NAME_ENTER_SERIAL_NUMBER_WIZARD_PANE = 
        decode(toChars(""));
    
    /**
     * Each option is a distinct power of two (1 to 32), so options combine with bitwise OR and are
     * tested with AND.
     */
    public static final int OPTION_SKIP_CUSTOMER_INFO_S_N = 1;
    public static final int OPTION_ALLOW_EVAL             = 2;
    public static final int OPTION_ALLOW_EXT_EVAL         = 4;
    public static final int OPTION_ALLOW_S_N              = 8;
    public static final int OPTION_ALLOW_OFFLINE          = 16;
    public static final int OPTION_ALLOW_GETTING_LS       = 32;
   
    /**
     * 2 | 4 | 8 | 16 = 30. Skipping customer info (1) and getting LS (32) are left off.
     */
    public static final int DEFAULT_OPTIONS = 
        OPTION_ALLOW_EVAL |
        OPTION_ALLOW_EXT_EVAL |
        OPTION_ALLOW_S_N |
        OPTION_ALLOW_OFFLINE;
    
    protected LicensingWizardPane fLicensingWizardPane;
    protected LicenseLocationWizardPane fLicenseLocationWizardPane;
    protected OfflineLicensingWizardPane fOfflineLicensingWizardPane;

    /**
     * Loaded once at class initialisation and shared by every wizard instance.
     */
    protected static final Icon WIZARD_ICON =
        ResourceUtils.loadImageIcon(LicensingWizard.class, decode(toChars("")));
    
    public LicensingWizard(Component owner)
    {
        super(owner);
        // Runs after the base wizard exists, so the panes can be registered. The pane fields are
        // therefore non-null once construction returns.
        init();
        
        ((JPanel)getContentPane()).putClientProperty(strings[6], strings[7]);
    }
    
    public LicensingWizard()
    {
        this(null);
    }
    
    public String getIssueDescription()
    {
        return fLicensingWizardPane.getIssueDescription();
    }
    
    public void setIssueDescription(String value)
    {
        fLicensingWizardPane.setIssueDescription(value);
    }
    
    public String getIssueName()
    {
        return fLicensingWizardPane.getIssueName();
    }
    
	public boolean isRequestExtEvaluation() {
		return fLicensingWizardPane.isRequestExtEvaluation();
	}
	
	public void setRequestExtEvaluation(boolean value) {
		fLicensingWizardPane.setRequestExtEvaluation(value);
	}
	
	public boolean isRequestEvalEnabled() {
		return fLicensingWizardPane.isRequestEvalEnabled();
	}
	
	public void setRequestEvalEnabled(boolean value) {
		fLicensingWizardPane.setRequestEvalEnabled(value);
	}

    public void setIssueName(String value)
    {
        fLicensingWizardPane.setIssueName(value);
    }
    
    public int getOptions()
    {
        return fLicensingWizardPane.getOptions();
    }
    
    public void setOptions(int value)
    {
        fLicensingWizardPane.setOptions(value);
    }
    
    public LicensingWizardPane getLicensingWizardPane()
    {
        return fLicensingWizardPane;
    }
    
    public LicenseLocationWizardPane getLicenseLocationWizardPane()
    {
        return fLicenseLocationWizardPane;
    }
    
    public OfflineLicensingWizardPane getOfflineLicensingWizardPane()
    {
        return fOfflineLicensingWizardPane;
    }


    /**
     * Panes are registered in the order they are added.
     */
    private void init()
    {
        setWizardIcon(WIZARD_ICON);
        
        /*
         * Licensing options wizard page.
         */
        fLicensingWizardPane = new LicensingWizardPane();
        addWizardPane(fLicensingWizardPane);
        
        /*
         * License location wizard page.
         */
        fLicenseLocationWizardPane = new LicenseLocationWizardPane();
        addWizardPane(fLicenseLocationWizardPane);
        
        /*
         * Offline licensing wizard pane.
         */
        fOfflineLicensingWizardPane = new OfflineLicensingWizardPane();
        // Receives whatever product info the base holds at construction time. setProductInfo
        // replaces it later.
        fOfflineLicensingWizardPane.setProductInfo(getProductInfo());
        
        // Names, from the table, the pane that comes after the offline pane.
        fOfflineLicensingWizardPane.setNextPaneName(strings[5]);
        
        addWizardPane(fOfflineLicensingWizardPane);

        // Runs last, once all three panes have been added.
        UIUtils.applyComponentOrientation(this);
    }

    
    @Override
    public void setProductInfo(ProductInfo value)
    {
        // The base is always updated. A null value skips the title and the panes, so they keep
        // their previous product info.
        super.setProductInfo(value);

        if(value != null)
        {
            // The title is built as the product short name, then a separator entry from the table,
            // then a bundle string.
            setTitle(value.getShortName() + strings[3] + 
                res.getString(strings[2]));
            
            fLicensingWizardPane.setProductInfo(value);
            fOfflineLicensingWizardPane.setProductInfo(value);
        }
    }
    
    

    @Override
    public void setVisible(boolean value)
    {
        // Only showing is guarded: setVisible(true) throws IllegalStateException while the
        // inherited fLicenseReader is null, and hiding always proceeds.
        if(value && fLicenseReader == null)
        {
            throw new IllegalStateException(strings[4]);
        }
        
        super.setVisible(value);
    }


    @Override
    public boolean executeModal()
    {
        // Resets to the licensing pane each time, so a repeated run does not resume where the last
        // one stopped.
        setActiveWizardPane(fLicensingWizardPane);
        return super.executeModal();
    }


    
    /**
     * The reader is set first, then the product (title and panes). The bundle issue name and
     * description are set last, overwriting any earlier values.
     */
    public void init(LicenseReader licenseReader, ProductInfo productInfo)
    {
        setLicenseReader(licenseReader);
        setProductInfo(productInfo);

        setIssueName(res.getString(strings[1]));
        setIssueDescription(res.getString(strings[0]));
    }

    /*
     * First step of restoring a masked string literal: single-character
     * literals get their character pre-masked.
     */
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        
        if(chars.length == 1)
        {
            // 0x11 (17) equals the key that decode uses at index 4. At index 0, decode XORs with
            // 72, so a single character ends up XORed with both 17 and 72.
            chars[0] ^= 0x11;
        }
        
        return chars;
    }

    /*
     * Second step: every character is unmasked with a rotating five-value key.
     */
    private static String decode(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            
            switch(i % 5)
            {
            case 0:
                key = 72;
                break;
            case 1:
                key = 32;
                break;
            case 2:
                key = 6;
                break;
            case 3:
                key = 48;
                break;
            default:
                key = 17;
                break;
            }
            
            chars[i] = (char)(chars[i] ^ key);
        }
        
        // Interning makes equal restored values share one pooled instance.
        return new String(chars).intern();
    }
}
