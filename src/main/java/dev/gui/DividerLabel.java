package dev.gui;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label that supports 4 different styles of dividers: <br>
 * STYLE_CENTERED_3D - simulates a 3D raised divider behind the centered text <br>
 * STYLE_CENTERED_PLAIN - a simple solid color divider. The color can be set with setDividerColor<br>
 * STYLE_UNDERLINE_PLAIN - underlined text <br>
 * STYLE_UNDERLINE_3D - underlined 3d text <br>
 * STYLE_UNDERLINE_3D_SOFT - underlined 3d shadowed text
 */
public class DividerLabel extends JLabel
{
    protected int fFontStyle = -1;
    protected int fFontIncrement = 0;

    /** 
     * Font Style Current
     */
    public static final int FONT_STYLE_CURRENT = -1;
    /** 
     * Font Style Plain
     */
    public static final int FONT_STYLE_PLAIN = 0;
    /** 
     * Font Style Bold
     */
    public static final int FONT_STYLE_BOLD = 1;
    /** 
     * Font Style Italic
     */
    public static final int FONT_STYLE_ITALIC = 2;

    /** 
     * Style Centered 3D
     */
    public static final int STYLE_CENTERED_3D = 0;
    /** 
     * Style Centered Plain
     */
    public static final int STYLE_CENTERED_PLAIN = 1;
    /** 
     * Style Underline Plain
     */
    public static final int STYLE_UNDERLINE_PLAIN = 2;
    /** 
     * Style Underline
     */
    public static final int STYLE_UNDERLINE = 2;
    /** 
     * Style Underline 3D
     */
    public static final int STYLE_UNDERLINE_3D = 3;
    /** 
     * Style Underline 3D Soft
     */
    public static final int STYLE_UNDERLINE_3D_SOFT = 4;

    private static final String FOREGROUND_COLOR_KEY = decode("");

    private static DividerLabelUI fDividerLabelUI = new DividerLabelUI();

    protected int fStyle = STYLE_CENTERED_3D;
    protected Color fDividerColor;

    /**
     * creates a divider label 
     */
    public DividerLabel()
    {
        super();
        init();
    }

    /**
     * creates a divider label 
     * @param icon icon to display on left side
     */
    public DividerLabel(Icon icon)
    {
        super(icon);
        init();
    }

    /**
     * creates a divider label 
     * @param icon icon to display on left side
     * @param horizontalAlignment the alignment of the icon
     */
    public DividerLabel(Icon icon, int horizontalAlignment)
    {
        super(icon, horizontalAlignment);
        init();
    }

    /**
     * creates a divider label 
     * @param text text to display on left side
     */
    public DividerLabel(String text)
    {
        super(text);
        init();
    }

    /**
     * creates a divider label 
     * @param text text to display on left side
     * @param horizontalAlignment the aligmment of the text
     */
    public DividerLabel(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
        init();
    }

