package dev.gui;

/**
 * A component that shows an indicator (for instance that its value is required).
 */
public interface IndicatorHolder {

  /**
   * Sets the indicator text; null removes the indicator.
   */
  void setIndicator(String aIndicator);

  /**
   * Returns the indicator text, or null when none is shown.
   */
  String getIndicator();
}
