/*
 * Pins down how the helpers in Util and MD5 behave on sample input.
 */
package com.lf.util;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UtilTest {

	@Test
	public void zjmTakesPinyinInitialsAndKeepsOtherCharacters() {
		assertEquals("bjgs,zs,", Util.getZjm("北京公司,张三,").toLowerCase());
	}

	@Test
	public void sequencesAreUniqueFixedWidthAndInTimeOrder() {
		Set<String> seen = new HashSet<String>();
		String last = "";
		// After 5000 calls in a row, each value must still differ from all earlier ones and
		// compare greater than the last. With a fixed width of 16, string order is the order of
		// the calls.
		for (int i = 0; i < 5000; i++) {
			String s = Util.getSequence();
			assertTrue(seen.add(s));
			assertEquals(16, s.length());
			assertTrue(s.compareTo(last) > 0);
			last = s;
		}
	}

	@Test
	public void segmentStringDropsEmptyPieces() {
		assertEquals(Arrays.asList("/a.jsp", "/b/c.js"),
				Arrays.asList(Util.segmentString("\r\n/a.jsp\r\n\r\n/b/c.js\r\n", "\r\n")));
	}

	@Test
	public void numbersFromTextNeverThrow() {
		// "12.50" is cut down to 12 rather than rounded, and leading zeros are read as decimal, so
		// "001004" gives 1004.
		assertEquals(12, Util.intValue("12.50"));
		assertEquals(1004, Util.intValue("001004"));
		assertEquals(0, Util.intValue(" "));
		assertEquals(0, Util.intValue(null));
		assertEquals(0.0, Util.doubleValue("abc"), 0);
	}

	@Test
	public void checkForSqlDoublesQuotes() {
		assertEquals("", Util.checkForSql(null));
		// Each single quote is doubled, so the value can sit inside a quoted SQL literal.
		assertEquals("O''Brien''s", Util.checkForSql("O'Brien's"));
	}

	@Test
	public void getParmReadsTheNamedValueOfAReply() {
		String reply = "version=2.1\r\ndate=2026-12-01\r\nurl=http://localhost/p.zip\r\nsize=12\r\n";
		assertEquals("2.1", Util.getParm(reply, "version"));
		assertEquals("http://localhost/p.zip", Util.getParm(reply, "url"));
		// A name the reply lacks gives an empty string, not null.
		assertEquals("", Util.getParm(reply, "missing"));
	}

	@Test
	public void md5IsUppercaseHexOfTheBytes() throws Exception {
		for (String s : new String[] { "admin", "进销存管理" }) {
			// getBytes uses the platform default charset, so the Chinese sample passes only if
			// getMD5 encodes text the same way.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
			// %032X pads to 32 hex digits, so a digest with leading zero bytes still matches.
			assertEquals(String.format("%032X", new BigInteger(1, d)), MD5.getMD5(s));
		}
	}
}
