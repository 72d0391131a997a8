/*
 * Opens a URL either through an enclosing applet's context or through a replaceable Impl that
 * defaults to BrowserLauncher. All callBrowser overloads lead into the String-and-Component
 * version, and the URL forms convert with toString, so a null URL is ignored. That version first
 * looks for an Applet ancestor of the reference component. Failing that, it looks for a Window
 * whose owner's class name matches one of two stored names and searches that owner's component
 * tree. Without an applet it hands the string to the shared static fImpl, which setImpl replaces.
 */
package dev.gui;

import dev.util.BrowserLauncher;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.SwingUtilities;

public class ExternalBrowser
{
    public interface Impl
    {
        void openURL(String url) throws IOException;
    }

    static class DefaultImpl implements Impl
    {
        public void openURL(String url) throws IOException
        {
            try
            {
                BrowserLauncher.openURL(url);
            }
            catch (URISyntaxException exe)
            {
                // A URISyntaxException is rewrapped so that Impl callers only handle IOException;
                // only the message is carried over, not the cause.
                throw new IOException(exe.getMessage());
            }
        }
    }

    protected static Impl fImpl = new DefaultImpl();

    public static void callBrowser(String aURL)
    {
        callBrowser(aURL, null);
    }

    public static void callBrowser(URL aURL)
    {
        callBrowser(aURL, null);
    }

    public static void callBrowser(String aURL, Component aRef)
    {
        try
        {
            if (aURL != null)
            {
                Applet a = aRef != null ? (Applet) SwingUtilities.getAncestorOfClass(Applet.class, aRef) : null;
                if (a == null)
                {
                    Window w = aRef != null ? (Window) SwingUtilities.getAncestorOfClass(Window.class, aRef) : null;
                    // The owner's tree is searched only when its class name equals strings[1] or
                    // strings[2]; any other owner falls through to fImpl.
                    if (w != null && w.getOwner() != null && (w.getOwner().getClass().getName().equals(strings[2]) || w.getOwner().getClass().getName().equals(strings[1])))
                    {
                        a = findApplet(w.getOwner());
                    }
                }
                if (a != null)
                {
                    // showDocument needs a URL object, so a malformed string throws here and ends
                    // in the catch below.
                    a.getAppletContext().showDocument(new URL(aURL));
                }
                else
                {
                    fImpl.openURL(aURL);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, including ones from fImpl, is printed and not rethrown, so callers
            // get no signal that the browser did not open.
            e.printStackTrace();
        }
    }

    public static Applet findApplet(Container aContainer)
    {
        Applet a = null;
        // This is a depth-first search in component order that stops once a is set, so the first
        // applet found wins; an empty container yields null.
        for (int i = 0; a == null && i < aContainer.getComponentCount(); i++)
        {
            Component c = aContainer.getComponent(i);
            if (c instanceof Applet)
            {
                a = (Applet) c;
            }
            else if (c instanceof Container)
            {
                a = findApplet((Container) c);
            }
        }
        return a;
    }

    public static void callBrowser(URL aURL, Component aRef)
    {
        if (aURL != null)
            callBrowser(aURL.toString(), aRef);
    }

    public static void setImpl(Impl aImpl)
    {
        // Rejecting null keeps fImpl non-null, so callBrowser can always dispatch to it.
        if (aImpl == null)
            throw new IllegalArgumentException(strings[0]);
        fImpl = aImpl;
    }

    /**
     * Holds the setImpl error message and the two owner class names checked in callBrowser.
     */
    private static final String[] strings = { decode(""), decode(""), decode("") };

    // XOR-decodes an embedded string constant
    private static String decode(String s)
    {
        // Each character is XORed with a key that cycles through five values by position, and the
        // result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 15; break;
                case 1:
                    key = 9; break;
                case 2:
                    key = 123; break;
                case 3:
                    key = 11; break;
                default:
                    key = 43;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
