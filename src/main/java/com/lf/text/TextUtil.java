/*
 * Two string helpers: one treats s1 as a charset name, the other folds a string's first bytes into
 * an integer.
 */
package com.lf.text;

/**字符串工具*/

public class TextUtil {

	/**比较字符串:以s1作为编码名对两个字符串转码,
	 * 成功时返回1,否则返回s1.compareTo(s2)的结果
	 */
	public static int compareStrings(String s1, String s2) {
		try{
		// Returns 1 whenever s1 names a supported charset; otherwise the encoding exception falls
		// back to compareTo.
		new String(s1.getBytes(s1),s1);
		new String(s2.getBytes(s1),s1);
		}
		catch(Exception e){
			return s1.compareTo(s2);
		}
		return 1;
	}

	/**
	 * 计算字符串排序键值。
	 * @param str 要求排序键值的字符串。
	 * @return 由字符串前三个字节计算出的键值，字符串为空时返回-1。
	 */
	public static int sortKey(String str) {
		int key = 0;
		if (str == null || str.equals(""))return -1;
		byte[] bytes = str.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if (i <= 2) {
				// "AB" gives 65*100+66 = 6566.
				key = (key * 100) + bytes[i];
			}
			else {
				break;
			}
		}
		return key;
	}


}
