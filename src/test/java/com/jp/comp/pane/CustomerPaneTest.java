/*
 * Tests a customer form pane by filling it from a Customer, reading it back, and checking its
 * validation and required-field markers. Each test gets a fresh RecordingCustomerPane from setUp,
 * so error messages are collected in a list and no dialog blocks the run. Tests read pane members
 * such as edtLastName, edtEmail and fInvalidComponent directly.
 */
package com.jp.comp.pane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dev.entities.Customer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CustomerPaneTest {

  /** Records the error messages instead of showing them in a modal message box. */
  static class RecordingCustomerPane extends CustomerPane {
    /**
     * Grows by one entry per error call; tests check its size to count how many messages a check
     * produced.
     */
    List<String> fErrors = new ArrayList<String>();

    /**
     * Replaces the pane's error reporting, so only checkValid's return value, fInvalidComponent
     * and this list show the outcome.
     */
    protected void error(String aMsg) {
      fErrors.add(aMsg);
    }
  }

  RecordingCustomerPane fPane;

  @Before
  public void setUp() {
    fPane = new RecordingCustomerPane();
  }

  /** The country names are hidden strings, so "" is the one country the combo box holds. */
  static Customer completeCustomer() {
    // Every field is filled, so a test that blanks one of them pins any failure on that field.
    Customer c = new Customer();
    c.setFirstName("Ada");
    c.setLastName("Lovelace");
    c.setTitle("Dr.");
    c.setCompany("Analytical Engines");
    c.setPhone("+44 20 7946 0000");
    c.setEmail("ada@example.com");
    c.setAddress("12 St James's Square");
    c.setCity("London");
    c.setZip("SW1Y 4JH");
    c.setState("NY");
    c.setCountry("");
    return c;
  }

  @Test
  public void customerGoesIntoTheFormAndComesBackUnchanged() {
    Customer in = completeCustomer();
    fPane.toForm(in);
    Customer out = new Customer();
    fPane.fromForm(out);
    // Each name becomes a getter by reflection; a name that Customer lacks fails the test through
    // the AssertionError below.
    for (String property : new String[] {"FirstName", "LastName", "Title", "Company", "Phone", "Email",
        "Address", "City", "Zip", "State", "Country"}) {
      try {
        Object expected = Customer.class.getMethod("get" + property).invoke(in);
        // The property name is the assertion message, so a failure names the field that did not
        // survive the round trip.
        assertEquals(property, expected, Customer.class.getMethod("get" + property).invoke(out));
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }
  }

  @Test
  public void checkValidAcceptsACompleteForm() {
    fPane.toForm(completeCustomer());
    assertTrue(fPane.checkValid());
    // A valid form must also report no error, not just return true.
    assertTrue(fPane.fErrors.isEmpty());
  }

  @Test
  public void checkValidRefusesAFormWithoutLastName() {
    Customer c = completeCustomer();
    // Only spaces, so this shows that a blank last name counts as missing.
    c.setLastName("  ");
    fPane.toForm(c);
    assertFalse(fPane.checkValid());
    assertEquals(1, fPane.fErrors.size());
    // Compared by identity: the pane must record the exact last-name editor as the invalid
    // component.
    assertTrue(fPane.fInvalidComponent == fPane.edtLastName);
  }

  @Test
  public void checkValidRefusesAnEmailWithoutExactlyOneAt() {
    // No @, two @, nothing before the @, nothing after it: each must be refused and blamed on the
    // email editor.
    for (String email : new String[] {"ada.example.com", "ada@home@example.com", "@example.com", "ada@"}) {
      Customer c = completeCustomer();
      c.setEmail(email);
      // The same pane is reused on every pass, so each toForm overwrites the previous email.
      fPane.toForm(c);
      assertFalse(email, fPane.checkValid());
      assertTrue(email, fPane.fInvalidComponent == fPane.edtEmail);
    }
  }

  @Test
  public void requiredIndicatorsFollowSetRequired() {
    assertNotNull(fPane.edtLastName.getIndicator());
    assertNull(fPane.edtTitle.getIndicator());
    // Turning required off clears the markers of required fields; turning it on restores them,
    // while title never gets one.
    fPane.setRequired(false);
    assertNull(fPane.edtLastName.getIndicator());
    assertNull(fPane.edtEmail.getIndicator());
    fPane.setRequired(true);
    assertNotNull(fPane.edtEmail.getIndicator());
    assertNull(fPane.edtTitle.getIndicator());
  }
}
