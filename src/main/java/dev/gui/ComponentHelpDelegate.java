package dev.gui;

import java.awt.Component;

/**
 * Shows the online help of a dialog's components; the application hands it in.
 */
public interface ComponentHelpDelegate {

  /**
   * @return true when help can be shown.
   */
  boolean isHelpAvailable();

  /**
   * Shows the help for the component from which it was requested.
   */
  void showHelp(Component aSource);
}
