package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.pub.LicenseReader;

import dev.gui.GenericFileFilter;
import dev.gui.field.FileChooserField;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Wizard pane to select license manually.
 */
public class LicenseLocationWizardPane extends WizardPane
{
  // --- attributes

  static ResourceBundle res;

  /** The panels layout manager. Instance of {@link java.awt.GridBagLayout}. */
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  /** The panels header area. */
  WizardPaneHeader pnlHeader = new WizardPaneHeader();

  /** Field label. */
  JLabel lblLocation = new JLabel();

  /** Field with input control to select license location on hard disk. */
  FileChooserField edtLocation = new FileChooserField ()
  {
    /** Uses a fixed preferred width. */
    public Dimension getPreferredSize ()
    {
      Dimension result = super.getPreferredSize();
      result.width = 200;
      return result;
    }

    /** Starts at the reader's license file when no path has been entered. */
    public String chooseFile (String aText)
    {
      if ((aText == null) || aText.equals ("")) aText = getLicenseReader().getLicenseFileName();
      return super.chooseFile (aText);
    }
  };
  JPanel pnlFill = new JPanel();

  /** Standard pane name. */
  public final static String NAME;

  /** Creates a new instance of this pane. */
  public LicenseLocationWizardPane()
  {
    setName (NAME);

    try
    {
      jbInit();

      ((JTextField)edtLocation.getField()).getDocument().addDocumentListener (fDocumentListener);
      putClientProperty (strings[6], strings[3]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // --- public methods

  /** Returns this panes' header component. */
  public WizardPaneHeader getPaneHeader()
  {
    return pnlHeader;
  }

  /** Returns the file refering to the license location. */
  public File getFile()
  {
    return new File (edtLocation.getValue());
  }

  // --- protected methods

  /** The filefilter for all license files. */
  protected FileFilter fLicenseFileFilter = new GenericFileFilter (
    strings[8],
    new String[]
    {
      strings[7],
      strings[2],
      strings[5],
      strings[4]
    }
  );

  /** Initializes the components of this pane. */
  private void jbInit() throws Exception
  {
    // --- file filter
    setChoosableFileFilters (new FileFilter[] { fLicenseFileFilter });

    // --- main panel
    this.setLayout (gridBagLayout1);

    pnlHeader.setDescriptionText (res.getString (strings[10]));
    pnlHeader.setNameText (res.getString (strings[14]));

    lblLocation.setDisplayedMnemonic (res.getString (strings[13]).charAt (0));
    lblLocation.setLabelFor (edtLocation);
    lblLocation.setText (res.getString (strings[12]));

    edtLocation.setButtonText (res.getString (strings[11]));
    edtLocation.setButtonToolTipText (res.getString (strings[9]));

    pnlFill.setMinimumSize (new Dimension (0, 0));
    this.add (pnlHeader, new GridBagConstraints (0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets (0, 0, 0, 0), 0, 0));
    this.add (lblLocation, new GridBagConstraints (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (15, 5, 0, 0), 0, 0));
    this.add (edtLocation, new GridBagConstraints (1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (15, 5, 0, 0), 0, 0));
    this.add (pnlFill, new GridBagConstraints (1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 0, 0));
  }

  // -- public gets / sets

  /** Returns the choosable file filters set for this pane. */
  public FileFilter[] getChoosableFileFilters()
  {
    return edtLocation.getChoosableFileFilters();
  }

  /** Sets the choosable file filters for this pane. */
  public void setChoosableFileFilters (FileFilter[] aFilters)
  {
    edtLocation.setChoosableFileFilters (aFilters);
  }

  // --- event handling (incl. inner classes)

  /** Listens for changes in the path value. */
  protected DocumentListener fDocumentListener = new DocumentListener()
  {
    public void insertUpdate (DocumentEvent e)
    {
      update();
    }

    public void removeUpdate (DocumentEvent e)
    {
      update();
    }

    public void changedUpdate (DocumentEvent e)
    {
      update();
    }
  };

  public static int counter = 0;

  // --- class attributes
  private static final String[] strings;

  static
  {
    String[] values = new String[15];
    NAME = decode (toChars (""));
    values[0] = decode (toChars (""));
    values[1] = decode (toChars (""));
    values[2] = decode (toChars (""));
    values[3] = decode (toChars (""));
    values[4] = decode (toChars (""));
    values[5] = decode (toChars (""));
    values[6] = decode (toChars (""));
    values[7] = decode (toChars (""));
    values[8] = decode (toChars (""));
    values[9] = decode (toChars (""));
    values[10] = decode (toChars (""));
    values[11] = decode (toChars (""));
    values[12] = decode (toChars (""));
    values[13] = decode (toChars (""));
    values[14] = decode (toChars (""));
    strings = values;
    res = ResourceBundle.getBundle (decode (toChars ("")));
  }

  // --- Overrides
  /** @see dev.gui.wizard.WizardPane#canFinish */
  public boolean canFinish()
  {
    String location = edtLocation.getValue();
    return (location != null) && !location.equals("") && new File(location).canRead();
  }

  /** Saves the license to HD. Returns whether saving was succesful. If not
    * user will have been notified. */
  protected boolean copyLicense()
  {
    boolean result = true;
    try
    {
      FileInputStream is = new FileInputStream (new File(edtLocation.getValue())); // file chosen by the user

      try
      {
        getLicenseReader().updateLicense (is);
      }
      finally
      {
        is.close(); // MUST close in finally
      }
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog (this, res.getString (strings [0]) + ex.getMessage(),
        res.getString (strings [1]),
        JOptionPane.ERROR_MESSAGE);

      ex.printStackTrace();
      result = false;
    }

    return result;
  }

  /** @see dev.gui.wizard.WizardPane#finish */
  public int finish()
  {
    return copyLicense() ? 1 : 0;
  }

  /** The finish button is the next button. */
  public boolean canNext()
  {
    return false;
  }

  // ---
  /** Returns the license reader from the wizard.
    * @see BasicLicenseWizard#getLicenseReader */
  protected LicenseReader getLicenseReader()
  {
    return ((BasicLicenseWizard)fWizardDialog).getLicenseReader();
  }

  /** Called when the pane becomes activated. Will delegate to thread
    * safe method {@link #doActivate}. */
  public void activate (String aCommand)
    { super.activate (aCommand);

      SwingUtilities.invokeLater (new Runnable()
      {
        public void run() { doActivate(); }
      });
    }

  /** Called when the pane becomes activated. Can be overriden
    * and implemented in a thread safe way. Default moves the focus
    * to the location field. */
  protected void doActivate()
    { edtLocation.requestFocus();
    }

  /** First step of restoring a scrambled string constant. */
  private static char[] toChars (String aText)
  {
    char[] chars = aText.toCharArray();
    int length;
    do
    {
      length = chars.length;
      if (length != 1)
      {
        return chars;
      }
    }
    while (length == 0);
    chars[0] ^= 0x52;
    return chars;
  }

  /** Second step of restoring a scrambled string constant. */
  private static String decode (char[] aChars)
  {
    int i = 0;
    while (i < aChars.length)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 91;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 82;
          break;
      }
      aChars[i] = (char)(aChars[i] ^ key);
      i++;
    }
    return new String (aChars).intern();
  }
}
