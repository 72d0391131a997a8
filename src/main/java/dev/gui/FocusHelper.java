package dev.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Gives the focus to the first component of a container that can take it when the window
 * that shows the container appears.
 */
public class FocusHelper extends ComponentAdapter {

  protected Component fComponent;
  protected Policy fPolicy = new Policy();

  public FocusHelper(Component aComponent) {
    fComponent = aComponent;
  }

  /**
   * The first focusable component is searched depth first, the container itself before its
   * children. Nothing happens when none accepts the focus.
   */
  public void componentShown(ComponentEvent e) {
    Component first = findFocusable(fComponent);
    if (first != null)
      first.requestFocusInWindow();
  }

  protected Component findFocusable(Component aComponent) {
    if (fPolicy.accepts(aComponent))
      return aComponent;
    if (aComponent instanceof Container) {
      Component[] children = ((Container)aComponent).getComponents();
      for (int i = 0; i < children.length; i++) {
        Component found = findFocusable(children[i]);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** Tells which components the Swing focus traversal would stop at. */
  protected static class Policy extends LayoutFocusTraversalPolicy {
    /**
     * Makes the protected accept test of the Swing policy usable here, so the search stops at the
     * same components as Tab traversal.
     */
    boolean accepts(Component aComponent) {
      return accept(aComponent);
    }
  }
}
