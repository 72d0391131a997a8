package dev.gui;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Calls its listener once, the given number of milliseconds after {@link #start()}.
 */
public class DelayedInvoker extends Timer {

  public DelayedInvoker(int aDelay, ActionListener aListener) {
    super(aDelay, aListener);
    // Without this the Swing timer would fire again after every delay.
    setRepeats(false);
  }
}
