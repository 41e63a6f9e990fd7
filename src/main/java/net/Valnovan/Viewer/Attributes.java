/*
 * Converts comma- or space-separated color lists into java.awt.Color arrays, in four formats:
 * packed integers (decimal or 0x hex), decimal R,G,B triples, #RRGGBB strings and color names.
 * Each parse method fills the caller's array from index 0. It stops when either the array or the
 * tokens run out and leaves later entries as they were. The hex and name formats share two private
 * helpers: parseHexValue turns hex digits into an int, and findNamedColor looks a name up in two
 * parallel tables.
 */
package net.Valnovan.Viewer;

import java.awt.Color;
import java.util.StringTokenizer;

class Attributes {

    /**
     * Indexed in step with colorNames, so the color at index i is returned for the name at index
     * i; for example, "brown" at index 6 yields Color.yellow.darker().
     */
    private static Color[] namedColors = {
	Color.black,
	Color.blue.darker(),
	Color.green.darker(),
	Color.cyan.darker(),
	Color.red.darker(),
	Color.magenta.darker(),
	Color.yellow.darker(),
	Color.gray,
	Color.lightGray,
	Color.blue,
	Color.green,
	Color.cyan,
	Color.red,
	Color.magenta,
	Color.yellow,
	Color.white
    };

    private static String[] colorNames = {
	"black",
	"blue",
	"green",
	"cyan",
	"red",
	"magenta",
	"brown",
	"grey",
	"lightgrey",
	"lightblue",
	"lightgreen",
	"lightcyan",
	"lightred",
	"lightmagenta",
	"yellow",
	"white"
    };

    private static final char[] hexDigits = {
	'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    // Hex is treated as distinct format. Other integer types
    // are assumed to be in decimal format.

  static final void parseIntColors(String colors, Color[] colArray) {

      int r, g, b, colorValue = 0;

      StringTokenizer st = new StringTokenizer(colors, " ,");

      for (int i = 0; i < colArray.length && st.hasMoreTokens(); i++) {
	String num = st.nextToken();
	  
	if (num.length() > 2 && num.substring(0,2).equalsIgnoreCase("0x"))
	  colorValue = parseHexValue(num.substring(2));
	else
	  colorValue = Integer.valueOf(num).intValue();
	  
	// The low byte becomes red and the high byte blue; for example, 0x0080ff gives r=255, g=128,
	// b=0, and decimal 255 gives pure red.
	r = colorValue & 0xff;
	g = (colorValue & 0x00ff00) >> 8;
	b = (colorValue & 0xff0000) >> 16;
	  
	colArray[i] = new Color(r, g, b);
      }
    }

  static final void parseRgbColors(String colors, Color[] colArray) {

    String rString, gString, bString;
    int r, g, b;

    StringTokenizer st = new StringTokenizer(colors, " ,");

    for (int i = 0; i < colArray.length && st.hasMoreTokens(); i++) {

      // Each color takes three consecutive tokens, so a last triple with fewer than three tokens
      // makes nextToken throw NoSuchElementException.
      rString = st.nextToken();
      gString = st.nextToken();
      bString = st.nextToken();

      r = Integer.parseInt(rString);
      g = Integer.parseInt(gString);
      b = Integer.parseInt(bString);

      colArray[i] = new Color(r, g, b);
    }
  }

  static final void parseHexColors(String colors, Color[] colArray) {

      int j, k, m, r, g, b;

      String temp;
      StringTokenizer st = new StringTokenizer(colors, " ,");
      
      //parse colors into r,g,b values
      
      for (int i = 0; i < colArray.length && st.hasMoreTokens(); i++) {
	  
	temp = st.nextToken();
	if (temp.startsWith("#"))
	  temp = temp.substring(1);
	  
	// Takes three 2-character slices, so each token needs at least six characters after the
	// optional '#'; for example, "#ff8000" gives r=255, g=128, b=0.
	j = 0; k = 2;  // take first 2 chars of string
	m = j + k;
	r = parseHexValue(temp.substring(j, m));
	j = m;
	m = j + k;
	g = parseHexValue(temp.substring(j, m));
	j = m;
	m = j + k;
	b = parseHexValue(temp.substring(j, m));
	
	colArray[i] = new Color(r, g, b);
      }
    }

    static final void parseNamedColors(String colors, Color[] colArray) {

	String temp = null;
	StringTokenizer st = new StringTokenizer(colors, ", ", false);
	             
	for (int i = 0; i < colArray.length && st.hasMoreTokens(); i++) {
	    temp = st.nextToken();
	    // Skips the word "on", so "white on blue" yields white, then blue.
	    while (st.hasMoreTokens() && temp.equalsIgnoreCase("on"))
		temp = st.nextToken();
	    colArray[i] = findNamedColor(temp);
	}
    }

    private static final int parseHexValue(String num) {

      int result = 0, i = 0, j = 0;

      char arr[] = num.toLowerCase().toCharArray();
    
      // Walks from the last character and weights digit j by 16 raised to its distance from the
      // end; for example, "8f" gives 15*1 + 8*16 = 143.
      for (i = arr.length - 1; i >= 0; i--) {
	for (j = 0; j < 16; j++) {
	  if (hexDigits[j] == arr[i])
	    result += (int)Math.pow(16, (arr.length - 1) - i) * j;
	}
	if (j > 16)
	  throw new IndexOutOfBoundsException();
      }

      return(result);
    }

    private static final Color findNamedColor(String str) {

      int j = 0;

      // Just compare with the lowercase strings.
      for (j = 0; j < 16 && !colorNames[j].equalsIgnoreCase(str); j++);
      // A name that matches none of the 16 entries, compared case-insensitively, throws
      // IndexOutOfBoundsException.
      if (j >= 16) throw new IndexOutOfBoundsException();

      return(namedColors[j]);
    }
}
