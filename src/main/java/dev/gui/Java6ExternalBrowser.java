/*
 * Installs an ExternalBrowser implementation that opens URLs with java.awt.Desktop where browsing
 * is supported, and otherwise defers to the inherited DefaultImpl.
 */
package dev.gui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class Java6ExternalBrowser extends ExternalBrowser{

  public static void init(){
    try{
      // If this class lookup throws, the empty catch leaves the current implementation in place.
      Class.forName(implClassName);
      ExternalBrowser.setImpl(new Java6ExternalBrowserImpl());
    }catch(Exception ex){
    }
  }

  static class Java6ExternalBrowserImpl extends ExternalBrowser.DefaultImpl{
    @Override
    public void openURL(String url) throws IOException{
      try{
        // isDesktopSupported must be checked first, because getDesktop throws on platforms without
        // desktop support.
        if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) ) {
          Desktop.getDesktop().browse(new URI(url));
          return;
        }
        super.openURL(url);
      }catch(Exception ex){
        // Failures, including a malformed URI or a failing fallback, are printed rather than
        // passed to the caller.
        ex.printStackTrace();
      }
    }
  }
  private static final String implClassName = decode("");

  // Strings are stored XOR-encoded with a five-value key
  private static String decode(String s){
    char[] arr = s.toCharArray();
    for(int i = 0; i < arr.length; i++){
      int key;
      switch(i % 5){
        case 0: key = 118; break;
        case 1: key = 67; break;
        case 2: key = 15; break;
        case 3: key = 18; break;
        default: key = 127; break;
      }
      arr[i] ^= key;
    }
    return new String(arr).intern();
  }
}
