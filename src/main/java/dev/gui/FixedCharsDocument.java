/*
 * Provides a plain text document that can cap its length at fMaxChars, where zero or less, the
 * default -1, means no limit. A cap only applies to text inserted later.
 */
package dev.gui;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedCharsDocument extends PlainDocument
{

    public FixedCharsDocument()
    {
        super();
    }

    public FixedCharsDocument(int maxChars)
    {
        this(maxChars, false);
    }

    public FixedCharsDocument(int maxChars, boolean trancate)
    {
        super();
        setMaxChars(maxChars);
        setTrancate(trancate);
    }

    public FixedCharsDocument(AbstractDocument.Content c)
    {
        super(c);
    }

    public FixedCharsDocument(AbstractDocument.Content c, int maxChars)
    {
        super(c);
        setMaxChars(maxChars);
    }

    protected int fMaxChars = -1;
    protected boolean fTrancate = false;

    public int getMaxChars()
    {
        return fMaxChars;
    }

    public void setMaxChars(int maxChars)
    {
        this.fMaxChars = maxChars;
    }

    /**
     * The text is first cut to the cap, then inserted whole if it fits; otherwise, in truncate
     * mode only the remaining room is filled, and every rejected or shortened insert beeps.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (fMaxChars > 0)
        {
            String text;
            int available;
            text = str;
            if (str.length() > fMaxChars)
            {
                text = str.substring(0, fMaxChars);
            }
            // For example, with a cap of 5 and 3 chars present, inserting "abcdefg" gives text
            // "abcde". Since 3+5>5, truncate mode inserts "ab" and beeps, and otherwise nothing is
            // inserted.
            if (getLength() + text.length() <= fMaxChars)
            {
                super.insertString(offs, text, a);
            }
            else if (isTrancate())
            {
                available = fMaxChars - getLength();
                // When the document is already full, available is zero or less, so only the beep
                // happens.
                if (available > 0)
                {
                    super.insertString(offs, text.substring(0, available), a);
                }
                Toolkit.getDefaultToolkit().beep();
            }
            else
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        else
        {
            // With no cap the original string goes through untouched, with no trimming and no
            // beep.
            super.insertString(offs, str, a);
        }
    }

    public boolean isTrancate()
    {
        return fTrancate;
    }

    public void setTrancate(boolean trancate)
    {
        this.fTrancate = trancate;
    }

}
