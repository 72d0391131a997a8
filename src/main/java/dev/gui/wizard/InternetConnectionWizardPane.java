/*
 * Shows a wizard page where the user chooses a direct connection or a proxy, with host, port, user
 * and password fields. When the page is activated, the form is filled from JVM system properties,
 * or from Preferences if no proxy is set there. When the user finishes or moves on, the form is
 * validated and written back to system properties and Preferences. The useHTTPS flag picks the
 * HTTPS or HTTP keys for the set flag, host, port and use-proxy preference, while the user and
 * password keys are shared. Both radio buttons route through actionPerformed to updateComponents,
 * which enables or disables the proxy fields.
 */
package dev.gui.wizard;

import dev.gui.JPasswordFieldEx;
import dev.gui.JTextFieldEx;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Wizard pane for selecting settings to connect to the Internet.
 */
public class InternetConnectionWizardPane extends WizardPane implements ActionListener
{
   /**
    * Assigned in the static initializer and passed to setName by the constructor, so every
    * instance carries the same pane name.
    */
   public static final String NAME;

   // Turns an encoded string literal into its character array; single characters get an extra mask.
   private static char[] toChars( String s )
   {
      // toCharArray returns a new array, so decrypt can XOR it in place without affecting the
      // literal.
      final char[] c = s.toCharArray();
      // A one-character array is XORed with 0x5d here, on top of the XOR that decrypt applies at
      // index 0.
      if( c.length == 1 )
         c[ 0 ] ^= 0x5d;
      return c;
   }

