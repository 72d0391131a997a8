/*
 * Provides a form with one text field for the licensing server address and a label that shows the
 * protocol. The address is passed on as raw text, with no parsing of host and port here. The pane
 * can go next or finish as soon as the field has a value, and it listens to its own document so
 * every edit triggers update.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.LicensingWizard;

import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A wizard pane that asks for the address of the licensing server, <code>host:port</code>,
 * and shows the protocol that the library talks to it with.
 */
public class LicensingServerWizardPane extends WizardPane implements DocumentListener {

  /** Flag that some callers read in their branches. */
  public static boolean z;

  protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
  protected JLabel lblLicensingServer = new JLabel("Licensing server (host:port):");
  protected JTextField edtLicensingServer = new JTextField(20);
  protected JLabel lblProtocol = new JLabel();
  /**
   * Kept only for display and for getProtocol; it does not change what getLicensingServer returns.
   */
  protected String fProtocol;

  public LicensingServerWizardPane() {
    setName(LicensingWizard.NAME_LICENSING_SERVER_WIZARD_PANE);
    setLayout(new GridBagLayout());
    pnlWizardHeader.setNameText("Licensing server");
    pnlWizardHeader.setDescriptionText("Enter the address of the licensing server.");
    JPanel pnlFill = new JPanel();
    pnlFill.setMinimumSize(new Dimension(0, 0));
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(lblLicensingServer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
    // Weight 1.0 with horizontal fill lets the address field take up the width the label leaves.
    add(edtLicensingServer, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
    add(lblProtocol, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    add(pnlFill, new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    lblLicensingServer.setLabelFor(edtLicensingServer);
    // Registered once in the constructor; text set through setLicensingServer fires these events
    // too.
    edtLicensingServer.getDocument().addDocumentListener(this);
  }

  public String getLicensingServer() {
    return edtLicensingServer.getText();
  }

  public void setLicensingServer(String address) {
    edtLicensingServer.setText(address);
  }

  public String getProtocol() {
    return fProtocol;
  }

  public void setProtocol(String protocol) {
    fProtocol = protocol;
    // A null protocol clears the label instead of showing the text "Protocol: null".
    lblProtocol.setText(protocol != null ? "Protocol: " + protocol : null);
  }

  public boolean canNext() {
    // Both going next and finishing depend only on StringUtils.noValue of the current text.
    return !StringUtils.noValue(getLicensingServer());
  }

  public boolean canFinish() {
    return canNext();
  }

  /** @return 1 when an address was entered. */
  public int finish() {
    return canFinish() ? 1 : 0;
  }

  /**
   * Inserts, removes and attribute changes all call the inherited update, so the pane is refreshed
   * after every edit of the address.
   */
  public void insertUpdate(DocumentEvent e) {
    update();
  }

  public void removeUpdate(DocumentEvent e) {
    update();
  }

  public void changedUpdate(DocumentEvent e) {
    update();
  }
}
