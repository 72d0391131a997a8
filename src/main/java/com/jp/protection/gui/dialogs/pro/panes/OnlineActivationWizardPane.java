/*
 * Shows the customer form for online activation, under the pane name NAME, with the serial number
 * field hidden.
 */
package com.jp.protection.gui.dialogs.pro.panes;

/**
 * The customer's details for an online activation.
 */
public class OnlineActivationWizardPane extends CustomerWizardPane {

  public static final String NAME = "onlineActivation";

  public OnlineActivationWizardPane() {
    super(NAME, false);
    pnlWizardHeader.setNameText("Online activation");
    pnlWizardHeader.setDescriptionText("Tell us who you are to activate the licence over the Internet.");
  }
}
