package dev.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.util.Locale;

/**
 * Swing helpers.
 */
public class UIUtils {

  /**
   * @return the color moved towards white by the factor (0..1).
   */
  public static Color getBrighter(Color aColor, float aFactor) {
    // Alpha is kept. For example, a red of 100 brightened by 0.5 becomes 100 + 155 * 0.5 = 177.5,
    // rounded to 178.
    return new Color(mix(aColor.getRed(), 255, aFactor), mix(aColor.getGreen(), 255, aFactor),
        mix(aColor.getBlue(), 255, aFactor), aColor.getAlpha());
  }

  /**
   * @return the color moved towards black by the factor (0..1).
   */
  public static Color getDarker(Color aColor, float aFactor) {
    return new Color(mix(aColor.getRed(), 0, aFactor), mix(aColor.getGreen(), 0, aFactor),
        mix(aColor.getBlue(), 0, aFactor), aColor.getAlpha());
  }

  /**
   * Lays the component and its children out in the orientation of the default locale.
   */
  public static void applyComponentOrientation(Component aComponent) {
    aComponent.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
  }

  /**
   * @return the size with the given width, or the size itself when the width is not set (0).
   */
  static Dimension withWidth(Dimension aSize, int aWidth) {
    // Changes the given size in place and returns it.
    if (aWidth > 0)
      aSize.width = aWidth;
    return aSize;
  }

  private static int mix(int aValue, int aTarget, float aFactor) {
    // The factor is clamped to 0..1, so 2 acts like 1 and a negative factor leaves the channel
    // unchanged. Every result stays within 0..255.
    float factor = Math.min(1f, Math.max(0f, aFactor));
    return Math.round(aValue + (aTarget - aValue) * factor);
  }
}
