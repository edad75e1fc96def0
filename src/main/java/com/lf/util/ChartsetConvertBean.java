/*
 * Re-encodes a string by turning it into bytes in one charset and decoding those bytes in another,
 * using the platform default for null or empty charset names.
 */
package com.lf.util;

public class ChartsetConvertBean {

	public static String convert(String str, String originCharset, String destCharset) {
		String result = null;
		if ((str == null) || str.trim().equalsIgnoreCase(""))
			return str;

		try {
			byte[] bs = null;
			if ((originCharset == null) || originCharset.equals(""))
				bs = str.getBytes();
			else
				bs = str.getBytes(originCharset);

			if ((destCharset == null) || destCharset.equals(""))
				result = new String(bs);
			else
				result = new String(bs, destCharset);
		} catch (Exception ex) {
		}

		// Still null if encoding or decoding threw, for example on an unsupported charset name.
		return result;
	}
}
