// Replacement of the com.utils StringUtils helper, written from its callers: emptiness, URL/JSON/e-mail checks, ids, joining, small text formats.
package com.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String checks and small text helpers.
 */
public class StringUtils {

	private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True for null, "" or only blanks (space, tab, line breaks). */
	public static boolean isEmpty(String input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for null, blank text, an empty collection, map or array. Other values are not empty.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof CharSequence) {
			return isEmpty(value.toString());
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return Array.getLength(value) == 0;
		}
		return false;
	}

	/** True when the text holds at least one character that is not white space. */
	public static boolean isValidInput(String input) {
		return input != null && input.trim().length() > 0;
	}

	/** An http, https or ftp address. */
	public static boolean isUrl(String text) {
		return text != null && URL.matcher(text.trim()).matches();
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** True when the text is a JSON object or array. */
	public static boolean isJson(String text) {
		if (isEmpty(text)) {
			return false;
		}
		try {
			Object value = new JSONTokener(text).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}

	/** A school id is set: not empty, not "0" and not "null". */
	public static boolean verfySchoolId(String schoolId) {
		return !isEmpty(schoolId) && !"0".equals(schoolId.trim()) && !"null".equalsIgnoreCase(schoolId.trim());
	}

	/** A random UUID without dashes (32 hex digits). */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The parts joined with nothing between them; null parts are skipped. */
	public static String concat(String... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (String part : parts) {
				if (part != null) {
					sb.append(part);
				}
			}
		}
		return sb.toString();
	}

	/** HTML with paragraph tags turned into line breaks: "<p>a</p><p>b</p>" gives "a<br/>b". */
	public static String replacePTag(String html) {
		if (html == null) {
			return null;
		}
		String s = html.replaceAll("(?i)<p(\\s[^>]*)?>", "").replaceAll("(?i)</p>", "<br/>");
		while (s.endsWith("<br/>")) {
			s = s.substring(0, s.length() - 5);
		}
		return s;
	}

	/** An option index as its letter: 0 gives "A", 1 "B", 25 "Z"; beyond that, "AA", "AB"... */
	public static String Number2Alphabet(int index) {
		if (index < 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int n = index + 1; n > 0; n = (n - 1) / 26) {
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return sb.toString();
	}

	/** Seconds as minutes and seconds: 65 gives "01:05". */
	public static String secondsToString(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
