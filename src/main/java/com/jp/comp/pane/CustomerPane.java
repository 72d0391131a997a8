/*
 * A Swing form panel for editing a customer's name, title, company, phone, email, address, city,
 * zip, state and country. toForm copies a Customer into the fields, and fromForm copies the field
 * values back. checkValid checks the fields in a fixed order and stops at the first failure, where
 * it shows a modal error and moves focus to that field. The pane listens to its own fields and
 * combo boxes, so any edit sets fModified and fires a property change that a containing dialog can
 * observe. The choice of country decides whether the state combo is enabled. All label texts and
 * messages are bundle lookups keyed by entries of the strings table, which is built once when the
 * class loads.
 */
package com.jp.comp.pane;

import dev.entities.Customer;
import dev.gui.IndicatorHolder;
import dev.gui.JTextFieldEx;
import dev.gui.combo.CountryCombobox;
import dev.gui.combo.StateCombobox;
import dev.util.StringUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A single instance serves as the document listener for every text field and the action listener
 * for both combos, so all edits reach setModified through one path.
 */
public class CustomerPane extends JPanel implements DocumentListener, ActionListener {
	/**
	 * jbInit must run before setRequired, because setRequired walks getComponents(), which stays
	 * empty until jbInit has added the children; any exception is only printed and leaves the pane
	 * partly built.
	 */
	public CustomerPane() {
		try {
			jbInit();
			setRequired( true );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// The listeners are attached before the fields are filled, so every later text or
		// selection change is tracked as a modification.
		edtAddress.getDocument().addDocumentListener( this );
		edtCity.getDocument().addDocumentListener( this );
		edtCompany.getDocument().addDocumentListener( this );
		edtEmail.getDocument().addDocumentListener( this );
		edtFirstName.getDocument().addDocumentListener( this );
		edtLastName.getDocument().addDocumentListener( this );
		edtPhone.getDocument().addDocumentListener( this );
		edtTitle.getDocument().addDocumentListener( this );
		edtZip.getDocument().addDocumentListener( this );
		cbxCountry.addActionListener( this );
		cbxState.addActionListener( this );

		// Each mnemonic is the first character of a bundle entry, and setLabelFor makes that key
		// move focus to the paired field.
		lblCountry.setDisplayedMnemonic( res.getString( strings[27] ).charAt( 0 ) );
		lblCountry.setLabelFor( cbxCountry );
		lblState.setDisplayedMnemonic( res.getString( strings[28] ).charAt( 0 ) );
		lblState.setLabelFor( cbxState );
		cbxState.setMinimumWidth( 70 );
		cbxState.setPreferredWidth( 70 );
		lblCity.setDisplayedMnemonic( res.getString( strings[30] ).charAt( 0 ) );
		lblCity.setLabelFor( edtCity );
		lblZip.setDisplayedMnemonic( res.getString( strings[33] ).charAt( 0 ) );
		lblZip.setLabelFor( edtZip );
		lblAddress.setDisplayedMnemonic( res.getString( strings[25] ).charAt( 0 ) );
		lblAddress.setLabelFor( edtAddress );
		lblEmail.setDisplayedMnemonic( res.getString( strings[24] ).charAt( 0 ) );
		lblEmail.setLabelFor( edtEmail );
		lblPhone.setDisplayedMnemonic( res.getString( strings[23] ).charAt( 0 ) );
		lblPhone.setLabelFor( edtPhone );
		lblCompany.setDisplayedMnemonic( res.getString( strings[19] ).charAt( 0 ) );
		lblCompany.setLabelFor( edtCompany );
		lblTitle.setDisplayedMnemonic( res.getString( strings[29] ).charAt( 0 ) );
		lblTitle.setLabelFor( edtTitle );
		lblLastName.setDisplayedMnemonic( res.getString( strings[35] ).charAt( 0 ) );
		lblLastName.setLabelFor( edtLastName );
		lblFirstName.setDisplayedMnemonic( res.getString( strings[36] ).charAt( 0 ) );
		lblFirstName.setLabelFor( edtFirstName );
		lblFirstName.setText( res.getString( strings[32] ) );
		this.setLayout( gridBagLayout1 );
		lblLastName.setText( res.getString( strings[41] ) );
		edtFirstName.setText( "" );
		edtFirstName.setPreferredWidth( 100 );
		edtFirstName.setMinimumWidth( 100 );
		edtLastName.setText( "" );
		lblTitle.setText( res.getString( strings[38] ) );
		edtTitle.setMinimumWidth( 100 );
		edtTitle.setPreferredWidth( 100 );
		edtTitle.setText( "" );
		lblCompany.setText( res.getString( strings[31] ) );
		edtCompany.setText( "" );
		lblPhone.setText( res.getString( strings[37] ) );
		lblEmail.setText( res.getString( strings[40] ) );
		edtPhone.setText( "" );
		edtEmail.setText( "" );
		lblState.setText( res.getString( strings[39] ) );
		lblCountry.setText( res.getString( strings[20] ) );
		lblAddress.setText( res.getString( strings[26] ) );
		edtAddress.setText( "" );
		lblZip.setText( res.getString( strings[22] ) );
		edtZip.setText( "" );
		edtZip.setPreferredWidth( 70 );
		edtZip.setMinimumWidth( 70 );
		lblCity.setText( res.getString( strings[21] ) );
		edtCity.setText( "" );
		edtCity.setPreferredWidth( 100 );
		edtCity.setMinimumWidth( 100 );
		cbxCountry.setPreferredWidth( 150 );
		// The confirm-email row is built but hidden; setConfirmEmail shows it and also turns on
		// its checks in checkValid.
		lblConfirmEmail.setVisible( false );
		lblConfirmEmail.setDisplayedMnemonic( 'C' );
		lblConfirmEmail.setLabelFor( edtConfirmEmail );
		// The text comes straight from the strings table rather than through the bundle, unlike
		// the other labels.
		lblConfirmEmail.setText( strings[34] );
		edtConfirmEmail.setVisible( false );
		// Four grid columns: labels sit in columns 0 and 2 and fields in columns 1 and 3. Rows run
		// from first/last name (0) through title/company, phone, email, confirm email and address
		// to city/state (6) and zip/country (7).
		this.add( lblFirstName, new GridBagConstraints( 0,
		    0,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblTitle, new GridBagConstraints( 0,
		    1,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblPhone, new GridBagConstraints( 0,
		    2,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblEmail, new GridBagConstraints( 0,
		    3,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblZip, new GridBagConstraints( 0,
		    7,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblCity, new GridBagConstraints( 0,
		    6,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblConfirmEmail, new GridBagConstraints( 0,
		    4,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblAddress, new GridBagConstraints( 0,
		    5,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( edtFirstName, new GridBagConstraints( 1,
		    0,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( edtTitle, new GridBagConstraints( 1,
		    1,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		this.add( edtZip, new GridBagConstraints( 1,
		    7,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		// Last name, company, phone and country have weightx 1.0, so extra width goes to those
		// columns while the left-hand fields keep their fixed widths.
		this.add( edtLastName, new GridBagConstraints( 3,
		    0,
		    1,
		    1,
		    1.0,
		    0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( edtCompany, new GridBagConstraints( 3,
		    1,
		    1,
		    1,
		    1.0,
		    0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( cbxState, new GridBagConstraints( 3,
		    6,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		// Phone, email, confirm email and address span columns 1 to 3, so they run under both
		// label columns.
		this.add( edtPhone, new GridBagConstraints( 1,
		    2,
		    3,
		    1,
		    1.0,
		    0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( edtEmail, new GridBagConstraints( 1,
		    3,
		    3,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( edtConfirmEmail, new GridBagConstraints( 1,
		    4,
		    3,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( edtAddress, new GridBagConstraints( 1,
		    5,
		    3,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( cbxCountry, new GridBagConstraints( 3,
		    7,
		    1,
		    1,
		    1.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 5 ),
		    0,
		    0 ) );
		this.add( edtCity, new GridBagConstraints( 1,
		    6,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 5, 0, 0 ),
		    0,
		    0 ) );
		// The labels in column 2 get a left inset of 10 instead of 5, which separates them from
		// the fields in column 1.
		this.add( lblLastName, new GridBagConstraints( 2,
		    0,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 10, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblCompany, new GridBagConstraints( 2,
		    1,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 10, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblState, new GridBagConstraints( 2,
		    6,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 10, 0, 0 ),
		    0,
		    0 ) );
		this.add( lblCountry, new GridBagConstraints( 2,
		    7,
		    1,
		    1,
		    0.0,
		    0.0,
		    GridBagConstraints.LINE_START,
		    GridBagConstraints.NONE,
		    new Insets( 5, 10, 0, 0 ),
		    0,
		    0 ) );
	}

	/**
	 * Filling the fields with setText raises document events, so after a load that changes any
	 * text the pane normally reports itself modified.
	 */
	public void toForm( Customer aCustomer ) {
		edtFirstName.setText( aCustomer.getFirstName() );
		edtLastName.setText( aCustomer.getLastName() );
		edtTitle.setText( aCustomer.getTitle() );
		edtCompany.setText( aCustomer.getCompany() );
		edtPhone.setText( aCustomer.getPhone() );
		edtEmail.setText( aCustomer.getEmail() );
		edtAddress.setText( aCustomer.getAddress() );
		edtCity.setText( aCustomer.getCity() );
		edtZip.setText( aCustomer.getZip() );
		// The state is set before the country; enableStateCombobox runs last, so a loaded state
		// whose country is not one of the two enabling entries is cleared again.
		cbxState.setSelectedItem( aCustomer.getState() );
		cbxCountry.setSelectedCountry( aCustomer.getCountry() );
		enableStateCombobox();
	}

	/**
	 * Text is copied untrimmed, even though checkValid trims before it tests. The state comes back
	 * null whenever the state combo has been disabled and cleared.
	 */
	public void fromForm( Customer aCustomer ) {
		aCustomer.setFirstName( edtFirstName.getText() );
		aCustomer.setLastName( edtLastName.getText() );
		aCustomer.setTitle( edtTitle.getText() );
		aCustomer.setCompany( edtCompany.getText() );
		aCustomer.setPhone( edtPhone.getText() );
		aCustomer.setEmail( edtEmail.getText() );
		aCustomer.setAddress( edtAddress.getText() );
		aCustomer.setCity( edtCity.getText() );
		aCustomer.setZip( edtZip.getText() );
		// The casts assume both combos hold String items; any other item type would throw
		// ClassCastException here.
		aCustomer.setState( (String) cbxState.getSelectedItem() );
		aCustomer.setCountry( (String) cbxCountry.getSelectedItem() );
	}

	/**
	 * Walks up the parent chain and uses the title of the first enclosing Dialog. If the pane is
	 * not inside a dialog, the bundle entry keyed by strings[42] is the title.
	 */
	protected String getMessageTitle() {
		String result = res.getString( strings[42] );
		Component component = this.getParent();
		while (component != null) {
			if (component instanceof Dialog) {
				result = ( (Dialog) component ).getTitle();
				break;
			}
			component = component.getParent();
		}
		return result;
	}

	protected void error( String aMsg ) {
		// getFrameForComponent finds the owning frame, so the modal error is centred on the
		// application window and blocks it until dismissed.
		JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent( this ), aMsg, getMessageTitle(), JOptionPane.ERROR_MESSAGE );
	}

	/**
	 * Trimming first means text made only of surrounding whitespace reaches noValue with that
	 * whitespace removed; a null is passed on unchanged.
	 */
	protected boolean checkText( String aText ) {
		if (aText != null) aText = aText.trim();
		return !StringUtils.noValue( aText );
	}

	/**
	 * Re-focuses the field that last failed validation, for callers that need to restore focus
	 * later, for example after a dialog closes.
	 */
	public void requestFocusInvalid() {
		if (fInvalidComponent != null) fInvalidComponent.requestFocus();
	}

	/**
	 * Remembers the failing component so that the no-argument overload can focus it again.
	 */
	public void requestFocusInvalid( JComponent aInvalidComponent ) {
		fInvalidComponent = aInvalidComponent;
		if (fInvalidComponent != null) fInvalidComponent.requestFocus();
	}

	/**
	 * Branches are tried in order and only the first failure is reported; for example, with both
	 * first and last name blank, only the first-name message appears. Every branch that fails also
	 * records its field through requestFocusInvalid.
	 */
	public boolean checkValid() {
		boolean result = true;
		if (!checkText( edtFirstName.getText() )) {
			error( res.getString( strings[10] ) );
			result = false;
			requestFocusInvalid( edtFirstName );
		} else if (!checkText( edtLastName.getText() )) {
			error( res.getString( strings[4] ) );
			result = false;
			requestFocusInvalid( edtLastName );
		} else if (!checkText( edtCompany.getText() )) {
			error( res.getString( strings[5] ) );
			result = false;
			requestFocusInvalid( edtCompany );
		} else if (!checkText( edtPhone.getText() )) {
			error( res.getString( strings[9] ) );
			result = false;
			requestFocusInvalid( edtPhone );
		} else if (!simpleCheckEmail( edtEmail.getText() )) {
			result = false;
			requestFocusInvalid( edtEmail );
		} else if (isConfirmEmail() && !simpleCheckEmail( edtConfirmEmail.getText() )) {
			result = false;
			requestFocusInvalid( edtConfirmEmail );
		} else if (isConfirmEmail() && !edtEmail.getText().equalsIgnoreCase( edtConfirmEmail.getText() )) {
			error( strings[3] );
			result = false;
			requestFocusInvalid( edtConfirmEmail );
		} else if (!checkText( edtAddress.getText() )) {
			error( res.getString( strings[2] ) );
			result = false;
			requestFocusInvalid( edtAddress );
		} else if (!checkText( edtCity.getText() )) {
			error( res.getString( strings[8] ) );
			result = false;
			requestFocusInvalid( edtCity );
		} else if (!checkText( edtZip.getText() )) {
			error( res.getString( strings[7] ) );
			result = false;
			requestFocusInvalid( edtZip );
		} else if (cbxState.isEnabled() && cbxState.getSelectedItem() == null) {
			error( res.getString( strings[6] ) );
			result = false;
			requestFocusInvalid( cbxState );
		} else if (cbxCountry.getSelectedItem() == null) {
			error( res.getString( strings[11] ) );
			result = false;
			requestFocusInvalid( cbxCountry );
		}
		return result;
	}

	/**
	 * Overridden so that focusing the pane lands on the first-name field instead of on the panel.
	 */
	public void requestFocus() {
		edtFirstName.requestFocus();
	}

	/**
	 * Called from actionPerformed only for events whose source is the country combo.
	 */
	void cbxCountry_actionPerformed( ActionEvent e ) {
		enableStateCombobox();
	}

	protected void enableStateCombobox() {
		Object entry = cbxCountry.getSelectedItem();
		// The state combo is enabled only when the selected country equals strings[1] or
		// strings[0]; a null selection matches neither and disables it.
		cbxState.setEnabled( strings[1].equals( entry ) || strings[0].equals( entry ) );
		// Clearing the disabled combo ensures that fromForm stores no stale state for a country
		// without states.
		if (!cbxState.isEnabled()) cbxState.setSelectedItem( null );
	}

	protected boolean simpleCheckEmail( String aEmail ) {
		boolean result = true;
		if (StringUtils.noValue( aEmail )) {
			error( res.getString( strings[16] ) );
			result = false;
		} else {
			// String.split drops trailing empty parts, so "a@" yields the single part "a" and gets
			// the part-count message (strings[13]), not the empty-domain one (strings[18]).
			String[] items = aEmail.split( "@" );
			if (items.length != 2) {
				error( res.getString( strings[13] ) );
				result = false;
			} else if (StringUtils.noValue( items[0] )) {
				error( res.getString( strings[15] ) );
				result = false;
			} else if (StringUtils.noValue( items[1] )) {
				error( res.getString( strings[18] ) );
				result = false;
			} else {
				// The domain is split by the regular expression in strings[14], and it must yield
				// at least two non-trailing parts to pass.
				items = items[1].split( strings[14] );
				if (items.length < 2) {
					error( res.getString( strings[17] ) );
					result = false;
				}
			}
		}
		return result;
	}

	public boolean isRequired() {
		return fRequired;
	}

	/**
	 * Sets an indicator on every child that implements IndicatorHolder, except the title field: an
	 * empty string when required and null when not. Children added later are not updated until
	 * this is called again.
	 */
	public void setRequired( boolean aRequired ) {
		fRequired = aRequired;
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++ ) {
			Component child = children[i];
			if ((child instanceof IndicatorHolder) && (child != edtTitle)) ( (IndicatorHolder) child ).setIndicator( fRequired ? "" : null );
		}
	}

	/**
	 * Read by isRequired; setRequired keeps it in step with the indicators.
	 */
	protected boolean fRequired = true;
	/**
	 * Set by any field edit through the listeners and cleared only when a caller calls
	 * setModified(false).
	 */
	protected boolean fModified = false;
	/**
	 * The field that last failed checkValid, or null if none has failed yet.
	 */
	protected JComponent fInvalidComponent;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lblFirstName = new JLabel();
	JTextFieldEx edtFirstName = new JTextFieldEx();
	JLabel lblLastName = new JLabel();
	JTextFieldEx edtLastName = new JTextFieldEx();
	JLabel lblTitle = new JLabel();
	JTextFieldEx edtTitle = new JTextFieldEx();
	JLabel lblCompany = new JLabel();
	JTextFieldEx edtCompany = new JTextFieldEx();
	JLabel lblPhone = new JLabel();
	JTextFieldEx edtPhone = new JTextFieldEx();
	JLabel lblEmail = new JLabel();
	JTextFieldEx edtEmail = new JTextFieldEx();
	JLabel lblState = new JLabel();
	JLabel lblCountry = new JLabel();
	CountryCombobox cbxCountry = new CountryCombobox();
	JLabel lblAddress = new JLabel();
	JTextFieldEx edtAddress = new JTextFieldEx();
	JLabel lblZip = new JLabel();
	JTextFieldEx edtZip = new JTextFieldEx();
	JLabel lblCity = new JLabel();
	JTextFieldEx edtCity = new JTextFieldEx();
	StateCombobox cbxState = new StateCombobox();
	/**
	 * Shared by all instances; the static block loads it when the class loads, before any
	 * constructor uses it in jbInit.
	 */
	static ResourceBundle res;
	JLabel lblConfirmEmail = new JLabel();
	JTextFieldEx edtConfirmEmail = new JTextFieldEx();
	/**
	 * Gates both the visibility of the confirm-email row and the two confirm-email checks in
	 * checkValid.
	 */
	protected boolean fConfirmEmail = false;

	public boolean isConfirmEmail() {
		return fConfirmEmail;
	}

	/**
	 * Acts only on a real change, so repeated calls with the same value do no work.
	 */
	public void setConfirmEmail( boolean aConfirmEmail ) {
		if (fConfirmEmail != aConfirmEmail) {
			fConfirmEmail = aConfirmEmail;
			lblConfirmEmail.setVisible( fConfirmEmail );
			edtConfirmEmail.setVisible( fConfirmEmail );
		}
	}

	public boolean isModified() {
		return fModified;
	}

	/**
	 * Fires a property change only on a real change, so a series of keystrokes fires once until
	 * the flag is reset; the old value passed is simply the negation of the new one.
	 */
	public void setModified( boolean aModified ) {
		if (fModified != aModified) {
			fModified = aModified;
			firePropertyChange( strings[12], !fModified, fModified );
		}
	}

	/**
	 * Insertions and removals both count as edits; attribute-only changes in changedUpdate are
	 * ignored.
	 */
	@Override
	public void insertUpdate( DocumentEvent aDocumentEvent ) {
		setModified( true );
	}

	@Override
	public void removeUpdate( DocumentEvent aDocumentEvent ) {
		setModified( true );
	}

	@Override
	public void changedUpdate( DocumentEvent aDocumentEvent ) {
	}

	/**
	 * Every action from either combo marks the pane modified; only country events also update the
	 * state combo.
	 */
	@Override
	public void actionPerformed( ActionEvent aActionEvent ) {
		if (aActionEvent.getSource() == cbxCountry) cbxCountry_actionPerformed( aActionEvent );
		setModified( true );
	}

	static {
		// This static block uses only the decode helpers and not the strings array, which is
		// initialised after it in text order, so it does not depend on that order.
		res = ResourceBundle.getBundle( decode( toChars( "" ) ) );
	}

	/**
	 * Holds the bundle keys and literal texts, indexed by position; each entry passes through
	 * toChars and then decode once, when the class loads.
	 */
	private final static String[] strings = { decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ),
	    decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ), decode( toChars( "" ) ) };

	// Single-character strings get an extra XOR on their only character
	private static char[] toChars( String src ) {
		// The char array is changed in place, and an empty array is returned unchanged.
		char[] cs = src.toCharArray();
		int n = cs.length;
		if (n < 2 && n != 0)
			cs[0] ^= (char) 28;
		return cs;
	}

	/**
	 * XORs each character, in place, with the five-entry key, cycling through it by index modulo
	 * its length.
	 */
	private static String decode( char[] cs ) {
		int n = cs.length;
		char[] key = new char[] { 106, 28, 13, 36, 28 };
		int key_off = 0;
		for (int off = 0; off < n; off++ , key_off++ )
			cs[off] ^= key[key_off % key.length];
		// Interning makes equal results share one instance; the comparisons in this class still
		// use equals.
		return new String( cs ).intern();
	}
}
