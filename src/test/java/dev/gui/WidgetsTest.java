/*
 * Checks four toolkit pieces: the two length-limit modes of FixedCharsDocument, how
 * OkCancelHelpDialog's buttons set the modal result under a CloseController veto, how
 * ExternalBrowser hands URLs to a replaceable implementation, and image lookup on the class path.
 */
package dev.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.junit.Test;

public class WidgetsTest {

  @Test
  public void fixedCharsDocumentKeepsItsLengthLimit() throws Exception {
    FixedCharsDocument doc = new FixedCharsDocument(5);
    doc.insertString(0, "abc", null);
    // With a limit of 5, appending "def" to "abc" would make six characters, so the whole insert
    // is dropped and the text stays "abc".
    doc.insertString(3, "def", null);
    assertEquals("abc", doc.getText(0, doc.getLength()));

    FixedCharsDocument truncating = new FixedCharsDocument(5, true);
    truncating.insertString(0, "abc", null);
    // The truncating mode keeps what fits: 3 + 5 would be 8, so only "de" is taken, giving
    // "abcde".
    truncating.insertString(3, "defgh", null);
    assertEquals("abcde", truncating.getText(0, truncating.getLength()));
  }

  /**
   * A content-pane component whose canClose answer the test switches; while it returns false, OK
   * leaves the modal result at RESULT_NONE.
   */
  static class VetoPanel extends JPanel implements JCDialog.CloseController {
    boolean fCanClose;

    public boolean canClose() {
      return fCanClose;
    }
  }

  @Test
  public void okAndCancelSetTheModalResult() {
    OkCancelHelpDialog dialog = new OkCancelHelpDialog();
    try {
      VetoPanel veto = new VetoPanel();
      dialog.getContentPane().add(veto);
      dialog.getOkButton().doClick();
      assertEquals(JCDialog.RESULT_NONE, dialog.getModalResult());
      veto.fCanClose = true;
      dialog.getOkButton().doClick();
      assertEquals(JCDialog.RESULT_OK, dialog.getModalResult());
      // Cancel sets RESULT_CANCEL even after OK has already set RESULT_OK.
      dialog.getCancelButton().doClick();
      assertEquals(JCDialog.RESULT_CANCEL, dialog.getModalResult());
    } finally {
      dialog.dispose();
    }
  }

  @Test
  public void externalBrowserHandsTheUrlToItsImplementation() {
    final List<String> opened = new ArrayList<String>();
    // fImpl is static and shared, so it is saved here and restored in finally for other tests.
    ExternalBrowser.Impl previous = ExternalBrowser.fImpl;
    ExternalBrowser.setImpl(new ExternalBrowser.Impl() {
      public void openURL(String url) {
        opened.add(url);
      }
    });
    try {
      ExternalBrowser.callBrowser("http://127.0.0.1/help", new JPanel());
      // A null URL is not passed on, so exactly one URL is recorded.
      ExternalBrowser.callBrowser((String)null);
      assertEquals(1, opened.size());
      assertEquals("http://127.0.0.1/help", opened.get(0));
      try {
        // Null is rejected with IllegalArgumentException, and the implementation set before stays
        // in place.
        ExternalBrowser.setImpl(null);
        throw new AssertionError("a null implementation was taken");
      } catch (IllegalArgumentException expected) {
        assertTrue(ExternalBrowser.fImpl != null);
      }
    } finally {
      ExternalBrowser.setImpl(previous);
    }
  }

  @Test
  public void applicationImageIsFoundByItsName() {
    // The image is looked up by its class-path name and must be the one-pixel-wide test resource.
    ImageIcon icon = ResourceUtils.loadImageIcon("/dev/gui/dot.png");
    assertNotNull("an image on the application's class path is found", icon);
    assertEquals(1, icon.getIconWidth());
  }
}
