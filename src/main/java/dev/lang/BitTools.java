package dev.lang;

/**
 * Bit mask helpers.
 */
public class BitTools {

  /**
   * @return true when every bit of the mask is set in the value.
   */
  public static boolean checkBit(int aValue, int aMask) {
    // A zero mask is always contained, so it returns true for any value.
    return (aValue & aMask) == aMask;
  }

  /**
   * @return the value with the bits of the mask set or cleared.
   */
  public static int toggleBit(int aValue, int aMask, boolean aSet) {
    return aSet ? aValue | aMask : aValue & ~aMask;
  }
}
