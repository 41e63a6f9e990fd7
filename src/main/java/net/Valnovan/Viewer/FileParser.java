package net.Valnovan.Viewer;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * INI file parser class, Title: FileParser Description: Parser class, tokenizes
 * an input buffer and sorta parses layout and INI files.
 */

class FileParser {

    private String loadedSource = "";

    private Vector lines = new Vector(128);

    /**
     * Once set, this is never cleared, so later getString calls never load any file again and
     * search only the lines left after the failed attempt.
     */
    private boolean loadFailed = false;

    private Applet applet;

    /**
     * File Parser constructor. Initiates new file parser.
     *
     * @param applet The calling viewer applet.
     */

    FileParser(Applet applet) {
        this.applet = applet;
    }

    /**
     * Loads the specified file and parses it into the vector "lines"
     *
     * @param file The file to load.
     * @exception IOException An IO error occured while reading the file.
     */

    private final void loadFile(String file) throws java.io.IOException {
        String line;
        BufferedReader in = null;

        // Lines are cleared before opening, so a failed open leaves nothing from an earlier file,
        // and getString then finds no value and throws.
        lines.removeAllElements();

        try {
            InputStream stream = new URL(file).openStream();
            in = new BufferedReader(new InputStreamReader(stream));
        } catch (Throwable t) {
            t.printStackTrace();
            applet.showStatus("Error opening : " + file);
            loadedSource = "";
            loadFailed = true;
            throw new IOException("Error opening : " + file);
        } // end try-catch

        while (true) {
            line = in.readLine();

            if (line == null) {
                break;
            } else {
                // Lines are trimmed, and blank lines and lines starting with '#' or ';' are
                // dropped as comments, so every stored line has at least one character.
                line = line.trim();
                if (line.length() >= 1) {
                    if ((line.charAt(0) != '#') && (line.charAt(0) != ';')) {
                        lines.addElement(line);
                    } // end if
                } // end if
            } // end if-else
        } // end while

        // The name is recorded only after every line has been read; getString compares against it
        // to skip reloading the same file.
        loadedSource = file;
    }

    /**
     * Returns a string specified number of a especified SLS File
     *
     * @param filename The filename from which the value should be loaded.
     * @param section The section name from witch the value should be loaded.
     * @param wantedValue The value name (token) to be loaded.
     * @return A string contining the value specified by wantedValue.
     * @exception Exception A generic exception of the impossible to retreve the
     * parameter.
     */

    final String getString(String filename, String section, String wantedValue) throws Exception {
        Enumeration tokens;
        String value = null;
        String line;
        boolean inSection = false;
        boolean gotTheValue = false;

        if (!loadedSource.equals(filename) && !loadFailed) {
            loadFile(filename);
        } // end if-else

        tokens = lines.elements();

        for (int count = 0; count < lines.size(); count++) {
            line = (String) tokens.nextElement();

            // Spaces and '=' come back as tokens, so joining everything after '=' keeps the inner
            // spacing. For example, "Title = My Grid" gives " My Grid", which is trimmed to "My
            // Grid" on return.
            StringTokenizer st = new StringTokenizer(line, " =", true);

            if (st.hasMoreTokens()) {
                // A second header ends the search, so only the first section whose name matches is
                // read.
                if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
                    if (!inSection) {
                        // Section names match without regard to case, and spaces inside the
                        // brackets must match exactly.
                        if (line.substring(1, line.length() - 1).equalsIgnoreCase(section))
                            inSection = true;
                    } else {
                        break;
                    }
                } else if (inSection) {
                    // Keys match without regard to case, and the loop keeps going, so when a key
                    // repeats within the section the last occurrence wins.
                    if (st.nextToken().equalsIgnoreCase(wantedValue)) {
                        boolean ok = false;
                        while (!ok) {
                            ok = st.nextToken().equals("=");
                        }
                        if (ok) {
                            value = "";
                            while (st.hasMoreTokens()) {
                                value += st.nextToken();
                            }
                            gotTheValue = true;
                        }
                    }
                }
            }
        }

        if (!gotTheValue) {
            throw new Exception("Error Reading SLS File. [" + wantedValue + "] in section [" + section + "]");
        }
        return value.trim();
    }

    /**
     * Returns an integer specified number of a especified SLS File
     *
     * @param filename The filename from which the value should be loaded.
     * @param section The section name from witch the value should be loaded.
     * @param wantedValue The value name (token) to be loaded.
     * @return The integer value specified by wantedValue.
     * @exception Exception A generic exception of the impossible to retreve the
     * parameter.
     */

    final int getInt(String filename, String section, String wantedValue) throws Exception {
        // A value that is not a whole number makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(filename, section, wantedValue));
    }

    /**
     * Converts a string to a boolean value.
     *
     * @param bool The string to be converted. The method ignor case.
     * @return The boolean value represented by bool. Posible values are: True,
     * Yes, False, No.
     * @exception Exception A generic exception of the impossible to retreve the
     * parameter.
     */

    final boolean toBoolean(String bool) throws Exception {
        // Null or any word other than true, yes, false or no, in any case, throws.
        if ((bool != null) && (bool.equalsIgnoreCase("true") || bool.equalsIgnoreCase("yes"))) {
            return true;
        } else if ((bool != null) && (bool.equalsIgnoreCase("false") || bool.equalsIgnoreCase("no"))) {
            return false;
        } else
            throw new Exception();
    }
}
