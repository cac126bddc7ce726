/*
 * Replaces only the first occurrence of a substring, returning the input unchanged when it is
 * absent.
 */
package com.telsafen.common.util;

public class StringReplacer {

	/**
	 * Replaces the first occurrence of <code>match</code> in <code>original</code> with
	 * <code>replace</code>.
	 */
	public static final String replace(String original, String match, String replace) {
		int pos = original.indexOf(match);
		int size = match.length();
		if (pos >= 0) {
			StringBuffer result = new StringBuffer(original);
			result.delete(pos, pos + size);
			// A null replacement just deletes the match, so "a-b" with "-" and null gives "ab".
			if (replace != null)
				result.insert(pos, replace);
			original = result.toString();

		}
		return original;
	}
}
