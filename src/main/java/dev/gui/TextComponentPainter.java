/*
 * Measures and paints a single line of text for a component painter. Width and height come from
 * the component's font metrics and are zero when StringUtils.noValue holds for the text. Painting
 * places the baseline at the font ascent, so the top of the glyphs sits at y 0.
 */
package dev.gui;

import dev.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextComponentPainter extends BasicComponentPainter {
  public TextComponentPainter() {
  }

  public TextComponentPainter(String text){
    this(text, 16);
  }

  public TextComponentPainter(String text, int iconHeight){
    super(0, 0, iconHeight, true);
    fText = text;
  }

  protected String fText;
  public String getText() {
    return fText;
  }

  public void setText(String text) {
    this.fText = text;
  }

  protected Color fColor;
  public Color getColor(){
    return fColor;
  }
  public void setColor(Color color){
    fColor=color;
  }

  public int getWidth(Graphics g, Component c) {
    int ret = 0;
    String s = getText();
    if (!StringUtils.noValue(s)) {
      FontMetrics fontMetrics = g.getFontMetrics(getFont(c));
      char sa[] = s.toCharArray();
      ret = fontMetrics.charsWidth(sa, 0, s.length());
    }
    return ret;
  }

  public int getHeight(Graphics g, Component c) {
    int ret = 0;
    if (!StringUtils.noValue(getText())) {
      FontMetrics fontMetrics = g.getFontMetrics(getFont(c));
      ret = fontMetrics.getHeight();
    }
    return ret;
  }

  protected Font getFont(Component c) {
    return c.getFont();
  }

  protected void paintImpl(Graphics g, Component c){
    // With a null color, the text is drawn in whatever color the Graphics already has.
    if(fColor!=null)
      g.setColor(fColor);
    if (!StringUtils.noValue(getText())) {
      FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
      // Using the ascent as the y coordinate keeps the glyphs from rising above the painter's top
      // edge.
      g.drawString(getText(), 0, fontMetrics.getAscent());
    }
  }
}
