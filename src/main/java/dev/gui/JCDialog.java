/*
 * Extends the Swing dialog with modal result codes, Escape-to-cancel, size limits, centering, an
 * optional corner watermark, bean context services and static message-box helpers. Each
 * constructor ends in init, which makes the dialog its own window listener and watches the content
 * pane for resizes. setVisible(true) registers a global key dispatcher and a focus listener, and
 * setVisible(false) removes them again. Escape and the window close box both go through doCancel,
 * which stores RESULT_CANCEL before hiding. executeModal adds a component, packs, centers and
 * shows the dialog, then reads the stored result once a modal show returns; the usage table is
 * static and shared by every dialog in the JVM.
 */
package dev.gui;

import dev.beans.beancontext.CustomBeanContextServicesSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextProxy;
import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.util.Hashtable;
import java.util.TooManyListenersException;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.Keymap;

@SuppressWarnings("serial")
public class JCDialog extends JDialog
implements WindowListener, BeanContextServiceRevokedListener, BeanContextProxy {
    /**
     * Result codes stored through setModalResult; within this class only RESULT_NONE (on
     * windowOpened) and RESULT_CANCEL (in doCancel) are ever set, and the rest are left for
     * callers and subclasses.
     */
    public static final int RESULT_NONE  = 0;
    public static final int RESULT_OK    = 1;
    public static final int RESULT_CANCEL= 2;
    public static final int RESULT_HELP  = 3;
    public static final int RESULT_YES   = 4;
    public static final int RESULT_NO    = 5;


    ////////////////////////////////////////////////// constructors & initializers
    /**
     * 创建一个JCDialog的实例
     */
    public JCDialog() {
        // Every constructor reaches init exactly once, either directly or through the
        // three-argument Frame constructor, so the window and content pane listeners are never
        // registered twice for one instance.
        super();
        init();
    }

    /**
     * Unlike JDialog(Frame), which creates a modeless dialog, the Frame-owner shortcuts here
     * default to modal and pass a null title.
     */
    public JCDialog(Frame owner) {
        this(owner, null, true);
    }

    public JCDialog(Frame owner, boolean modal) {
        this(owner, null, modal);
    }

    public JCDialog(Frame owner, String title) {
        this(owner, title, true);
    }

    public JCDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    /**
     * The Dialog-owner constructors pass straight to JDialog and keep its defaults, so they are
     * modeless unless modal is given as true.
     */
    public JCDialog(Dialog owner) {
        super(owner);
        init();
    }

    public JCDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public JCDialog(Dialog owner, String title) {
        super(owner, title);
        init();
    }

    public JCDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        init();
    }


    ////////////////////////////////////////////////// public members
    public Component getDefaultFocusOwner() {
        // Component that is asked for focus each time the dialog reports componentShown; null
        // means no focus request is made.
        return fDefaultFocusOwner;
    }

    /**
     * Takes effect on the next show, because fComponentListener reads the value only when the
     * dialog is shown.
     */
    public void setDefaultFocusOwner(Component defaultFocusOwner) {
        fDefaultFocusOwner = defaultFocusOwner;
    }

    /**
     * Attached to the dialog itself, and only while it is visible; resizes are forwarded to
     * componentResized for clamping, and showing hands focus to the default focus owner.
     */
    private ComponentListener fComponentListener = new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            JCDialog.this.componentResized(e);
        }

        public void componentShown(ComponentEvent e) {
            if (getDefaultFocusOwner() != null) {
                getDefaultFocusOwner().requestFocus();
            }
        }
    };
    protected Component fDefaultFocusOwner;

    /**
     * Static and shared by all dialogs, and read only in init, so changing it affects dialogs
     * constructed afterwards, not ones that already exist.
     */
    protected static boolean fInsetContentPane = false;
    public static boolean isInsetContentPane() { return fInsetContentPane; }
    public static void setInsetContentPane(boolean inset) { JCDialog.fInsetContentPane = inset; }
    /**
     * When insetting is on and the content pane is a JComponent, a 10-pixel empty border is put on
     * every side; the content pane listener is what keeps the watermark in its corner.
     */
    private void init() {
        if ( isInsetContentPane() && getContentPane() instanceof JComponent ) {
            JComponent comp = (JComponent)getContentPane();
            Border border = new EmptyBorder(10, 10, 10, 10);
            comp.setBorder( border );
        }
        this.addWindowListener(this);
        getContentPane().addComponentListener(fContentPaneListener);
    }

    /**
     * Called from dispose, so a dialog disposed while still visible also drops its global key
     * dispatcher instead of leaving it registered with the focus manager.
     */
    private void deInit() {
        this.removeWindowListener(this);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyEventDispatcher);
    }

    /**
     * Kept on the drag layer of the layered pane, which lies above the content pane's layer, so
     * the watermark is drawn over the dialog's contents.
     */
    protected JComponent fWatermarkComponent;

    public JComponent getWatermarkComponent() { return fWatermarkComponent; }
    /**
     * The old watermark is removed first so at most one sits in the layered pane; passing null
     * just clears it. Bounds are not set here but when the content pane next reports a resize.
     */
    public void setWatermarkComponent(JComponent comp) {
        if ( fWatermarkComponent != null ) {
            getLayeredPane().remove(fWatermarkComponent);
        }
        fWatermarkComponent = comp;

        if ( fWatermarkComponent != null ) {
            getLayeredPane().add(fWatermarkComponent, JLayeredPane.DRAG_LAYER);
        }
    }
    @Override
    public void setVisible(boolean visible) {
        if ( visible ) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyEventDispatcher);
        } else {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyEventDispatcher);
        }
        if ( visible ) {
            addComponentListener(fComponentListener);
        } else {
            removeComponentListener(fComponentListener);
        }

        super.setVisible(visible);
    }

    /**
     * Scans the popup layer and stops at the first visible component; an empty layer yields false.
     * TemporaryComponentHighlighter also lives on this layer, so Escape is ignored while a
     * highlight is blinking.
     */
    protected boolean hasVisiblePopups() {
        boolean popupVisible = false;
        JLayeredPane layeredPane = getLayeredPane();
        int idx = 0;
        Component components[] = layeredPane.getComponentsInLayer(JLayeredPane.POPUP_LAYER);
        while ( !popupVisible && idx < components.length ) {
            Component comp = components[idx++];
            popupVisible = comp.isVisible();
        }
        return popupVisible;
    }

    /** 
     * Escape closes the dialog only when no popup and no owned window is showing.
     */
    public boolean isCloseOnEscape(Component source) {
        // Three checks run in order: the close-on-escape flag, then visible popups, then owned
        // windows. Example: with the flag on, no popup, and a child dialog owned by this one
        // currently showing, the result is false and Escape is left to the child.
        boolean readyToClose = isCloseOnEscape();
        if ( readyToClose ) {
            readyToClose = !hasVisiblePopups();
        }
        if ( readyToClose && getOwnedWindows().length > 0 ) {
            Window[] windows = getOwnedWindows();
            int idx = 0;
            while ( idx < windows.length ) {
                Window window = windows[idx];
                if ( window.isShowing() ) {
                    readyToClose = false;
                    break;
                }
                ++idx;
            }
        }

        return readyToClose;    
    }


    /**
     * Sees every key event in the application while registered, acts only on those whose source
     * lies inside this dialog's window, and always returns false so normal dispatch continues and
     * the event still reaches its component.
     */
    protected KeyEventDispatcher fKeyEventDispatcher = new KeyEventDispatcher() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            if ( SwingUtilities.getWindowAncestor((Component)e.getSource()) == JCDialog.this ) {
                onAnyComponentKeyPressed(e);
            }
            return false;
        }
    };

    public boolean isCloseOnEscape() {
        return fCloseOnEscape;
    }

    public void setCloseOnEscape(boolean closeOnEscape) {
        fCloseOnEscape = closeOnEscape;
    }

    /**
     * On by default; setCloseOnEscape(false) stops Escape from cancelling, whatever popups or
     * owned windows are doing.
     */
    protected boolean fCloseOnEscape = true;

    public void componentResized(ComponentEvent e) {
        // Reacts only to resizes of the dialog itself, not of components that might forward their
        // events here.
        if ( e.getSource() != this )
            return;

        updateSizeToFitRange();
    }

    private boolean fUpdatingSize = false;

    /**
     * Clamps the current size to the dialog minimum, then to the dialog maximum, so if the minimum
     * exceeds the maximum the maximum wins. Example: size 150x400, minimum 200x200, maximum
     * 300x300 gives 200x300. setSize is called only on a change, so the resize event it triggers
     * finds the size in range and the loop ends.
     */
    protected void updateSizeToFitRange() {
        Dimension size  = getSize();
        int width = size.width, height = size.height;

        Dimension minSize   = getDialogMinimumSize();
        Dimension maxSize   = getDialogMaximumSize();

        if ( minSize != null ) {
            if ( width < minSize.width )
                width = minSize.width;
            if ( height < minSize.height )
                height = minSize.height;
        }

        if ( maxSize != null ) {
            if ( width > maxSize.width )
                width = maxSize.width;
            if ( height > maxSize.height )
                height = maxSize.height;

        }

        if ( size.width != width || size.height != height ) {
            setSize( new Dimension(width, height) );
        }
    }

    /**
     * Clamps against the window's own getMinimumSize and getMaximumSize, not the dialog limits,
     * and returns a new Dimension without changing the argument.
     */
    protected Dimension getAdjustedSize(Dimension size) {
        int width = size.width, height = size.height;

        Dimension minSize   = getMinimumSize();
        Dimension maxSize   = getMaximumSize();

        if ( minSize != null ) {
            if ( width < minSize.width )
                width = minSize.width;
            if ( height < minSize.height )
                height = minSize.height;
        }

        if ( maxSize != null ) {
            if ( width > maxSize.width )
                width = maxSize.width;
            if ( height > maxSize.height )
                height = maxSize.height;
        }

        return new Dimension(width, height);
    }


    /**
     * The bound is stored already adjusted and applied at once, so a dialog that is currently
     * smaller grows straight away; it is not checked against the maximum.
     */
    public void setDialogMinimumSize(Dimension size) {
        fDialogMinimumSize = getAdjustedSize(size);
        updateSizeToFitRange();
    }
    public Dimension getDialogMinimumSize() {
        return fDialogMinimumSize;
    }
    private Dimension fDialogMinimumSize;

    /**
     * Applied at once like the minimum; a smaller maximum shrinks an open dialog immediately.
     */
    public void setDialogMaximumSize(Dimension size) {
        fDialogMaximumSize = getAdjustedSize(size);
        updateSizeToFitRange();
    }
    public Dimension getDialogMaximumSize() {
        return fDialogMaximumSize;
    }
    private Dimension fDialogMaximumSize;

    /**
     * Read by executeModal right after a modal setVisible(true) returns, so it has to be set
     * before the dialog is hidden.
     */
    public int getModalResult() {
        return fModalResult;
    }

    public void setModalResult(int modalResult) {
        fModalResult = modalResult;
    }

    protected int fModalResult = RESULT_NONE;

    /**
     * Asks only direct children of the content pane that implement CloseController, stopping at
     * the first refusal; nested panels are not searched, and a content pane without such children
     * allows closing.
     */
    public boolean canClose() {
        boolean canClose = true;
        Container container = getContentPane();
        int idx = 0;
        while ( idx < container.getComponentCount() ) {
            Component child = container.getComponent(idx++);
            if ( child instanceof CloseController ) {
                canClose = ((CloseController)child).canClose();
                if ( !canClose )
                    break;
            }
        }
        return canClose;
    }

    /**
     * AWT delivers windowOpened when the window is first made visible, so the result starts as
     * RESULT_NONE before any button or Escape sets it.
     */
    public void windowOpened(WindowEvent e) {
        setModalResult(RESULT_NONE);
    }
    /**
     * Makes the close box behave like Escape, recording RESULT_CANCEL when canCancel allows.
     */
    public void windowClosing(WindowEvent e) {
        doCancel();
    }
    public void windowClosed(WindowEvent e)  {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
    }

    public void dispose() {
        // deInit runs before the superclass releases the window, so listener removal happens while
        // the dialog is still intact.
        deInit();
        super.dispose();
    }

    /**
     * Static usage flags keyed by name, shared by all dialogs: an unknown key counts as usable,
     * useBegin marks it busy and useEnd marks it free again while keeping the key in the table.
     */
    public static boolean isInUse(String key) {
        return !canUse(key);
    }
    public static boolean canUse(String key) {
        boolean canUse = true;
        if ( fUsageHashtable.containsKey(key) ) {
            Boolean inUse = (Boolean)fUsageHashtable.get(key);
            canUse = !(inUse).booleanValue();
        }
        return canUse;
    }
    public static void useBegin(String key) {
        fUsageHashtable.put(key, new Boolean(true));
    }
    public static void useEnd(String key) {
        fUsageHashtable.put(key, new Boolean(false));
    }
    /**
     * Raw table from String keys to Boolean flags; Hashtable synchronizes each call, but a canUse
     * check followed by useBegin is not one atomic step.
     */
    private static Hashtable fUsageHashtable = new Hashtable();

    /**
     * Implemented by content pane children that can refuse closing through canClose.
     */
    public interface CloseController {
        boolean canClose();
    }

    public void centerOnScreen() {
        // Uses the default toolkit's screen size and the insets of this dialog's graphics
        // configuration. Example: screen 1920x1080, bottom inset 40, dialog 400x300 gives x =
        // (1920-400)/2 = 760 and y = (1080-300-40)/2 = 370. The size must be final first, which is
        // why executeModal packs before centering.
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        Dimension size = getSize();

        setLocation( ins.left + (ss.width - size.width - ins.left - ins.right) / 2,
                ins.top + (ss.height - size.height - ins.top - ins.bottom) / 2);
    }

    /** 
     * Centers the dialog over its owner, kept inside the usable screen area.
     */
    public void centerOnOwner() {
        // Without a showing owner there is nothing to center over, so the dialog falls back to the
        // screen.
        if ( getOwner() == null || !getOwner().isShowing() ) {
            centerOnScreen();
            return;
        }
        Rectangle ownerRect = getOwner().getBounds();
        Dimension size = getSize();

        GraphicsConfiguration gc = getGraphicsConfiguration();

        // Without a graphics configuration the whole default screen is used with zero insets.
        Rectangle boundsRect = gc == null ? new Rectangle( new Point(), Toolkit.getDefaultToolkit().getScreenSize() ) :
            gc.getBounds();
        Insets ins = gc == null ? new Insets(0, 0, 0, 0) : Toolkit.getDefaultToolkit().getScreenInsets(gc);

        // Shrinks the bounds to the usable area left after taskbars and similar screen insets.
        boundsRect.x += ins.left;
        boundsRect.y += ins.top;
        boundsRect.width -= ins.left + ins.right;
        boundsRect.height -= ins.top + ins.bottom;

        // Centers on the owner's middle, then clamps left before right. Example: owner
        // (100,100,800x600) and dialog 400x300 give x = 100+400-200 = 300 and y = 100+300-150 =
        // 250. A dialog wider than the area that starts left of it is pinned to the left edge,
        // because the right check is an else branch.
        int x = ownerRect.x + ownerRect.width / 2 - size.width / 2;
        if ( x < boundsRect.x )
            x = boundsRect.x;
        else if ( x + size.width > boundsRect.x + boundsRect.width )
            x = boundsRect.x + boundsRect.width - size.width;

        int y = ownerRect.y + ownerRect.height / 2 - size.height / 2;
        if ( y < boundsRect.y )
            y = boundsRect.y;
        else if ( y + size.height > boundsRect.y + boundsRect.height )
            y = boundsRect.y + boundsRect.height - size.height;

        setLocation(x, y);
    }

    // soft resizing is switched on by a system property
    protected boolean fNeedSoftResizable = strings[4].equalsIgnoreCase(System.getProperties().getProperty(strings[5]));
    /**
     * Soft resizing needs both fNeedSoftResizable, fixed per instance by comparing strings[4]
     * case-insensitively with the system property named by strings[5], and fSoftResizable, which
     * setResizable(false) switches on.
     */
    protected boolean fSoftResizable = false;
    public boolean isSoftResizable() {
        return fNeedSoftResizable && fSoftResizable;
    }
    /**
     * In soft mode a request for false leaves the window resizable at the AWT level; pack then
     * pins the minimum and maximum to the preferred size, so updateSizeToFitRange snaps any user
     * resize back. A request for true always passes through and clears soft mode.
     */
    public void setResizable(boolean resizable) {
        fSoftResizable = !resizable;
        if ( resizable || !isSoftResizable() ) {
            super.setResizable(resizable);
        }
    }

    /**
     * Events already consumed are skipped, so a component that handles Escape itself wins; only
     * KEY_PRESSED with Escape is acted on and every other key or event id is ignored.
     */
    protected void onAnyComponentKeyPressed(KeyEvent e) {
        if (e.isConsumed()) {
            return;
        }
        int id = e.getID();
        int keyCode = e.getKeyCode();

        switch ( id ) {
        case KeyEvent.KEY_PRESSED:
            switch (keyCode) {
            case KeyEvent.VK_ESCAPE:
                if ( isCloseOnEscape((Component)e.getSource()) ) {
                    doCancel();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * In soft mode the minimum and maximum are both set to the adjusted preferred size; the fields
     * are assigned directly without updateSizeToFitRange because super.pack has just sized the
     * window.
     */
    public void pack() {
        super.pack();
        if ( isSoftResizable() ) {
            fDialogMaximumSize = getAdjustedSize(getPreferredSize());
            fDialogMinimumSize = fDialogMaximumSize;
        }
    }
    /**
     * Walks the parent chain, starting with the component itself, and returns the first Dialog, or
     * null for a null start or no match; a JCDialog counts too, since it is a Dialog.
     */
    public static Dialog getParentDialog(Component startComponent) {
        Dialog    dialog = null;

        Component c = startComponent;
        while ( c != null ) {
            if ( c instanceof Dialog ) {
                dialog = (Dialog)c;
                break;
            }
            c = c.getParent();
        }

        return dialog;
    }
    /**
     * Same walk as getParentDialog; because an AWT window's parent is its owner, a start inside a
     * dialog can reach the frame that owns that dialog.
     */
    public static Frame getParentFrame(Component startComponent) {
        Frame   frame = null;

        Component c = startComponent;
        while ( c != null ) {
            if ( c instanceof Frame ) {
                frame = (Frame)c;
                break;
            }
            c = c.getParent();
        }

        return frame;
    }

    /**
     * A null button changes nothing. Otherwise the button becomes the root pane's default, and
     * Enter is unbound from the text field keymap and the formatted field input maps so Enter
     * reaches the root pane; those maps come from shared defaults, so other text fields lose the
     * binding too, not just ones in this dialog.
     */
    public void setDefaultButton(JButton button) {
        if ( button != null ) {
            button.setDefaultCapable(true);
            getRootPane().setDefaultButton(button);
            // Take care of TextFields and FormattedTextFields
            Keymap     keymap = new JTextField().getKeymap();
            KeyStroke  ks     = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

            keymap.removeKeyStrokeBinding(ks);
            InputMap inputMap = (new JFormattedTextField()).getInputMap(JComponent.WHEN_FOCUSED);

            ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // get looks through parent maps, so the loop climbs only while Enter is still visible.
            // Example: with the binding only in the parent, removing it from the child changes
            // nothing, get still finds it, the loop moves up, removes it there, get returns null
            // and the loop stops.
            while ( inputMap != null ) {
                inputMap.remove(ks);
                if ( inputMap.get(ks) == null )
                    break;
                inputMap = inputMap.getParent();
            }
        }
    }
    /**
     * JOptionPane.getFrameForComponent supplies a frame owner, falling back to JOptionPane's
     * shared root frame when the component has no frame ancestor.
     */
    public static int executeModal(Component parent, String title, JComponent component) {
        return executeModal(JOptionPane.getFrameForComponent(parent), title, component);
    }
    /**
     * One-shot use: a new modal dialog is built, run and disposed, so only the result code leaves
     * this method.
     */
    public static int executeModal(Frame parent, String title, JComponent component) {
        JCDialog dialog = new JCDialog(parent, title, true);
        int result = executeModal ( dialog, component );
        dialog.dispose();
        return result;
    }
    /**
     * The component goes into the content pane with constraint strings[3], and a FocusHelper
     * listens on the dialog while it is shown. For a modal dialog setVisible(true) blocks until
     * something such as doCancel hides it, then the result is read; a modeless dialog's result is
     * read at once. The component is removed again so it can be reused; any exception is printed
     * and RESULT_NONE returned.
     */
    public static int executeModal(JCDialog dialog, JComponent component) {
        int             result = RESULT_NONE;

        try {
            FocusHelper focusHelper = null;

            if ( component != null ) {
                dialog.getContentPane().add(component, strings[3]);
                focusHelper = new FocusHelper(component);
                dialog.addComponentListener(focusHelper);
            } else {
                focusHelper = new FocusHelper(dialog.getContentPane());
                dialog.addComponentListener(focusHelper);
            }
            dialog.pack();
            dialog.centerOnOwner();

            dialog.setVisible(true);
            result = dialog.getModalResult();

            if ( component != null ) {
                dialog.getContentPane().remove(component);
            }

            dialog.removeComponentListener(focusHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Adopts the bean context of a component whose proxy is itself a BeanContext; a veto or any
     * other exception is printed and the dialog keeps its current context.
     */
    public void initBeanContext(Component component) {
        try {
            if ( component instanceof BeanContextProxy ) {
                BeanContextChild child = ((BeanContextProxy)component).getBeanContextProxy();
                if ( child instanceof BeanContext ) {
                    setBeanContext((BeanContext)child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////////////////////////// BeanContext
    public BeanContext getBeanContext() {
        // Bean context handling is delegated to the support object, and getBeanContextProxy hands
        // that object out, so containers treat it as this dialog's child.
        return fBeanContextChild.getBeanContext();
    }

    public void setBeanContext(BeanContext bc) throws PropertyVetoException {
        fBeanContextChild.setBeanContext(bc);
    }
    protected BeanContextServices fBeanContextChild = new CustomBeanContextServicesSupport();
    public BeanContextChild getBeanContextProxy() {
        return fBeanContextChild;
    }
    /**
     * The support object is passed as the context child and the dialog as both requestor source
     * and revocation listener, so a revoked service reaches serviceRevoked. A
     * TooManyListenersException is printed and null returned.
     */
    public Object getService (Class serviceClass, Object requestor) {
        Object result = null;
        try {
            result = fBeanContextChild.getService(fBeanContextChild, this, serviceClass, requestor, this);
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Shortcut that passes a null requestor.
     */
    public Object getService (Class serviceClass) {
        return getService ( serviceClass, null );
    }
    /**
     * Releases through the same support object and child used by getService, so the release
     * matches the earlier request.
     */
    public void releaseService(Object service) {
        fBeanContextChild.releaseService(fBeanContextChild, this, service);
    }
    public void serviceRevoked(BeanContextServiceRevokedEvent event) {
        // Only logs to standard error, with the prefix strings[2]; any reference to the revoked
        // service stays with whoever holds it.
        System.err.println(strings[2] + event.getServiceClass());
    }


    ////////////////////////////////////////////////// get/set
    public boolean isWaitState() {
        // Wait state is kept entirely in WaitStateSupport, which is constructed with this dialog.
        return fWaitStateSupport.isWaitState();
    }

    public void setWaitState(boolean waitState) {
        fWaitStateSupport.setWaitState(waitState);
    }
    protected WaitStateSupport fWaitStateSupport = new WaitStateSupport(this);

    /**
     * Returns JOptionPane's own answer code, such as YES_OPTION, NO_OPTION or CLOSED_OPTION, not
     * one of the RESULT_ constants; the title comes from the component's window, or strings[6]
     * when none is found.
     */
    public static int prompt(Component comp, String promptText) {
        String title = getMessageTitle(comp);
        return JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(comp), 
                promptText, title != null ? title : strings[6], JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }

    // 带检查框的提示
    public static int prompt(Component comp, String promptText, JCheckBox check) {
        // Passing an Object array as the message makes JOptionPane lay out the text and the check
        // box one below the other; the caller reads the box's state after the call returns.
        String title = getMessageTitle(comp);
        return JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(comp), 
                new Object[] {promptText, check}, title != null ? title : strings[6], JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * error, warning and message differ only in message type and fallback title index: strings[0],
     * strings[7] and strings[1].
     */
    public static void error(Component comp, String errorText) {
        String title = getMessageTitle(comp);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(comp),
                errorText, title != null ? title : strings[0], JOptionPane.ERROR_MESSAGE);
    }

    public static void warning(Component comp, String warningText) {
        String title = getMessageTitle(comp);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(comp),
                warningText, title != null ? title : strings[7], JOptionPane.WARNING_MESSAGE);
    }

    public static void message(Component comp, String text) {
        String title = getMessageTitle(comp);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(comp),
                text, title != null ? title : strings[1], JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns a title only when the component is itself a Dialog or Frame, and null for anything
     * else, null included.
     */
    private static String getMessageTitleInt(Component comp) {
        if ( comp instanceof Dialog ) {  
            return ((Dialog)comp).getTitle();
        } else if ( comp instanceof Frame ) {
            return ((Frame)comp).getTitle();
        }
        return null;
    }

    /**
     * Tries the component first, then the window that contains it. Example: a button inside a
     * titled dialog yields that dialog's title; a null result makes the callers use their fallback
     * title.
     */
    public static String getMessageTitle(Component comp) {
        String result = getMessageTitleInt(comp);

        if ( result == null && comp != null ) {
            Window top = SwingUtilities.getWindowAncestor(comp);
            result = getMessageTitleInt(top);
        }
        return result;
    }


    protected void doCancel() {
        // canCancel is the veto hook. The result is stored before hiding so that when a modal
        // setVisible(true) returns in executeModal, RESULT_CANCEL is already in place.
        if ( canCancel() ) {
            setModalResult(RESULT_CANCEL);
            setVisible(false);
        }
    }
    /**
     * Returns true here; a subclass that returns false keeps doCancel from storing a result or
     * hiding the dialog.
     */
    public boolean canCancel() {
        return true;
    }
    /**
     * The move is deferred with invokeLater so it runs after the current event has been handled.
     * The content pane's bounds are in layered pane coordinates, the same parent as the watermark,
     * so placing it at r.x + r.width - size.width pins it to the top-right corner without
     * conversion.
     */
    private ComponentListener fContentPaneListener = new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
            if ( fWatermarkComponent != null ) {
                Runnable moveWatermark = new Runnable() {
                    public void run() {
                        Rectangle r = getContentPane().getBounds();
                        Dimension size = fWatermarkComponent.getPreferredSize();
                        fWatermarkComponent.setBounds( r.x + r.width - size.width, r.y, size.width, size.height);
                    }
                };
                SwingUtilities.invokeLater(moveWatermark);
            }
        }
    };

    /**
     * Draws its text lines along a 45-degree band across its square; the foreground colours the
     * text and the background tints a translucent gradient behind it.
     */
    public static class WatermarkComponent extends JComponent {
        public WatermarkComponent() {
            setForeground(Color.WHITE);
            setBackground(Color.RED);
        }

        public WatermarkComponent(String text) {
            this();
            setText(text);
        }
        /**
         * Has a side effect: it stores fBoundingSize, which paintComponent relies on. Height sums
         * line heights, GAP_Y between lines and 2*GAP_Y; width is the widest line plus 2*GAP_X.
         * The square side is w/√2 + h·√2; for w=100, h=20 that is 70 + 28 = 98. With no text the
         * size is 0x0.
         */
        public Dimension getPreferredSize() {
            fBoundingSize = new Dimension();

            if ( fTextLines != null ) {
                Font font = getFont();
                FontRenderContext fontRender = getFontMetrics(font).getFontRenderContext();

                int idx = 0;
                while ( idx < fTextLines.length ) {
                    Rectangle2D rect = font.getStringBounds( fTextLines[idx], fontRender );
                    fBoundingSize.height += rect.getHeight();
                    fBoundingSize.width = Math.max(fBoundingSize.width, (int)rect.getWidth());

                    if ( idx > 0 ) {
                        fBoundingSize.height += GAP_Y;
                    }
                    ++idx;
                }

                fBoundingSize.height += GAP_Y * 2;
                fBoundingSize.width += GAP_X * 2;
            }
            // square large enough to hold the text band rotated by 45 degrees
            int size = fTextLines == null ? 0 :
                (int)Math.sqrt(fBoundingSize.width * fBoundingSize.width / 2) + (int)Math.sqrt(2 * fBoundingSize.height * fBoundingSize.height);

            return new Dimension(size, size);
        }
        public String getText() {
            return fText;
        }

        /**
         * Splits on newlines, so "a\nb" gives two lines and, as String.split does, trailing empty
         * lines are dropped; null clears the lines, leaving nothing to measure or paint.
         */
        public void setText(String text) {
            fText = text;
            fTextLines = fText != null ? fText.split("\n") : null;
        }
        /**
         * Shifts right by h·√2, the same term used in the preferred size, then rotates 45 degrees,
         * which with Java2D's downward y axis runs the band down to the right. The gradient runs
         * from alpha 16 to 92 over half the width and repeats.
         */
        protected void paintComponent(Graphics g) {
            if ( fTextLines != null  ) {
                int aX = 0, bX = getWidth();

                Graphics2D g2 = (Graphics2D)g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );

                int dist = (int)Math.sqrt(2 * fBoundingSize.height * fBoundingSize.height);
                g.setColor(getForeground());
                g2.translate(dist, 0);
                g2.transform(AffineTransform.getRotateInstance(Math.toRadians(45)));
                Font font = getFont();
                FontRenderContext fontRender = getFontMetrics(font).getFontRenderContext();
                Color cBk = getBackground();
                g2.setPaint(new GradientPaint(-fBoundingSize.height, 0, new Color(cBk.getRed(), cBk.getGreen(), cBk.getBlue(), 16),
                        (bX - aX) / 2, 0, new Color(cBk.getRed(), cBk.getGreen(), cBk.getBlue(), 92), true));

                g2.fillRect(-fBoundingSize.height, 0, (bX - aX) + fBoundingSize.height + 10, fBoundingSize.height);

                // The foreground is set again because setPaint replaced the current paint with the
                // gradient; text starts GAP_Y below the band's top edge, and each line is centered
                // within the widest one.
                int gapY = GAP_Y;
                g.setColor(getForeground());
                for ( int idx = 0; idx < fTextLines.length; ++idx ) {
                    Rectangle2D rect = font.getStringBounds( fTextLines[idx], fontRender );
                    LineMetrics lineMetrics = font.getLineMetrics(fTextLines[idx], fontRender);

                    g.drawString( fTextLines[idx], aX + (int)((fBoundingSize.width - rect.getWidth()) / 2.0),
                            gapY + (int)lineMetrics.getAscent() );

                    // Advances by line height plus GAP_Y, matching the sum in getPreferredSize so
                    // the lines fill the measured band.
                    gapY = gapY + (int)(rect.getHeight() + GAP_Y);
                }
            }
        }

        public static final Dimension PREF_SIZE = new Dimension(96, 96);
        protected String fText;
        protected String fTextLines[];
        /**
         * Set only by getPreferredSize and null until that has run; left package-private.
         */
        Dimension fBoundingSize;
        /**
         * Padding in pixels: GAP_X on each side of the widest line, GAP_Y above, below and between
         * lines.
         */
        public static final int GAP_X =  4;
        public static final int GAP_Y =   4;
    }

    /** 
     * Blinks a yellow frame over the given components for a short while.
     */
    public static class TemporaryComponentHighlighter extends JComponent implements ActionListener {
        public TemporaryComponentHighlighter(JComponent highlightComponent) {
            this ( new JComponent[] { highlightComponent } );
        }
        /**
         * A yellow line border is all it paints; it takes no focus and is disabled. The array must
         * not be empty, because the first component is used for bounds and for finding the root
         * pane.
         */
        public TemporaryComponentHighlighter(JComponent[] highlightComponents) {
            fHighlightComponents = highlightComponents;
            setBorder(new LineBorder(Color.YELLOW));
            setFocusable(false);
            setEnabled(false);
        }
        /**
         * Not opaque, so only the border paints and the highlighted components show through.
         */
        public boolean isOpaque() {
            return false;
        }
        /**
         * All bounds are joined as though they share the first component's parent; with more than
         * one component the union grows by 2 pixels on each side. Example: (10,10,50,20) and
         * (70,10,50,20) join to (10,10,110,20), then become (8,8,114,24).
         */
        public Rectangle getHighlightComponentsBounds() {
            Rectangle retVal = new Rectangle( fHighlightComponents[0].getBounds() );
            for ( int idx = 1; idx < fHighlightComponents.length; ++idx ) {
                retVal.add(fHighlightComponents[idx].getBounds());
            }
            if ( fHighlightComponents.length > 1 ) {
                retVal.grow(2, 2);
            }
            return retVal;
        }
        public void highlight() {
            start();
        }
        public boolean isStarted() {
            return fStarted;
        }
        /**
         * Runs once until stop; bounds are converted from the first component's parent to layered
         * pane coordinates, and the frame is added to the popup layer above the content before the
         * delayed invoker starts.
         */
        public void start() {
            if ( !fStarted ) {
                fStarted = true;
                RootPaneContainer root = (RootPaneContainer)SwingUtilities.getAncestorOfClass(RootPaneContainer.class, fHighlightComponents[0] );
                if ( root != null ) {
                    setBounds( SwingUtilities.convertRectangle(fHighlightComponents[0].getParent(), getHighlightComponentsBounds(), root.getLayeredPane()) );
                    root.getLayeredPane().add( this, JLayeredPane.POPUP_LAYER );

                    fDelayedInvoker.start();
                }
            }
        }
        /**
         * The vacated area is repainted after removal, and resetting the counter and flag lets
         * start run a fresh cycle.
         */
        public void stop() {
            if ( fStarted ) {
                fDelayedInvoker.stop();
                RootPaneContainer root = (RootPaneContainer)SwingUtilities.getAncestorOfClass(RootPaneContainer.class, fHighlightComponents[0] );
                root.getLayeredPane().remove( this );
                root.getLayeredPane().repaint( getBounds() );

                fCurrentIndex = 0;
                fStarted = false;
            }
        }
        /**
         * Even steps 0, 2, 4, 6 and 8 hide the frame and odd steps 1 to 9 show it, giving ten
         * toggles before stop removes it; each step restarts fDelayedInvoker, which was built with
         * 250 and this component as listener, so the steps chain one after another.
         */
        public void actionPerformed(ActionEvent e) {
            if ( fCurrentIndex < 10 ) {
                if ( ( fCurrentIndex++ % 2 ) == 0 ) {
                    setVisible(false);
                } else {
                    setVisible(true);
                }
                fDelayedInvoker.start();
            } else {
                stop();
            }   
        }
        protected JComponent fHighlightComponents[];
        protected DelayedInvoker fDelayedInvoker = new DelayedInvoker(250, this);
        protected int fCurrentIndex = 0;
        protected boolean fStarted = false;
    }


    /**
     * Demo: an OkCancelHelpDialog with a watermark showing strings[8], a 200x200 minimum and a
     * 300x300 panel, run modally. The dialog is never disposed, so System.exit ends the process
     * once the dialog is hidden, since the AWT threads would otherwise keep it running.
     */
    public static void main(String[] args) {
        JCDialog dlg = new OkCancelHelpDialog();
        WatermarkComponent watermark = new WatermarkComponent();
        watermark.setForeground(Color.WHITE);
        watermark.setBackground(Color.RED);
        watermark.setText(strings[8]);
        dlg.setWatermarkComponent(watermark);
        dlg.setModal(true);

        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(300, 300));
        dlg.setDialogMinimumSize(new Dimension(200, 200));

        executeModal(dlg, panel);
        System.exit(0);
    }

    /**
     * Nine strings used across the class: message titles, the service-revoked prefix, the content
     * layout constraint, the soft-resize property name and value, and the demo text. Static
     * initialization finishes before any instance exists, so the fNeedSoftResizable initializer
     * can read them.
     */
    private static final String strings[];
    static {
        // Each block turns its source text into characters, XORs each one with a key chosen by the
        // character's index modulo 5, from five values, and interns the result.
        String[] __strings = new String[9];

        {
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[0] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[1] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[2] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[3] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[4] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[5] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[6] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[7] = new String(__chars).intern();
        }{
            String __s = "";
            char[] __chars = __s.toCharArray();
            for ( int idx = 0; idx < __chars.length; ++idx ) {
                __chars[idx] = (char)(__chars[idx] ^ ( (idx % 5) == 0 ? 11 : ( (idx % 5) == 1 ? 10 : ( (idx % 5) == 2 ? 5 : ( (idx % 5) == 3 ? 122 : 19 ) ) ) ) );
            }
            __strings[8] = new String(__chars).intern();
        }

        // Assigned once, after all nine entries are built, so no code ever sees a partly filled
        // table.
        strings = __strings;
    }
}
