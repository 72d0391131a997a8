package dev.gui;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints a decoration of a component at an offset; subclasses tell its size and paint it.
 */
public class BasicComponentPainter {

  protected int fX;
  protected int fY;
  protected int fIconHeight;
  protected boolean fCenterVertically;

  public BasicComponentPainter() {
  }

  public BasicComponentPainter(int aX, int aY, int aIconHeight, boolean aCenterVertically) {
    fX = aX;
    fY = aY;
    fIconHeight = aIconHeight;
    fCenterVertically = aCenterVertically;
  }

  /**
   * The base decoration has no width; subclasses that paint something report their own.
   */
  public int getWidth(Graphics g, Component c) {
    return 0;
  }

  public int getHeight(Graphics g, Component c) {
    return fIconHeight;
  }

  /**
   * Paints the decoration at its offset, centered within the icon height when asked to.
   */
  public void paint(Graphics g, Component c) {
    // With centering, the offset grows by half the spare height. For example, icon height 16 and
    // decoration height 10 move it 3 pixels down. The base height equals the icon height, which
    // adds nothing.
    int y = fY;
    if (fCenterVertically)
      y += (fIconHeight - getHeight(g, c)) / 2;
    // Paints on a copy so the translation never stays on the caller's Graphics. The copy is
    // disposed even when paintImpl throws.
    Graphics g2 = g.create();
    try {
      g2.translate(fX, y);
      paintImpl(g2, c);
    } finally {
      g2.dispose();
    }
  }

  protected void paintImpl(Graphics g, Component c) {
  }
}
