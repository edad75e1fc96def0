/*
 * Static helpers for page and database code: lenient number parsing, SQL quote doubling,
 * current-date strings, time-based sequence numbers, pinyin initials and small text splitting. The
 * only shared state is lastSequence, which only the synchronized getSequence touches.
 */
package com.lf.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Util {
	private static long lastSequence = 0;

	public static boolean isBlankString(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String checkForSql(String s) {
		// Doubles each single quote so the text fits inside a quoted SQL literal: O'Neil becomes
		// O''Neil, and null gives an empty string.
		return s == null ? "" : s.replaceAll("'", "''");
	}

	public static int intValue(String s) {
		// Goes through double, so "3.9" gives 3 and "-3.9" gives -3; blank or unparsable text
		// gives 0.
		return (int) doubleValue(s);
	}

	public static double doubleValue(String s) {
		try {
			return isBlankString(s) ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float floatValue(String s) {
		return (float) doubleValue(s);
	}

	/** 16 digits (microseconds since 1970), unique on every call, sorting in time order. */
	public static synchronized String getSequence() {
		// Within one millisecond t, the first call gets t*1000 and the next gets t*1000+1; if the
		// clock steps back, values still rise by one.
		lastSequence = Math.max(System.currentTimeMillis() * 1000, lastSequence + 1);
		return String.valueOf(lastSequence);
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String[] getCalendar() {
		return new SimpleDateFormat("yyyy-M-d").format(new Date()).split("-");
	}

	/** The pinyin initial of each Chinese character; other characters are kept. */
	public static String getZjm(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : (s == null ? "" : s).toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			b.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
		}
		return b.toString();
	}

	public static String getSelected(String value, String current) {
		return value.equals(current) ? "selected" : "";
	}

	public static String getJSPSpace(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append("&nbsp;");
		}
		return b.toString();
	}

	/** The value of name in a reply of name=value lines (or pairs joined by '&'); "" when absent. */
	public static String getParm(String text, String name) {
		// Splits on CR, LF and '&' and trims each piece; the first piece starting with name= wins,
		// so "a=1&b=2" with name b gives "2".
		for (String pair : text.split("[\r\n&]")) {
			if (pair.trim().startsWith(name + "=")) {
				return pair.trim().substring(name.length() + 1);
			}
		}
		return "";
	}

	public static String[] segmentString(String text, String separator) {
		List<String> list = new ArrayList<String>();
		int from = 0;
		for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + separator.length()) {
			list.add(text.substring(from, at));
		}
		list.add(text.substring(from));
		// Pieces from doubled, leading or trailing separators are dropped: "a,,b," with "," gives
		// {"a","b"}.
		list.removeIf(String::isEmpty);
		return list.toArray(new String[0]);
	}

	public static boolean checkDateFormat(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try {
			return text != null && text.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(text) != null;
		} catch (java.text.ParseException e) {
			return false;
		}
	}
}
