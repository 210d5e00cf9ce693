package norsatro.utils;

/**
 * String helpers.
 */
public final class SBStringUtils {

	private SBStringUtils() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String s) {
		// trim removes only characters up to U+0020, so other Unicode spaces count as content.
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Joins the parts with the separator, e.g. {"1","2"} and "," give "1,2".
	 */
	public static String join(String[] parts, String separator) {
		StringBuilder sb = new StringBuilder();
		// An empty array gives ""; a null part is appended as "null"; a null array throws.
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