    /**
     * creates a divider label 
     * @param text text to display on left side
     * @param icon icon to display on left side
     * @param horizontalAlignment the aligmment of the text
     */
    public DividerLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
        init();
    }

    // XOR-decodes an embedded string constant
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 97; break;
                case 1:
                    key = 111; break;
                case 2:
                    key = 2; break;
                case 3:
                    key = 55; break;
                default:
                    key = 61;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private void init()
    {
        setFontStyle(DividerLabel.FONT_STYLE_BOLD);
        setForeground(new LafColor(FOREGROUND_COLOR_KEY, -0.3f));
    }

    public void setFont(Font aFont)
    {
        if (aFont != null && (fFontStyle != -1 || fFontIncrement != 0))
        {
            super.setFont(new FontUIResource(aFont.deriveFont(fFontStyle != -1 ? fFontStyle : aFont.getStyle(), aFont.getSize() + fFontIncrement)));
        }
        else super.setFont(aFont);
    }

    public Color getDividerColor()
    {
        return fDividerColor;
    }

    /**
     * Set the color of the divider.
     * @param aDividerColor the divider color
     */
    public void setDividerColor(Color aDividerColor)
    {
        fDividerColor = aDividerColor;
        repaint();
    }

    public void updateUI()
    {
        setUI(fDividerLabelUI);
    }

    public int getFontStyle()
    {
        return fFontStyle;
    }

    public void setFontStyle(int aValue)
    {
        if (fFontStyle != aValue)
        {
            fFontStyle = aValue;
            updateUI();
        }
    }

    public int getFontIncrement()
    {
        return fFontIncrement;
    }

    public void setFontIncrement(int aValue)
    {
        if (fFontIncrement != aValue)
        {
            fFontIncrement = aValue;
            updateUI();
        }
    }


    public Dimension getPreferredSize()
    {

        Dimension retDim = super.getPreferredSize();
        if (retDim.height == 0)
            retDim.height = 4;
        if (fStyle == STYLE_UNDERLINE_PLAIN || 
                fStyle == STYLE_UNDERLINE || 
                fStyle == STYLE_UNDERLINE_3D || 
                fStyle == STYLE_UNDERLINE_3D_SOFT)
            retDim.height += 4;
        return retDim;
    }

    public Dimension getMinimumSize()
    {
        Dimension retDim = super.getMinimumSize();
        if (retDim.height == 0)
            retDim.height = 4;

        return retDim;
    }

    /**
     * get style
     * @return style
     */
    public int getStyle()
    {
        return fStyle;
    }

    /**
     * set style
     * @param aStyle style value
     */
    public void setStyle(int aStyle)
    {
        if (fStyle != aStyle)
        {
            fStyle = aStyle;
            this.revalidate();
            this.repaint();
        }
    }

    static class DividerLabelUI extends BasicLabelUI
    {
        /**
         * amount by which the label is shifted up for the underline styles
         */
        public static final int UNDERLINE_OFFSET = 2;
        private static final String COLOR_KEY = decode("");
        private static Insets paintViewInsets = new Insets(0,0,0,0);
        private static Rectangle paintViewR = new Rectangle();
        private static Rectangle paintIconR = new Rectangle();
        private static Rectangle paintTextR = new Rectangle();

        static final Color COLOR_SHADOW = new LafColor(COLOR_KEY, -0.9f);
        static final Color COLOR_HIGHLIGHT = new LafColor(COLOR_KEY, 0.9f);
        static final Color COLOR_CONTROL = new LafColor(COLOR_KEY, 1.0f);

        // XOR-decodes an embedded string constant
        private static String decode(String s)
        {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 14; break;
                    case 1:
                        key = 23; break;
                    case 2:
                        key = 1; break;
                    case 3:
                        key = 83; break;
                    default:
                        key = 10;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        public void paint(Graphics g, JComponent c)
        {
            DividerLabel dl = (DividerLabel)c;

            if (dl.getStyle() == STYLE_UNDERLINE_PLAIN || 
                    dl.getStyle() == STYLE_UNDERLINE || 
                    dl.getStyle() == STYLE_UNDERLINE_3D || 
                    dl.getStyle() == STYLE_UNDERLINE_3D_SOFT)
                g.translate(0, -UNDERLINE_OFFSET);

            super.paint(g, c);

            String text = dl.getText();
            Icon icon = (dl.isEnabled()) ? dl.getIcon() : dl.getDisabledIcon();

            FontMetrics fm = g.getFontMetrics();

            paintViewInsets = c.getInsets(paintViewInsets);
            paintViewR.x = paintViewInsets.left;
            paintViewR.y = paintViewInsets.top;
            paintViewR.width = c.getWidth() - (paintViewInsets.left + paintViewInsets.right);
            paintViewR.height = c.getHeight() - (paintViewInsets.top + paintViewInsets.bottom);

            paintIconR.y = paintIconR.x = paintTextR.x = paintTextR.y = paintIconR.width = paintIconR.height =  paintTextR.width = paintTextR.height = 0;

            layoutCL(dl, fm, text, icon, paintViewR, paintIconR, paintTextR);

            int xLeft = paintTextR.x;
            int gap = ((text == null) || "".equals(text)) ? 0 : 4;
            xLeft += paintTextR.width + gap;
            int xRight = (paintViewR.x + paintViewR.width);
            if (c.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
            {
                xLeft = paintViewInsets.left;
                xRight = paintTextR.x - gap;
            }

            int yoff = paintViewR.height / 2 ;

            if (dl.getStyle() == STYLE_CENTERED_3D)
            {
                g.setColor(COLOR_SHADOW);
                g.drawLine(xLeft, yoff, xRight, yoff);
                g.setColor(COLOR_HIGHLIGHT);
                g.drawLine(xLeft, yoff+1, xRight, yoff+1);
            }
            if (dl.getStyle() == STYLE_CENTERED_PLAIN)
            {
                g.setColor(dl.getDividerColor() == null ? COLOR_SHADOW : dl.getDividerColor());
                g.drawLine(xLeft, yoff, xRight, yoff);
            }
            if (dl.getStyle() == STYLE_UNDERLINE_PLAIN)
            {
                g.setColor(dl.getDividerColor() == null ? COLOR_SHADOW : dl.getDividerColor());
                int off = paintViewR.y + paintViewR.height - 1;
                g.drawLine(paintViewR.x, off, paintViewR.x + paintViewR.width, off);
            }
            if (dl.getStyle() == STYLE_UNDERLINE_3D)
            {
                g.setColor(COLOR_SHADOW);
                int off = paintViewR.y + paintViewR.height - 1;
                g.drawLine(paintViewR.x, off, paintViewR.x + paintViewR.width, off);
                off++;
                g.setColor(COLOR_HIGHLIGHT);
                g.drawLine(paintViewR.x, off, paintViewR.x + paintViewR.width, off);
            }
            if (dl.getStyle() == STYLE_UNDERLINE_3D_SOFT)
            {
                g.setColor(COLOR_SHADOW);
                int off = paintViewR.y + paintViewR.height - 1;
                g.drawLine(paintViewR.x, off, paintViewR.x + paintViewR.width, off);
                off++;
                g.setColor(COLOR_HIGHLIGHT);
                g.drawLine(paintViewR.x, off, paintViewR.x + paintViewR.width, off);
                ((Graphics2D)g).setPaint(new GradientPaint(paintViewR.x, off-1,
                        COLOR_CONTROL, 
                        paintViewR.x+paintViewR.width/2, off-1, new Color(255, 255, 255, 0), true));
                g.fillRect(paintViewR.x, off-1, paintViewR.width, 2);
            }
        }
    }
}
