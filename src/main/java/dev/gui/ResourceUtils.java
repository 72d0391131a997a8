/*
 * Loads image icons from classpath resources, resolving the name against a given class or against
 * this one. A missing resource returns null after a message and the current stack trace are
 * printed to standard error.
 */
package dev.gui;

import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceUtils {

  public static ImageIcon loadImageIcon(String filename) {
    return loadImageIcon(ResourceUtils.class, filename);
  }


  public static ImageIcon loadImageIcon(Class<?> clazz, String filename) {
    ImageIcon imageicon = null;
    // Class.getResource resolves a relative name against the class's package, and a name with a
    // leading slash against the classpath root.
    URL url = clazz.getResource(filename);
    if(url == null){
      System.err.println(missingPrefix + filename);
      new Exception().printStackTrace();
    }else{
      imageicon = new ImageIcon(url);
    }
    return imageicon;
  }

  private static final String missingPrefix = decode("");

  // Strings are stored XOR-encoded with a five-value key
  private static String decode(String s) {
    char[] arr = s.toCharArray();
    for (int i = 0; i < arr.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 31; break;
        case 1: key = 110; break;
        case 2: key = 99; break;
        case 3: key = 125; break;
        default: key = 61; break;
      }
      arr[i] ^= key;
    }
    return new String(arr).intern();
  }
}
