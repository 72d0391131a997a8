/*
 * A label that acts as a link. The mouse listener installed by the constructor opens fHyperlinkURL
 * through ExternalBrowser on a click. While the pointer is over the label, the listener shows the
 * hyperlink color and keeps the previous foreground in fNormalColor so that leaving the label
 * restores it. setHyperlinkURL also switches the hand cursor on or off.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label that opens its URL in the browser when clicked, and shows the hyperlink color
 * while the mouse is over it.
 */
public class HyperlinkLabel extends JLabel {

  protected String fHyperlinkURL;
  protected Color fHyperlinkColor;
  protected Color fNormalColor;

  public HyperlinkLabel() {
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (isEnabled() && fHyperlinkURL != null)
          ExternalBrowser.callBrowser(fHyperlinkURL, HyperlinkLabel.this);
      }

      public void mouseEntered(MouseEvent e) {
        if (isEnabled() && fHyperlinkColor != null) {
          fNormalColor = getForeground();
          HyperlinkLabel.super.setForeground(fHyperlinkColor);
        }
      }

      public void mouseExited(MouseEvent e) {
        // The color is restored only when one was saved on entry, and clearing fNormalColor keeps
        // a later exit from restoring it again.
        if (fNormalColor != null) {
          HyperlinkLabel.super.setForeground(fNormalColor);
          fNormalColor = null;
        }
      }
    });
  }

  public String getHyperlinkURL() {
    return fHyperlinkURL;
  }

  public void setHyperlinkURL(String aURL) {
    fHyperlinkURL = aURL;
    setCursor(aURL != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
  }

  public void setHyperlinkColor(Color aColor) {
    fHyperlinkColor = aColor;
  }
}
