/*
 * The header panel of a wizard step. It is a white strip with a gray line along its bottom,
 * showing a bold name label above an indented description label in a one-column GridBagLayout. The
 * text accessors read and write those labels directly.
 */
package dev.gui.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The header of a wizard pane: the name of the step in bold, and its description below.
 */
public class WizardPaneHeader extends JPanel {

  protected JLabel lblName = new JLabel();
  protected JLabel lblDescription = new JLabel();

  public WizardPaneHeader() {
    setLayout(new GridBagLayout());
    setBackground(Color.WHITE);
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
    lblName.setFont(lblName.getFont().deriveFont(Font.BOLD));
    add(lblName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    // The description sits in row 1 with a 15-pixel left inset against the name's 5, so it shows
    // indented under the name; both rows fill horizontally with weight 1.
    add(lblDescription, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(3, 15, 5, 5), 0, 0));
  }

  public String getNameText() {
    return lblName.getText();
  }

  public void setNameText(String aText) {
    lblName.setText(aText);
  }

  public String getDescriptionText() {
    return lblDescription.getText();
  }

  public void setDescriptionText(String aText) {
    lblDescription.setText(aText);
  }
}
