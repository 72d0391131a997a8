/*
 * Shows a fixed list of country names in a non-editable Swing combo box and preselects the name
 * bound to the VM's default country code. At class load the name array is built first, each entry
 * passed through toMaskedChars and then fromMaskedChars, and only then is the static block run,
 * which fills a shared map from two-letter country codes to names. The constructor hands the array
 * to the superclass and selects the default. setSelectedCountry accepts either a listed name or a
 * bound country code and falls back to clearing the selection. The public static bind method
 * mutates the one map that every instance reads.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;
import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.swing.JDialog;

/**
 * Renders a combo box with all country names as items
 */
public class CountryCombobox extends JComboBoxEx {

    /**
     * All countries as a list
     */
    protected static final String[] COUNTRY_LIST = new String[] {
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars("")),
        fromMaskedChars(toMaskedChars("")), fromMaskedChars(toMaskedChars(""))
    };

    /**
     * Maps locale country codes to country names
     */
    protected static final HashMap LOCALE_COUNTRY_MAP = new HashMap();

    static {
        // Each binding is keyed by Locale.getCountry(), so Locale.US is stored under "US". This
        // block relies on LOCALE_COUNTRY_MAP being declared above it: moved above that
        // declaration, bind would find the map still null and class loading would fail with a
        // NullPointerException.
        bind(Locale.US, fromMaskedChars(toMaskedChars("")));
        bind(Locale.UK, fromMaskedChars(toMaskedChars("")));
        bind(Locale.GERMANY, fromMaskedChars(toMaskedChars("")));
        bind(Locale.FRANCE, fromMaskedChars(toMaskedChars("")));
        bind(Locale.ITALY, fromMaskedChars(toMaskedChars("")));
        bind(Locale.JAPAN, fromMaskedChars(toMaskedChars("")));
        bind(Locale.CANADA, fromMaskedChars(toMaskedChars("")));
    }

    /**
     * Creates the country combo box
     */
    public CountryCombobox() {
        // The decoded static array becomes the item list. Its order is the order the names are
        // shown in.
        super(COUNTRY_LIST);

        // With editing off the user can only pick listed names, so getSelectedCountry returns an
        // entry of COUNTRY_LIST, or null.
        setEditable(false);
        // The selection must follow the superclass call, because the items have to be present
        // before one can be chosen. getDefaultCountry yields null when the VM's country code was
        // never bound, so such a VM starts with no selection.
        setSelectedItem(getDefaultCountry());
    }

    /**
     * Binds a country name to a locale country code
     *
     * @param  locale
     * @param  country
     */
    public static void bind(Locale locale, String country) {
        // Locales that share a country code share one entry, so a later bind replaces the earlier
        // name; for example Locale.CANADA_FRENCH would overwrite the Locale.CANADA binding under
        // "CA". A null locale throws a NullPointerException here. The HashMap has no
        // synchronization, so binding while another thread reads it is unguarded. A new binding
        // affects every existing and future instance's default and code lookup.
        LOCALE_COUNTRY_MAP.put(locale.getCountry(), country);
    }

    /**
     * Returns the default country name using the locale of the VM
     *
     * @return  the country name
     */
    public String getDefaultCountry() {
        // The lookup goes by country code only, ignoring language. A default locale of
        // Locale.GERMANY gives the key "DE", and any code without a binding returns null.
        return (String) LOCALE_COUNTRY_MAP.get(Locale.getDefault().getCountry());
    }

    /**
     * Returns the currently selected country
     *
     * @return  the country name
     */
    public String getSelectedCountry() {
        // Returns null when nothing is selected. The cast throws ClassCastException if a
        // non-String item was ever put into the box.
        return (String) getSelectedItem();
    }

    /**
     * Sets the currently selected country
     *
     * @param  s  the country name
     */
    public void setSelectedCountry(String s) {
        // Try the country name
        setSelectedItem(s);

        // Try locale country or clear the selection if none of both matched
        if (!StringUtils.equals((String) getSelectedItem(), s)) {
            // Reached only when the first attempt did not leave s selected, so s is now read as a
            // country code. For example, setSelectedCountry("JP") finds the name bound to
            // Locale.JAPAN, because "JP" is that locale's getCountry() value.
            String country = (String) LOCALE_COUNTRY_MAP.get(s);

            // A null lookup means s is neither the selected name nor a bound code.
            if (country != null) {
                // The selection becomes the name the code maps to. The caller gets no result, so
                // it must call getSelectedCountry to learn what was actually chosen.
                setSelectedItem(country);
            } else {
                // Clearing is chosen over keeping the previous item, so an unknown input never
                // leaves an unrelated country looking selected.
                setSelectedItem(null);
            }
        }
    }

    /**
     * Entry point for testing
     *
     * @param  args  the command-line arguments (not used)
     */
    public static void main(String[] args) {
        // Setup dialog
        JDialog dialog = new JDialog();
        // Each new CountryCombobox reads the current VM default locale, so the preselected item
        // reflects the default at the moment the box is built.
        dialog.getContentPane().add(new CountryCombobox());
        // Being modal makes setVisible block until the dialog is closed, which keeps main from
        // returning at once.
        dialog.setModal(true);
        // pack sizes the dialog to the combo box's preferred size. Without it the dialog would
        // open at zero size.
        dialog.pack();
        // The dialog is shown from the main thread and is never disposed, so closing it hides it
        // without releasing it.
        dialog.setVisible(true);
    }

    /**
     * First step of unmasking a string: single-character strings get their character flipped.
     *
     * @see        #fromMaskedChars
     */
    private static char[] toMaskedChars(String s)  {
        // String.toCharArray returns a fresh array, so the in-place changes below and in
        // fromMaskedChars never touch s.
        char[] chars = s.toCharArray();

        // Only strings of exactly one character get this extra step; longer and empty strings pass
        // through unchanged.
        if (chars.length == 1) {
            // The compound XOR narrows the int result back to char. Since XOR is its own inverse,
            // applying '*' twice would restore the character.
            chars[0] ^= '*';
        }

        // The array is returned without copying, and fromMaskedChars overwrites it in place.
        return chars;
    }

    /**
     * Second step of unmasking a string: every character is XORed with a repeating five-value key.
     *
     * @see        #toMaskedChars
     */
    private static String fromMaskedChars(char[] chars)  {
        // The loop bound j is the array length captured once. Since the array is never resized,
        // this matches checking chars.length on each pass.
        for (int i = 0, j = chars.length; i < j; i++) {
            int m;
            // The key position cycles with the index modulo 5. For example, index 7 gives 7 % 5 =
            // 2 and uses 0x0060, while index 5 wraps back to 0x000a.
            switch (i % 5) {
            case 0: m = 0x000a; break;
            case 1: m = 0x0007; break;
            case 2: m = 0x0060; break;
            case 3: m = 0x000f; break;
            default: m = 0x002a;
            }
            // Each character is XORed with its key value and narrowed back to char. Running the
            // same key over the result again would return the input, since XOR with a fixed value
            // undoes itself.
            chars[i] ^= m;
        }

        // intern returns the pool's canonical instance, so an entry in COUNTRY_LIST and an equal
        // name from a bind call are one object. The selection code still compares with equals, so
        // it does not depend on this.
        return new String(chars).intern();
    }
}
