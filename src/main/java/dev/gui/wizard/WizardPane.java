package dev.gui.wizard;

import dev.gui.JCDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * One step of a {@link WizardDialog}. The dialog asks the pane whether it can go back, go on
 * or finish, and which pane comes next; the pane that is shown gets {@link #activate}d.
 * A pane listens to the product information of the wizard and is activated again when that
 * changes while it is shown.
 */
public class WizardPane extends JPanel implements PropertyChangeListener {

  protected WizardDialog fWizardDialog;
  protected String fNextPaneName;
  protected String fBackPaneName;

  public WizardDialog getWizardDialog() {
    return fWizardDialog;
  }

  public void setWizardDialog(WizardDialog aWizardDialog) {
    fWizardDialog = aWizardDialog;
  }

  /** @return the name of the pane that Next shows, or null for the following pane. */
  public String getNextPaneName() {
    return fNextPaneName;
  }

  public void setNextPaneName(String aNextPaneName) {
    fNextPaneName = aNextPaneName;
  }

  /** @return the name of the pane that Back shows, or null for the preceding pane. */
  public String getBackPaneName() {
    return fBackPaneName;
  }

  public void setBackPaneName(String aBackPaneName) {
    fBackPaneName = aBackPaneName;
  }

  /**
   * Called when the pane is shown.
   *
   * @param aFromPaneName the pane that Next came from, which Back then returns to; null when
   *        the pane was shown otherwise.
   */
  public void activate(String aFromPaneName) {
    // Only Next passes a source pane. A null source keeps the Back target, so activating again
    // after a property change does not lose it.
    if (aFromPaneName != null)
      fBackPaneName = aFromPaneName;
  }

  public boolean canNext() {
    return true;
  }

  public boolean canBack() {
    return true;
  }

  public boolean canFinish() {
    return false;
  }

  /** @return the name of the pane to show next, null for the following one. */
  public String next() {
    return fNextPaneName;
  }

  /** @return the name of the pane to show on Back, null for the preceding one. */
  public String back() {
    return fBackPaneName;
  }

  /** @return the modal result of the wizard: 1 closes it as finished, 0 keeps it open. */
  public int finish() {
    // The base pane never closes the wizard.
    return 0;
  }

  /** Updates the buttons of the wizard after the state of the pane changed. */
  public void update() {
    // Without a dialog there are no buttons to update.
    if (fWizardDialog != null)
      fWizardDialog.update();
  }

  /** Tells the user of an error. */
  protected void error(String aMessage) {
    // Outside a wizard the error is shown relative to the pane itself.
    if (fWizardDialog != null)
      fWizardDialog.error(aMessage);
    else
      JCDialog.error(this, aMessage);
  }

  public void propertyChange(PropertyChangeEvent aEvent) {
    // Only a shown pane is activated again. A hidden pane picks up the change when it is next
    // activated.
    if (isShowing())
      activate(null);
  }
}
