package dev.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and the files with one of the given extensions.
 */
public class GenericFileFilter extends FileFilter {

  protected String fDescription;
  protected String[] fExtensions;

  public GenericFileFilter(String aDescription, String[] aExtensions) {
    fDescription = aDescription;
    fExtensions = aExtensions;
  }

  public boolean accept(File aFile) {
    // Folders always pass so the user can still browse into them.
    if (aFile.isDirectory())
      return true;
    // Both sides are lowercased: "Report.PDF" matches the extension "pdf". Extensions are given
    // without the dot.
    String name = aFile.getName().toLowerCase();
    for (int i = 0; i < fExtensions.length; i++)
      if (name.endsWith("." + fExtensions[i].toLowerCase()))
        return true;
    return false;
  }

  public String getDescription() {
    return fDescription;
  }
}
