package dev.gui;

import javax.swing.JFormattedTextField;

/**
 * A formatted text field of the library's widget family.
 */
public class JFormattedTextFieldEx extends JFormattedTextField {

  /**
   * Hands the formatter straight to the Swing field; nothing is added.
   */
  public JFormattedTextFieldEx(AbstractFormatter aFormatter) {
    super(aFormatter);
  }
}
