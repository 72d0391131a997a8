package dev.gui.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A wizard pane that runs a list of operations and shows the status of each. Showing the pane
 * {@link #start()}s it; subclasses run their work there and set the status of the operations
 * as it goes. While an operation runs the user can neither go back nor on, and cancelling the
 * wizard asks to {@link #stop()} the work.
 */
public class ProgressWizardPane extends WizardPane {

  /** Status of an operation that has not started yet. */
  public static final int STATUS_WAITING = 1;
  /** Status of the operation that runs. */
  public static final int STATUS_RUNNING = 2;
  /** Status of an operation that succeeded. */
  public static final int STATUS_SUCCEEDED = 3;
  /** Status of an operation that failed. */
  public static final int STATUS_FAILED = 4;

  /**
   * Indexed by status. Entry 0 is unused and 1 to 4 match the STATUS constants, so any other
   * status makes showOperation throw.
   */
  protected static final String[] STATUS_TEXTS = {"", "Waiting", "Running...", "Done", "Failed"};

  /**
   * One operation of the pane: a name, a description, a status and a status text.
   */
  public static class Operation {

    protected String fName;
    protected String fDescription;
    protected int fStatus = STATUS_WAITING;
    protected String fStatusText;
    protected boolean fVisible = true;
    /**
     * Set by addOperation. Changes made before the operation is added update no pane.
     */
    protected ProgressWizardPane fPane;

    public Operation(String aName, String aDescription) {
      fName = aName;
      fDescription = aDescription;
    }

    public String getName() {
      return fName;
    }

    public String getDescription() {
      return fDescription;
    }

    public int getStatus() {
      return fStatus;
    }

    public void setStatus(int aStatus) {
      fStatus = aStatus;
      changed();
    }

    public String getStatusText() {
      return fStatusText;
    }

    public void setStatusText(String aStatusText) {
      fStatusText = aStatusText;
      changed();
    }

    public boolean isVisible() {
      return fVisible;
    }

    public void setVisible(boolean aVisible) {
      fVisible = aVisible;
      changed();
    }

    protected void changed() {
      if (fPane != null)
        fPane.operationChanged(this);
    }
  }

  protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
  protected JPanel pnlOperations = new JPanel(new GridBagLayout());
  /**
   * Index i in both lists belongs to the same operation. Each label entry holds the name label,
   * then the status label.
   */
  protected List fOperations = new ArrayList();
  protected List fOperationLabels = new ArrayList();

  public ProgressWizardPane() {
    setLayout(new GridBagLayout());
    // The filler takes all vertical weight, which keeps the header and operations at the top. Its
    // zero minimum size lets it shrink away.
    JPanel pnlFill = new JPanel();
    pnlFill.setMinimumSize(new Dimension(0, 0));
    add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(pnlOperations, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 0, 0));
    add(pnlFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Adds an operation to the end of the list.
   */
  public void addOperation(Operation aOperation) {
    // The grid row equals the operation's index in the list.
    int row = fOperations.size();
    JLabel lblName = new JLabel(aOperation.getName());
    lblName.setToolTipText(aOperation.getDescription());
    JLabel lblStatus = new JLabel();
    pnlOperations.add(lblName, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
    pnlOperations.add(lblStatus, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    // The operation and its labels must be in the lists before showOperation, which finds the
    // labels by the operation's index. An operation added twice gets two rows, but only the first
    // row is ever updated.
    fOperations.add(aOperation);
    fOperationLabels.add(new JLabel[] {lblName, lblStatus});
    aOperation.fPane = this;
    showOperation(aOperation);
  }

  public Operation getOperation(int aIndex) {
    return (Operation)fOperations.get(aIndex);
  }

  /** Shows the pane and starts its work. */
  public void activate(String aFromPaneName) {
    super.activate(aFromPaneName);
    // Runs after super.activate, so the Back target is recorded first. A property change while the
    // pane is shown activates it again and so restarts the work.
    start();
  }

  /**
   * Starts the work of the pane: every operation is set back to waiting. Subclasses start their
   * work after calling this.
   *
   * @return true when the work started.
   */
  public boolean start() {
    for (int i = 0; i < fOperations.size(); i++) {
      // The text is cleared without a change notice; the setStatus call after it shows both.
      getOperation(i).fStatusText = null;
      getOperation(i).setStatus(STATUS_WAITING);
    }
    return true;
  }

  /**
   * Stops the work of the pane; subclasses stop what they started.
   *
   * @return true when the work stopped.
   */
  public boolean stop() {
    return true;
  }

  /**
   * Asks the user to confirm with the {@link #getCancelPrompt()} when there is one, then stops
   * the work.
   *
   * @return true when the work was stopped.
   */
  public boolean cancel() {
    // The prompt is asked only while an operation runs. When nothing runs, cancel stops at once.
    String prompt = isRunning() ? getCancelPrompt() : null;
    // Any answer but yes, including closing the prompt, keeps the work running.
    if (prompt != null && WizardDialog.prompt(this, prompt) != JOptionPane.YES_OPTION)
      return false;
    return stop();
  }

  /** @return the question asked before the running work is cancelled, or null to ask none. */
  protected String getCancelPrompt() {
    return "Stop the operation in progress?";
  }

  /** @return true while one of the operations runs. */
  public boolean isRunning() {
    for (int i = 0; i < fOperations.size(); i++)
      if (getOperation(i).getStatus() == STATUS_RUNNING)
        return true;
    return false;
  }

  public boolean canBack() {
    return !isRunning();
  }

  public boolean canNext() {
    return false;
  }

  protected void operationChanged(final Operation aOperation) {
    // Statuses may be set from a worker thread. The labels are updated only on the event dispatch
    // thread, so other threads repost the call there.
    if (SwingUtilities.isEventDispatchThread()) {
      showOperation(aOperation);
      update();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          operationChanged(aOperation);
        }
      });
    }
  }

  protected void showOperation(Operation aOperation) {
    JLabel[] labels = (JLabel[])fOperationLabels.get(fOperations.indexOf(aOperation));
    // A hidden operation keeps its row, but GridBagLayout gives invisible labels no space.
    labels[0].setVisible(aOperation.isVisible());
    labels[1].setVisible(aOperation.isVisible());
    // A status text of the operation replaces the standard text of its status.
    labels[1].setText(aOperation.getStatusText() != null ? aOperation.getStatusText() : STATUS_TEXTS[aOperation.getStatus()]);
  }
}
