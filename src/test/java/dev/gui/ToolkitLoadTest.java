/*
 * Loads every listed toolkit class with its static initialisation run, and builds three dialogs,
 * failing on any exception. The 20-second timeouts turn a hang during loading or construction into
 * a failure.
 */
package dev.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jp.gui.LicenseAcceptanceDialog;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * The toolkit classes load (their hidden strings decode to "" without throwing
 * or hanging) and its dialogs can be constructed.
 */
public class ToolkitLoadTest {

  static final String[] CLASSES = {"dev.gui.ResourceUtils", "dev.gui.Java6ExternalBrowser", "dev.gui.LafColor",
      "dev.gui.TextComponentPainter", "dev.gui.FixedCharsDocument", "dev.gui.WaitStateSupport",
      "dev.gui.ExternalBrowser", "dev.gui.DividerLabel", "dev.gui.OkCancelHelpDialog", "dev.gui.Throbber",
      "dev.gui.JCDialog", "dev.gui.combo.CountryCombobox", "com.jp.comp.pane.CustomerPane",
      "com.jp.gui.LicenseAcceptanceDialog", "dev.gui.wizard.WizardDialog", "dev.gui.wizard.MessageWizardPane",
      "dev.gui.wizard.InternetConnectionWizardPane"};

  @Test(timeout = 20000)
  public void everyClassLoads() throws Exception {
    // Passing true to Class.forName runs static initialisers now, so a failing initialiser
    // surfaces here instead of at first use.
    for (String name : CLASSES)
      assertNotNull(name, Class.forName(name, true, getClass().getClassLoader()));
  }

  @Test(timeout = 20000)
  public void everyDialogCanBeConstructed() {
    // pack lays each dialog out without showing it, and dispose frees its native resources; the
    // length check only confirms all three were built.
    JDialog[] dialogs = {new JCDialog(), new OkCancelHelpDialog(), new LicenseAcceptanceDialog()};
    for (JDialog dialog : dialogs) {
      dialog.pack();
      dialog.dispose();
    }
    assertEquals(3, dialogs.length);
  }
}
