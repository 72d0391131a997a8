package dev.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher {

  /**
   * Opens the URL with the desktop's browser, or with the command that the operating
   * system provides for it when the desktop cannot browse.
   */
  public static void openURL(String aURL) throws IOException, URISyntaxException {
    // Parsed first, so a malformed URL throws and nothing is launched.
    URI uri = new URI(aURL);
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      Desktop.getDesktop().browse(uri);
      return;
    }
    // The empty default sends a missing os.name to the xdg-open branch.
    String os = System.getProperty("os.name", "").toLowerCase();
    String[] command;
    if (os.startsWith("windows"))
      command = new String[] {"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
    else if (os.startsWith("mac"))
      command = new String[] {"open", uri.toString()};
    else
      command = new String[] {"xdg-open", uri.toString()};
    // Started but not waited for; its exit status is ignored.
    Runtime.getRuntime().exec(command);
  }
}
