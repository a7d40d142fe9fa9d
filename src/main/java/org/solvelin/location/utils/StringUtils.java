package org.solvelin.location.utils;

import java.util.Vector;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Splits a string at each occurrence of the whole delimiter, matched literally. Empty fields,
	 * also between consecutive delimiters and at the ends, are kept.
	 */
	public static String[] splitString(String str, String delimiter) {
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = str.indexOf(delimiter, start)) >= 0) {
			parts.addElement(str.substring(start, index));
			start = index + delimiter.length();
		}
		parts.addElement(str.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
