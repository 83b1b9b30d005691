/*
 * Removes every occurrence of substr; if substr is absent, text is returned unchanged.
 */
package app.sdk;

public class StringUtils {
	public static String removeSubstring(String text, String substr) {
		if (!text.contains(substr))
			return text;
		return text.replace(substr, "");
	}
}
