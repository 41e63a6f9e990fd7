package net.Valnovan.Viewer;

import java.awt.Font;
import java.awt.Toolkit;

/**
 * Matches requested fonts with the list of fonts the system reports.  If a
 * font is not found, then a default font is used, either serif or monospace.
 */

class FontMatcher {

    /** Holds the list of available font families on the system. */
    private static String []fontNames  = null;

    /** The main toolkit instance. */
    private static Toolkit   toolkit    = null;

    /**
     * Finds a font based on name, style, and size.  If the font cannot be
     * found, then a default font is chosen instead.
     *
     * @param name  The font name to be found.
     * @param size  The size to be used.
     * @param style  The style to be used.
     * @param monospace  If true, then the default font will be a monospace font.
     * @param useDefault  If true, a default font is used when the name is not
     *                    found; otherwise null is returned in that case.
     *
     * @return The font that was found.
     */

    final static Font findFont(String name, int size, String style, boolean monospace, boolean useDefault) {
        Font font = null;
        int i = 0, style0 = 0;
        boolean found = false;
        // A style such as "Arial BOLD" is cut to the text after the first space, giving "BOLD". A
        // style with no space, or one whose only space is at the start, is used as given.
        if (style != null && style.length() > 0) {
            i = style.indexOf(" ");
            if (i > 0) {
                style = style.substring(i).trim();
            } // end if-else
        } // end if-else

        String defaultFont = name;

        String monoFont = "Monospaced";
        String proportionalFont = "Serif";

        // A negative size is taken as its absolute value, so -12 becomes 12.
        if (size < 0) {
            size *= -1;
        } // end if-else

        // The font list is read once, on the first call, and reused by later calls.
        if (toolkit == null) {
            initFontList();
        } // end if-else

        for (int fontIndex = 0; fontIndex < fontNames.length; fontIndex++) {

            // Matching ignores case, and the name is replaced by the system's own spelling before
            // the Font is built.
            if (fontNames[fontIndex].equalsIgnoreCase(name)) {
                name = fontNames[fontIndex];
                found = true;
                break;
            } // end if-else
        } // end for

        if (!found && useDefault) {
            if (monospace) {
                defaultFont = monoFont;
            } else {
                defaultFont = proportionalFont;
            } // end if-else

            // An empty name falls back to the default without printing a message.
            if (name.length() > 0) {
                System.out.println("FontMatcher: Match: Didn't find font " + name + ", defaulting to " + defaultFont);
            } // end if-else

            name = defaultFont;
        } // end if-else

        // When the name is not found and useDefault is false, null is returned. An unrecognised
        // style leaves the font PLAIN.
        if (useDefault || found) {
            if (style.equalsIgnoreCase("NORMAL")) {
                style0 = Font.PLAIN;
            } else if (style.equalsIgnoreCase("ITALIC")) {
                style0 = Font.ITALIC;
            } else if (style.equalsIgnoreCase("BOLD")) {
                style0 = Font.BOLD;
            } else if (style.equalsIgnoreCase("BOLDITALIC")) {
                style0 = Font.BOLD | Font.ITALIC;
            } // end if-else

            font = new Font(name, style0, size);
        } // end if-else

        return font;
    }

    //------------------------------------------------------------------------

    /**
     * Reads the font list from the toolkit.  The static variables will
     * be filled once called.  This procedure is the only place where the
     * toolkit is used.
     */

    //------------------------------------------------------------------------
    private final static synchronized void initFontList() {
        //------------------------------------------------------------------------

        if ((toolkit == null) || (fontNames == null)) {
            // These fields are set only here, under the class lock. The inner null check keeps the
            // list from being read twice when two callers both see toolkit as null.
            toolkit   = Toolkit.getDefaultToolkit();
            fontNames = toolkit.getFontList();

            System.out.print("Available Fonts: ");

            for (int i = 0; i < fontNames.length; i++) {
                System.out.print(fontNames[i] + " ");
            } // end for
            System.out.println();
        } // end if
        return;
    }
}
