/*
 * A password field that overrides only the width of its preferred and minimum sizes. A value above
 * 0 set through the setters replaces the computed width via UIUtils.withWidth, while the default
 * of 0 keeps it.
 */
package dev.gui;

import java.awt.Dimension;

import javax.swing.JPasswordField;

/**
 * A password field with a preferred and minimum width.
 */
public class JPasswordFieldEx extends JPasswordField {

  protected int fPreferredWidth;
  protected int fMinimumWidth;

  public void setPreferredWidth(int aWidth) {
    fPreferredWidth = aWidth;
  }

  public void setMinimumWidth(int aWidth) {
    fMinimumWidth = aWidth;
  }

  public Dimension getPreferredSize() {
    return UIUtils.withWidth(super.getPreferredSize(), fPreferredWidth);
  }

  public Dimension getMinimumSize() {
    return UIUtils.withWidth(super.getMinimumSize(), fMinimumWidth);
  }
}
