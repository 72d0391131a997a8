package dev.gui.field;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A field for a file path, with a button that chooses the file in a file chooser.
 */
public class FileChooserField extends JPanel implements ActionListener {

  protected JTextField fField = new JTextField();
  protected JButton btnChoose = new JButton("...");
  /**
   * Empty by default, so the chooser keeps only its own all-files filter.
   */
  protected FileFilter[] fChoosableFileFilters = new FileFilter[0];

  public FileChooserField() {
    super(new BorderLayout(5, 0));
    add(fField, BorderLayout.CENTER);
    add(btnChoose, BorderLayout.LINE_END);
    btnChoose.addActionListener(this);
  }

  /** @return the text field of the path. */
  public JComponent getField() {
    return fField;
  }

  /** @return the path that the field holds. */
  public String getValue() {
    return fField.getText();
  }

  public void setButtonText(String aText) {
    btnChoose.setText(aText);
  }

  public void setButtonToolTipText(String aText) {
    btnChoose.setToolTipText(aText);
  }

  public FileFilter[] getChoosableFileFilters() {
    return fChoosableFileFilters;
  }

  public void setChoosableFileFilters(FileFilter[] aFilters) {
    // The array is kept, not copied. Later changes to it show in the next chooser.
    fChoosableFileFilters = aFilters;
  }

  /**
   * Lets the user choose a file, starting at the given path.
   *
   * @return the path of the chosen file, or null when none was chosen.
   */
  public String chooseFile(String aText) {
    JFileChooser chooser = new JFileChooser();
    // Starts at the path already entered. Empty text leaves the chooser at its default folder.
    if (aText != null && aText.length() > 0)
      chooser.setSelectedFile(new File(aText));
    for (int i = 0; i < fChoosableFileFilters.length; i++)
      chooser.addChoosableFileFilter(fChoosableFileFilters[i]);
    // The first given filter is preselected. The chooser's all-files filter stays available beside
    // the added ones.
    if (fChoosableFileFilters.length > 0)
      chooser.setFileFilter(fChoosableFileFilters[0]);
    // Cancelling or a chooser error gives null.
    return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
  }

  public void actionPerformed(ActionEvent e) {
    String path = chooseFile(getValue());
    // On null the field keeps its text.
    if (path != null)
      fField.setText(path);
  }

  /**
   * The text field takes the focus in place of the panel that holds it.
   */
  public void requestFocus() {
    fField.requestFocus();
  }
}
