/*
 * Joins strings with a separator, with one overload for lists and one for arrays.
 */
package jp.evvitor.util;

import java.util.List;

public class StringUtil {
	static public String join(String separator, List<String> list) {
		String result = "";

		for (String x : list) {
			// The separator is added only once result is non-empty, so leading empty strings
			// vanish: "-" with a, b, c gives a-b-c, but with "", a it gives a.
			if (result.length() > 0) {
				result += separator + x;
			} else {
				result = x;
			}
		}

		return result;
	}

	static public String join(String separator, String[] array) {
		String result = "";

		for (String x : array) {
			// This follows the same rule as the list overload, and empty strings in the middle are
			// kept, e.g. a, "", b with "," gives a,,b.
			if (result.length() > 0) {
				result += separator + x;
			} else {
				result = x;
			}
		}

		return result;
	}
}
