package net.Valnovan.Viewer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens a URL template in a browser frame after filling its placeholders from a cell. An instance
 * built from a parent only passes followLink on to that parent.
 */
class LinkToURL {

    private final LinkToURL parent;
    private final URL url;
    private final Cell cell;
    private final String target;
    private String linkName;
    final Viewer viewer;
    private GridView gridView;

    public LinkToURL(URL url, String linkName, String target, Cell cell, Viewer viewer, GridView gv) {
        this.parent = null;
        this.url = url;
        this.cell = cell;

        // A null or empty target becomes "_self", which opens the link in the current frame.
        if ((target == null) || (target != null && target.length() < 1)) {
            target = "_self";
        }
        this.target = target;

        this.linkName = linkName;
        this.viewer = viewer;
        this.gridView = gv;
    }

    /**
     * Every other field is null here, so this instance works only through parent.followLink().
     */
    public LinkToURL(LinkToURL parent) {
        this.parent = parent;
        this.url = null;
        this.cell = null;
        this.target = null;
        this.linkName = null;
        this.viewer = null;
        this.gridView = null;
    }

    /**
     * Accepts only ASCII '0' to '9', so digitValue always returns a value from 0 to 9.
     */
    private boolean isDigit(char c) {
        if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8'
                || c == '9')
            return true;
        return false;
    }

    private int digitValue(char c) {
        return (c - '0');
    }

    void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    void followLink() {
        String urlString, swap, total, stringDigits;
        int digits, row, col;
        char modifier;
        Cell referrerCell;

        if (parent != null) {
            parent.followLink();
        } else {
            urlString = url.toString();

            if ((urlString != null) && (urlString.length() >= 1)) {

                // Each "%s" is replaced by the cell's display text, trimmed unless the placeholder
                // ends the string. For example, "a%sb" with text "42" gives "a42b".
                for (int i = 0; i < urlString.length() - 1; i++) {

                    if (urlString.charAt(i) == '%' && urlString.charAt(i + 1) == 's') {
                        if (urlString.length() > i + 2) {
                            // Get the cell's string being replaced

                            swap = cell.getDisplayText().trim();

                            // Setup the new url with the display text of cell

                            total = urlString.substring(0, i) + swap
                                    + urlString.substring(i + 2, urlString.length());
                            urlString = total;
                        } else {
                            swap = cell.getDisplayText();
                            total = urlString.substring(0, i) + swap;
                            urlString = total;
                        } // end if-else
                    } // end if-else
                } // end for

                // "%n" is replaced after "%s", so a link name that contains "%s" is left as it is.
                // A null link name is inserted as the text "null".
                for (int i = 0; i < urlString.length() - 1; i++) {

                    if (urlString.charAt(i) == '%' && urlString.charAt(i + 1) == 'n') {
                        if (urlString.length() > i + 2) {
                            // Setup the new url with the link name

                            total = urlString.substring(0, i) + linkName
                                    + urlString.substring(i + 2, urlString.length());
                            urlString = total;
                        } else {
                            total = urlString.substring(0, i) + linkName;
                            urlString = total;
                        } // end if-else
                    } // end if-else
                } // end for
                for (int i = 0; i < urlString.length() - 2; i++) {
                    // "%<d>f" is followed by d characters that form a column key. For example,
                    // "%3fBID" reads the key "BID" and replaces all six characters with the text
                    // of the cell at that column in this cell's row. The placeholder stays
                    // unchanged unless gridView is set, d characters follow it and both row and
                    // column are above 0.
                    if (urlString.charAt(i) == '%' && urlString.charAt(i + 2) == 'f' && gridView != null) {
                        modifier = urlString.charAt(i + 1);

                        // Should give us a digit. Get the length of the characters we need
                        if (isDigit(modifier) && i + 3 + digitValue(modifier) <= urlString.length()) {
                            digits = digitValue(modifier);
                            char chars[] = new char[digits];

                            for (int j = 0; j < digits; j++)
                                chars[j] = urlString.charAt(i + 3 + j);
                            stringDigits = String.valueOf(chars);
                            row = gridView.getRowNumber(cell.getServiceName(), cell.getRecordName());
                            col = gridView.getColNumber(stringDigits);
                            if (row > 0 && col > 0) {
                                referrerCell = gridView.getCell(row, col);
                                swap = referrerCell.getDisplayText().trim();
                                total = urlString.substring(0, i) + swap
                                        + urlString.substring(digits + i + 3, urlString.length());
                                urlString = total;
                            } // end if-then
                        } // end if-then
                    } // end if-then
                } // end for
                try {
                    // A final string that is not a valid URL is logged, and nothing is opened.
                    viewer.getAppletContext().showDocument(new URL(urlString), target);
                    viewer.showStatus("Grid Viewer 2 - Opening <" + urlString + ">");
                } catch (MalformedURLException me) {

                    System.out.println("LinkToURL: followLink: MalformedURLException for <" + urlString + ">");

                    me.printStackTrace();
                } // end trap
            } // end if-else
        } // end if-else
    } // end followLink
} // end LinkToURL class definition
