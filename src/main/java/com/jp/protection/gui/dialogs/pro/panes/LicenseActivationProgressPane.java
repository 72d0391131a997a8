/*
 * Runs the wizard's activateLicense on a new thread. It then hands processActivationResult to the
 * Swing event thread through invokeLater.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;

import dev.gui.wizard.ProgressWizardPane;

import javax.swing.SwingUtilities;

/**
 * Activates the licence off the event thread, then lets the wizard process the result on it.
 */
public class LicenseActivationProgressPane extends ProgressWizardPane {

  public static final String NAME = "licenseActivationProgress";

  protected Thread fThread;

  public LicenseActivationProgressPane() {
    setName(NAME);
    pnlWizardHeader.setNameText("Activating the licence");
    pnlWizardHeader.setDescriptionText("The licence is activated over the Internet.");
  }

  public boolean start() {
    super.start();
    // The dialog is cast to LicenseActivationWizard, so this pane works only inside that wizard.
    fThread = new Thread() {
      public void run() {
        final LicenseActivationWizard wizard = (LicenseActivationWizard)getWizardDialog();
        try {
          wizard.activateLicense();
        }
        finally {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              wizard.processActivationResult();
            }
          });
        }
      }
    };
    fThread.start();
    return true;
  }

  public boolean stop() {
    // Interrupting only sets the thread's flag; the activation ends early only if activateLicense
    // reacts to it.
    if (fThread != null)
      fThread.interrupt();
    return true;
  }

  protected String getCancelPrompt() {
    return null;
  }
}
