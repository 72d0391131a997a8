/*
 * A combo box whose preferred and minimum widths can be fixed. Each size getter takes the size
 * that JComboBox computes and, through UIUtils.withWidth, replaces its width when the set value is
 * above 0; the height is kept.
 */
package dev.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box with a preferred and minimum width.
 */
public class JComboBoxEx extends JComboBox {

  protected int fPreferredWidth;
  protected int fMinimumWidth;

  public JComboBoxEx(Object[] aItems) {
    super(aItems);
  }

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
