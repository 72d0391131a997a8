package dev.gui;

import javax.swing.JFrame;

/**
 * An invisible frame that owns dialogs that have no owner of their own, so that the
 * dialog gets a task bar entry with its title while it is shown.
 */
public class FakeOwnerFrame extends JFrame {

  public FakeOwnerFrame() {
    // No decoration and zero size keep the frame from showing anything on screen while it is
    // visible.
    setUndecorated(true);
    setSize(0, 0);
  }

  /**
   * Shows the frame with the given title.
   */
  public void showFrame(String aTitle) {
    setTitle(aTitle);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /**
   * Hides the frame.
   */
  public void hideFrame() {
    setVisible(false);
  }
}