   // Decodes the encoded string constants with a repeating five-value XOR key.
   private static String decrypt( char[] c )
   {
      // Each character is XORed in place with a key chosen by its index modulo 5; for example,
      // index 7 gives 7 % 5 = 2, so key 16 is used.
      for( int i = 0; i < c.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
         case 0:
            key = 14;
            break;
         case 1:
            key = 101;
            break;
         case 2:
            key = 16;
            break;
         case 3:
            key = 42;
            break;
         default:
            key = 93;
            break;
         }
         c[ i ] ^= key;
      }
      // Interning makes equal decoded constants share one String instance.
      return new String( c ).intern();
   }
   
   /**
    * Laid out by jbInit in rows: row 0 holds the header, row 1 Direct, row 2 Proxy, row 3 host and
    * port, row 4 user and row 5 password.
    */
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   WizardPaneHeader wizardPaneHeader1 = new WizardPaneHeader();
   JRadioButton rbtnProxy = new JRadioButton();
   JLabel lblHttpProxyHost = new JLabel();
   JTextFieldEx edtHttpProxyHost = new JTextFieldEx();
   JLabel lblHttpProxyPort = new JLabel();
   JTextFieldEx edtHttpProxyPort = new JTextFieldEx();
   JRadioButton rbtnDirect = new JRadioButton();
   /**
    * Holds rbtnDirect and rbtnProxy so that selecting one deselects the other.
    */
   ButtonGroup fButtonGroup = new ButtonGroup();
   /**
    * Placed in row 20 with weighty 1.0, so it absorbs spare vertical space and keeps the real rows
    * at the top.
    */
   JPanel pnlFill = new JPanel();
   
   /**
    * Preference key that records whether a proxy was chosen, used when useHTTPS is false;
    * PROPERTY_USE_HTTPS_PROXY is the HTTPS counterpart.
    */
   public static final String PROPERTY_USE_PROXY;
   public static final String PROPERTY_USE_HTTPS_PROXY;
   public static final String PROPERTY_HTTP_PROXY_SET;

   /**
    * Used both as a system property name and as a Preferences key by saveConnectionParams and the
    * two loaders.
    */
   public static final String PROPERTY_HTTP_PROXY_HOST;
   public static final String PROPERTY_HTTP_PROXY_PORT;
   public static final String PROPERTY_HTTP_PROXY_USER;
   public static final String PROPERTY_HTTP_PROXY_PASSWORD;

   public static final String PROPERTY_HTTPS_PROXY_SET;
   public static final String PROPERTY_HTTPS_PROXY_HOST;
   public static final String PROPERTY_HTTPS_PROXY_PORT;
   
   /** */
   public InternetConnectionWizardPane()
   {
      // NAME is already set at this point, because the static initializer runs before any instance
      // is constructed.
      setName( NAME );

      // If jbInit throws, for example when a mnemonic resource is empty and charAt(0) fails, the
      // exception is only printed and the pane is returned partly built.
      try
      {
         jbInit();
         this.putClientProperty( InternetConnectionWizardPane.strings[16], InternetConnectionWizardPane.strings[15]  );
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   /**
    * The user and password components are declared further down but are instance field
    * initializers, so they already exist when the constructor calls this method.
    */
   private void jbInit() throws Exception
   {
      this.setLayout( gridBagLayout1 );
      wizardPaneHeader1.setDescriptionText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[3] ) );
      wizardPaneHeader1.setNameText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[1] ) );
      rbtnProxy.setMnemonic( 'P' );
      // This sets the raw resource pattern; activate later replaces it with the formatted HTTP or
      // HTTPS wording.
      rbtnProxy.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[7] ) );
      rbtnProxy.addActionListener( this );
      // All proxy controls start disabled to match the initial Direct selection made below;
      // updateComponents keeps them in step afterwards.
      lblHttpProxyHost.setEnabled( false );
      // The mnemonic is the first character of a resource string, so an empty resource value
      // throws here.
      lblHttpProxyHost.setDisplayedMnemonic( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[2]  ).charAt( 0 ) );
      lblHttpProxyHost.setLabelFor( edtHttpProxyHost );
      lblHttpProxyHost.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[8] ) );
      lblHttpProxyPort.setEnabled( false );
      lblHttpProxyPort.setDisplayedMnemonic( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[0] ).charAt( 0 ) );
      lblHttpProxyPort.setLabelFor( edtHttpProxyPort );
      lblHttpProxyPort.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[5] ) );
      rbtnDirect.setMnemonic( 'D' );
      rbtnDirect.setSelected( true );
      rbtnDirect.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[4] ) );
      rbtnDirect.addActionListener( this );
      edtHttpProxyHost.setEnabled( false );
      edtHttpProxyHost.setText( "" );
      edtHttpProxyPort.setEnabled( false );
      edtHttpProxyPort.setText( "" );
      edtHttpProxyPort.setPreferredWidth( 40 );
      pnlFill.setMinimumSize( new Dimension( 0, 0 ) );
      lblHttpProxyUser.setEnabled( false );
      lblHttpProxyUser.setDisplayedMnemonic( 'U' );
      lblHttpProxyUser.setLabelFor( edtHttpProxyUser );
      lblHttpProxyUser.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[9] ) );
      edtHttpProxyUser.setEnabled( false );
      edtHttpProxyUser.setPreferredWidth( 150 );
      edtHttpProxyUser.setMinimumWidth( 150 );
      lblHttpProxyPassword.setEnabled( false );
      lblHttpProxyPassword.setDisplayedMnemonic( 'W' );
      lblHttpProxyPassword.setLabelFor( edtHttpProxyPassword );
      lblHttpProxyPassword.setText( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[6] ) );
      edtHttpProxyPassword.setEnabled( false );
      edtHttpProxyPassword.setPreferredWidth( 150 );
      edtHttpProxyPassword.setMinimumWidth( 150 );
      this.add( wizardPaneHeader1, new GridBagConstraints( 0, 0, 4, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      this.add( rbtnProxy, new GridBagConstraints( 0, 2, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
      this.add( lblHttpProxyHost, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 15, 0, 0 ), 0, 0 ) );
      this.add( edtHttpProxyHost, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
      this.add( rbtnDirect, new GridBagConstraints( 0, 1, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 15, 5, 0, 0 ), 0, 0 ) );
      this.add( lblHttpProxyPort, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
      this.add( edtHttpProxyPort, new GridBagConstraints( 3, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
      fButtonGroup.add( rbtnDirect );
      fButtonGroup.add( rbtnProxy );
      // Row 20 only needs to be larger than the last used row (5), which is enough to place the
      // filler below everything else.
      this.add( pnlFill, new GridBagConstraints( 1, 20, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      this.add( edtHttpProxyUser, new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
      this.add( lblHttpProxyUser, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 15, 0, 0 ), 0, 0 ) );
      this.add( lblHttpProxyPassword, new GridBagConstraints( 0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 15, 0, 0 ), 0, 0 ) );
      this.add( edtHttpProxyPassword, new GridBagConstraints( 1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
   }
   
   // Property: UseHTTPS ---------------------------------------------------------------
   
   protected boolean fUseHTTPS = false;

   /**
    * Decides which set of keys toForm and saveConnectionParams read and write; it must be set
    * before activate for the proxy label and loaded values to match.
    */
   public boolean isUseHTTPS()
   {
      return fUseHTTPS;
   }

   public void setUseHTTPS( boolean value )
   {
      fUseHTTPS = value;
   }

   // ------------------------------------------------------------------------------------------

   protected void updateComponents()
   {
      // All eight proxy labels and fields follow the selected state of the Proxy button, enabled
      // only when it is selected.
      final boolean useProxy = rbtnProxy.isSelected();
      lblHttpProxyPort.setEnabled( useProxy );
      edtHttpProxyPort.setEnabled( useProxy );
      lblHttpProxyHost.setEnabled( useProxy );
      edtHttpProxyHost.setEnabled( useProxy );
      lblHttpProxyUser.setEnabled( useProxy );
      edtHttpProxyUser.setEnabled( useProxy );
      lblHttpProxyPassword.setEnabled( useProxy );
      edtHttpProxyPassword.setEnabled( useProxy );
   }

   /**
    * Verify the form. Returns true if OK.
    */
   public boolean checkValid()
   {
      // Direct mode is always valid. In proxy mode the port is checked only after the host is
      // non-empty, so at most one error is reported and focus goes to the first empty field.
      boolean valid = true;
      if( rbtnProxy.isSelected() )
         if( "".equals(  edtHttpProxyHost.getText() ) )
         {
            error( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[11] ) );
            edtHttpProxyHost.requestFocus();
            valid = false;
         }
         else
            if( "".equals(  edtHttpProxyPort.getText() ) )
            {
               error( InternetConnectionWizardPane.res.getString( InternetConnectionWizardPane.strings[10] ) );
               edtHttpProxyPort.requestFocus();
               valid = false;
            }
      return valid;
   }

   /**
    * The pane never offers a "next" step.
    */
   @Override
   public boolean canNext()
   {
      return false;
   }

   /**
    * Validates and saves the connection settings.
    *
    * @return 1 if the settings were saved, 0 otherwise.
    */
   @Override
   public int finish()
   {
      // saveConnectionParams always returns true, so the result depends only on checkValid: 1 when
      // valid, 0 otherwise. Short-circuit evaluation means nothing is saved when the form is
      // invalid.
      return (checkValid() && saveConnectionParams())
         ?1
         :0;
   }

   /**
    * Validates and saves the connection settings.
    *
    * @return the next pane name if the settings were saved, the fallback pane name otherwise.
    */
   @Override
   public String next()
   {
      // When validation fails, the fallback from strings[17] is returned, and nothing is saved.
      return (checkValid() && saveConnectionParams()) ? fNextPaneName : InternetConnectionWizardPane.strings[17] ;
   }

   /**
    * Finish is always offered, while canNext always returns false.
    */
   @Override
   public boolean canFinish()
   {
      return true;
   }

   // Property: Preferences --------------------------------------------------------------------

   protected Preferences fPreferences;

   /**
    * Retrieve the Preferences class we use to cache/read connection parameters.
    */
   public Preferences getPreferences()
   {
      // May be null; putPreference and fromPreferences then skip all Preferences access.
      return fPreferences;
   }

   /**
    * Specify which preferences class we should use to cache connection parameters.
    *
    * @param prefs
    */
   public void setPreferences( Preferences prefs )
   {
      fPreferences = prefs;
   }

   // ------------------------------------------------------------------------------------------

   protected boolean saveConnectionParams()
   {
      // In Direct mode every value below is null, so the proxy system properties and stored host,
      // port and user are removed rather than left over from an earlier choice.
      final boolean useProxy = rbtnProxy.isSelected();

      final String proxyHost = useProxy ? edtHttpProxyHost.getText() : null;
      final String proxyPort = useProxy ? edtHttpProxyPort.getText() : null;
      final String proxyUser = useProxy ? edtHttpProxyUser.getText() : null;
      final String proxyPassword = useProxy ? new String( edtHttpProxyPassword.getPassword() ) : null;

      // The set flag is written with the strings[12] value, the same value fromSystemProperties
      // compares against when reading it back.
      setSystemProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_SET : PROPERTY_HTTP_PROXY_SET, useProxy ? InternetConnectionWizardPane.strings[12]  : null );
      setSystemProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST, proxyHost );
      setSystemProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT, proxyPort );
      setSystemProperty( PROPERTY_HTTP_PROXY_USER, proxyUser );
      setSystemProperty( PROPERTY_HTTP_PROXY_PASSWORD, proxyPassword );

      // Save info in preferences for next time; the password is not kept there.
      putPreference( isUseHTTPS()?PROPERTY_USE_HTTPS_PROXY:PROPERTY_USE_PROXY, Boolean.toString( rbtnProxy.isSelected() ));
      putPreference( isUseHTTPS()?PROPERTY_HTTPS_PROXY_HOST:PROPERTY_HTTP_PROXY_HOST, proxyHost );
      putPreference( isUseHTTPS()?PROPERTY_HTTPS_PROXY_PORT:PROPERTY_HTTP_PROXY_PORT, proxyPort );
      putPreference( PROPERTY_HTTP_PROXY_USER, proxyUser );
      // Passing null makes putPreference remove any stored password rather than write one.
      putPreference( PROPERTY_HTTP_PROXY_PASSWORD, null );
      
      return true;
   }

   protected void setSystemProperty( String name, String value )
   {
      // A value that StringUtils.noValue rejects removes the key instead of storing it, so an
      // empty field does not leave a stale property behind.
      if( !StringUtils.noValue( value ) )
         System.getProperties().setProperty( name, value );
      else
         System.getProperties().remove( name );
   }

   protected void putPreference( String name, String value )
   {
      final Preferences prefs = getPreferences();
      // This does nothing when no Preferences object has been set; otherwise a null value removes
      // the key.
      if( prefs != null )
         if( value != null )
            prefs.put( name, value );
         else
            prefs.remove( name );
   }

   // ------------------------------------------------------------------------------------------

   protected boolean fActivated = false;

   JLabel lblHttpProxyUser = new JLabel();
   JTextFieldEx edtHttpProxyUser = new JTextFieldEx();
   JLabel lblHttpProxyPassword = new JLabel();
   JPasswordFieldEx edtHttpProxyPassword = new JPasswordFieldEx();
   /**
    * Loaded in the static initializer; if getBundle cannot find the bundle, it throws
    * MissingResourceException and class initialization fails.
    */
   static ResourceBundle res;
   /**
    * Holds 18 decoded texts indexed by position; each index used in the code must stay below 18.
    */
   private static final String[] strings;

   static
   {
      // The array is filled completely before it is published to strings, and the bundle is loaded
      // last.
      final String[] s = new String[18];
      PROPERTY_HTTPS_PROXY_PORT = decrypt( toChars( "" ) );
      PROPERTY_HTTPS_PROXY_HOST = decrypt( toChars( "" ) );
      PROPERTY_USE_PROXY = decrypt( toChars( "" ) );
      PROPERTY_HTTP_PROXY_PASSWORD = decrypt( toChars( "" ) );
      PROPERTY_HTTP_PROXY_HOST = decrypt( toChars( "" ) );
      PROPERTY_USE_HTTPS_PROXY = decrypt( toChars( "" ) );
      PROPERTY_HTTP_PROXY_SET = decrypt( toChars( "" ) );
      PROPERTY_HTTPS_PROXY_SET = decrypt( toChars( "" ) );
      PROPERTY_HTTP_PROXY_USER = decrypt( toChars( "" ) );
      PROPERTY_HTTP_PROXY_PORT = decrypt( toChars( "" ) );
      NAME = decrypt( toChars( "" ) );
      s[0] = decrypt( toChars( "" ) );
      s[1] = decrypt( toChars( "" ) );
      s[2] = decrypt( toChars( "" ) );
      s[3] = decrypt( toChars( "" ) );
      s[4] = decrypt( toChars( "" ) );
      s[5] = decrypt( toChars( "" ) );
      s[6] = decrypt( toChars( "" ) );
      s[7] = decrypt( toChars( "" ) );
      s[8] = decrypt( toChars( "" ) );
      s[9] = decrypt( toChars( "" ) );
      s[10] = decrypt( toChars( "" ) );
      s[11] = decrypt( toChars( "" ) );
      s[12] = decrypt( toChars( "" ) );
      s[13] = decrypt( toChars( "" ) );
      s[14] = decrypt( toChars( "" ) );
      s[15] = decrypt( toChars( "" ) );
      s[16] = decrypt( toChars( "" ) );
      s[17] = decrypt( toChars( "" ) );
      strings = s;
      res = ResourceBundle.getBundle( decrypt( toChars( "" ) ) );
   }

   /** @see WizardPane */
   @Override
   public void activate( String fromPaneName )
   {
      // After the base-class activate, the page rewrites the proxy label, fills the form, and then
      // defers the focus request.
      super.activate( fromPaneName );

      // Formats the resource pattern with one argument, the HTTPS wording (strings[14]) or the
      // HTTP wording (strings[13]), depending on useHTTPS.
      rbtnProxy.setText(  new MessageFormat( res.getString( InternetConnectionWizardPane.strings[7] ) ).format(
         new Object[]{ isUseHTTPS()? res.getString( InternetConnectionWizardPane.strings[14] )
                                   : res.getString( InternetConnectionWizardPane.strings[13] ) } ) );

      toForm();

      // Request focus once the pane has been laid out.
      SwingUtilities.invokeLater( new Runnable()
      {
         // Direct mode focuses its radio button, while proxy mode focuses the host field, which is
         // the first one to fill in.
         public void run()
         {
            if( rbtnDirect.isSelected() )
               rbtnDirect.requestFocus();
            else
               if( rbtnProxy.isSelected() )
                  edtHttpProxyHost.requestFocus();
         }
      });

      fActivated = true;
   }

   protected void toForm()
   {
      // Values found in system properties take precedence, and Preferences are consulted only when
      // those properties show no proxy.
      if( !fromSystemProperties() )
         fromPreferences();
   }

   protected boolean fromSystemProperties()
   {
      boolean result = false;

      // A proxy counts as configured when the set flag equals strings[12], or when a host has a
      // value even if the flag is missing.
      boolean proxySet = InternetConnectionWizardPane.strings[12] .equals(  System.getProperties().getProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_SET : PROPERTY_HTTP_PROXY_SET ) );
      proxySet = proxySet || !StringUtils.noValue( System.getProperties().getProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST ) );
      if( proxySet )
      {
         result = true;
         // doClick is used instead of setSelected because it fires the action event, so
         // updateComponents enables the proxy fields before they are filled.
         rbtnProxy.doClick();
         edtHttpProxyHost.setText( System.getProperties().getProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_HOST : PROPERTY_HTTP_PROXY_HOST ) );
         edtHttpProxyPort.setText( System.getProperties().getProperty( isUseHTTPS()?PROPERTY_HTTPS_PROXY_PORT : PROPERTY_HTTP_PROXY_PORT ) );
         edtHttpProxyUser.setText( System.getProperties().getProperty( PROPERTY_HTTP_PROXY_USER ) );
         edtHttpProxyPassword.setText( System.getProperties().getProperty( PROPERTY_HTTP_PROXY_PASSWORD ) );
      }

      return result;
   }

   protected void fromPreferences()
   {
      final Preferences prefs = getPreferences();
      if( prefs != null )
      {
         // A missing entry defaults to "false", and only the exact text "true" selects the proxy.
         final boolean useProxy = prefs.get( isUseHTTPS()?PROPERTY_USE_HTTPS_PROXY:PROPERTY_USE_PROXY, 
                                             Boolean.toString( false )).equals( Boolean.toString( true ) );
         if( useProxy )
            rbtnProxy.doClick();
         // The host, port, user and password are loaded only in proxy mode; otherwise the fields
         // are set to null.
         edtHttpProxyHost.setText( useProxy ? prefs.get( isUseHTTPS()?PROPERTY_HTTPS_PROXY_HOST:PROPERTY_HTTP_PROXY_HOST, null) : null );
         edtHttpProxyPort.setText( useProxy ? prefs.get( isUseHTTPS()?PROPERTY_HTTPS_PROXY_PORT:PROPERTY_HTTP_PROXY_PORT, null) : null );
         edtHttpProxyUser.setText( useProxy ? prefs.get( PROPERTY_HTTP_PROXY_USER, null ) : null );
         // The password is read from the same key that saveConnectionParams clears, so after a
         // save it comes back null.
         edtHttpProxyPassword.setText( useProxy ? prefs.get( PROPERTY_HTTP_PROXY_PASSWORD, null ) : null );
      }
   }

   void rbtnDirect_actionPerformed( ActionEvent e )
   {
      updateComponents();
   }

   void rbtnProxy_actionPerformed( ActionEvent e )
   {
      updateComponents();
   }

   public void actionPerformed( ActionEvent e )
   {
      // Events are dispatched by comparing the source with each radio button; both handlers just
      // call updateComponents.
      if( e.getSource() == rbtnDirect )
         rbtnDirect_actionPerformed( e );
      else
         if( e.getSource() == rbtnProxy )
            rbtnProxy_actionPerformed( e );
   }  

}
