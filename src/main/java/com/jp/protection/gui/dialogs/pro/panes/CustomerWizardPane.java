/*
 * Builds a form that asks for a customer's details and, optionally, a serial number. The form is a
 * final step: it cannot go next, only finish. finish validates the customer form only while that
 * form is visible.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.comp.pane.CustomerPane;
import com.jp.protection.gui.SerialNumberTextField;

import dev.entities.Customer;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A wizard pane that asks for the customer's details, and for a serial number when it is
 * asked to; finishing it checks the customer's details.
 */
public class CustomerWizardPane extends WizardPane {

  protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
  protected JLabel lblSerialNumber = new JLabel("Serial number:");
  protected SerialNumberTextField edtSerialNumber = new SerialNumberTextField();
  protected CustomerPane pnlCustomer = new CustomerPane();
  /**
   * The same Customer object is filled and returned on every getCustomer call.
   */
  protected Customer fCustomer = new Customer();

  public CustomerWizardPane(String name, boolean serialNumber) {
    setName(name);
    // Grid rows: 0 header, 1 serial label and field, 2 customer form across both columns, 3
    // filler.
    setLayout(new GridBagLayout());
    JPanel pnlFill = new JPanel();
    // A zero minimum size lets the filler shrink away when the dialog is small.
    pnlFill.setMinimumSize(new Dimension(0, 0));
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(lblSerialNumber, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    add(edtSerialNumber, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
    add(pnlCustomer, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    // Only the filler has vertical weight, so it takes up the spare height and keeps the rows
    // above it at the top.
    add(pnlFill, new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    lblSerialNumber.setLabelFor(edtSerialNumber);
    setSerialNumberVisible(serialNumber);
  }

  public WizardPaneHeader getPaneHeader() {
    return pnlWizardHeader;
  }

  public void setSerialNumberVisible(boolean visible) {
    lblSerialNumber.setVisible(visible);
    edtSerialNumber.setVisible(visible);
  }

  public boolean isCustomerVisible() {
    return pnlCustomer.isVisible();
  }

  public void setCustomerVisible(boolean visible) {
    pnlCustomer.setVisible(visible);
  }

  /** @return the serial number entered, or null. */
  public String getSerialNumber() {
    return edtSerialNumber.getSerialNumber();
  }

  /** @return the customer's details from the form; empty when the form is hidden. */
  public Customer getCustomer() {
    // While the form is hidden, the object is returned without being read from the form, so it
    // keeps whatever it held before.
    if (isCustomerVisible())
      pnlCustomer.fromForm(fCustomer);
    return fCustomer;
  }

  /**
   * Always false: this pane has no following pane and ends only by finishing.
   */
  public boolean canNext() {
    return false;
  }

  public boolean canFinish() {
    return true;
  }

  /** @return 1 when the customer's details are complete or not asked for. */
  public int finish() {
    // A hidden customer form is never validated; for example, with customer info skipped for
    // serial numbers, finish returns 1 at once.
    return !isCustomerVisible() || pnlCustomer.checkValid() ? 1 : 0;
  }
}
