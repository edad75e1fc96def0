package com.lf.util;

import com.dalretra.FileDigest;

public class MD5 {
	/** 32 uppercase hex digits; FileDigest keeps state in its fields, so each call takes its own. */
	public static String getMD5(String s) {
		return new FileDigest().hashString(s);
	}
}
