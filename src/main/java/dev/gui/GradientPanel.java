package dev.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel whose background fades from the panel color into white, from left to right.
 */
public class GradientPanel extends JPanel {

  protected void paintComponent(Graphics g) {
    // Starts from the look and feel's panel color. The panel's own background is used only when
    // the look and feel defines none.
    Color start = UIManager.getColor("Panel.background");
    if (start == null)
      start = getBackground();
    // Draws on a copy so the gradient paint is not left on the caller's Graphics.
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setPaint(new GradientPaint(0, 0, start, getWidth(), 0, Color.WHITE));
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.dispose();
  }
}
