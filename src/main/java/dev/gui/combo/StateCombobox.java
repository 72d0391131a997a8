package dev.gui.combo;

import dev.gui.JComboBoxEx;

/**
 * A combo box with the postal codes of the states of the United States and of the
 * provinces and territories of Canada.
 */
public class StateCombobox extends JComboBoxEx {

  /**
   * First 51 US codes, which include DC, then 13 Canadian ones.
   */
  protected static final String[] STATE_LIST = {"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC",
      "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS",
      "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC",
      "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY", "AB", "BC", "MB", "NB", "NL", "NS",
      "NT", "NU", "ON", "PE", "QC", "SK", "YT"};

  public StateCombobox() {
    super(STATE_LIST);
    // Not editable, so only listed codes can be chosen.
    setEditable(false);
    // Starts with no selection, so no state is chosen until the user picks one.
    setSelectedItem(null);
  }
}
