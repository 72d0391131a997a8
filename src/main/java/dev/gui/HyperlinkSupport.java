package dev.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Makes the link of a label's HTML text work: entering, leaving and clicking the label
 * reports the first <code>&lt;a href&gt;</code> of its text to the listener.
 */
public class HyperlinkSupport extends MouseAdapter {

  /**
   * Group 1 is the href value, in single or double quotes. Only the first link of the text counts.
   */
  protected static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

  protected JLabel fLabel;
  protected HyperlinkListener fListener;

  public HyperlinkSupport(JLabel aLabel, HyperlinkListener aListener) {
    fLabel = aLabel;
    fListener = aListener;
    // Registers itself on the label, so each label needs only one instance.
    fLabel.addMouseListener(this);
  }

  public void mouseClicked(MouseEvent e) {
    fire(HyperlinkEvent.EventType.ACTIVATED);
  }

  public void mouseEntered(MouseEvent e) {
    fire(HyperlinkEvent.EventType.ENTERED);
  }

  public void mouseExited(MouseEvent e) {
    fire(HyperlinkEvent.EventType.EXITED);
  }

  protected void fire(HyperlinkEvent.EventType aType) {
    String text = fLabel.getText();
    // A label without text, or without a link in it, fires no event.
    Matcher matcher = HREF.matcher(text != null ? text : "");
    if (matcher.find()) {
      String href = matcher.group(1);
      URL url = null;
      try {
        // A relative or malformed href leaves the URL null. The event still carries the href as
        // its description.
        url = new URL(href);
      } catch (Exception e) {
        // the description still tells the link
      }
      fListener.hyperlinkUpdate(new HyperlinkEvent(fLabel, aType, url, href));
    }
  }
}
