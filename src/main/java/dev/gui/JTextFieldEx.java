/*
 * A text field with settable preferred and minimum widths that works like JComboBoxEx, and that
 * also draws its IndicatorHolder indicator. After the normal painting, a non-null indicator adds a
 * small red square inside the top right of the insets, with the indicator text to its left.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field with a preferred and minimum width, and an indicator mark drawn in its
 * upper right corner.
 */
public class JTextFieldEx extends JTextField implements IndicatorHolder {

  protected int fPreferredWidth;
  protected int fMinimumWidth;
  protected String fIndicator;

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

  public String getIndicator() {
    return fIndicator;
  }

  public void setIndicator(String aIndicator) {
    fIndicator = aIndicator;
    // Repaints so that the mark appears or disappears at once.
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (fIndicator != null) {
      Insets insets = getInsets();
      // x lies 4 pixels inside the right inset; for example, a width of 100 with a right inset of
      // 2 gives 94. The 3-pixel square then ends 1 pixel before the inset, and the text ends at x.
      int x = getWidth() - insets.right - 4;
      g.setColor(Color.RED);
      g.fillRect(x, insets.top, 3, 3);
      g.drawString(fIndicator, x - g.getFontMetrics().stringWidth(fIndicator), insets.top + g.getFontMetrics().getAscent());
    }
  }
}
