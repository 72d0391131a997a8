package dev.gui;

import javax.swing.JComponent;

/**
 * Creates the help delegates of the dialogs that have none; the application registers its
 * factory with {@link #setInstance}.
 */
public abstract class ComponentHelpDelegateFactory {

  /**
   * One factory for the whole application. It is null until setInstance is called, so callers must
   * handle null.
   */
  protected static ComponentHelpDelegateFactory fInstance;

  /**
   * @return the registered factory, or null.
   */
  public static ComponentHelpDelegateFactory getInstance() {
    return fInstance;
  }

  public static void setInstance(ComponentHelpDelegateFactory aInstance) {
    fInstance = aInstance;
  }

  /**
   * @return the help delegate for the component shown in the dialog, or null.
   */
  public abstract ComponentHelpDelegate create(JCDialog aDialog, JComponent aComponent);
}
