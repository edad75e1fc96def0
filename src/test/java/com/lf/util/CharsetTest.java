/*
 * Tests ChartsetConvertBean.convert and ConverFileCharset.convertFile on small inputs. convert
 * re-decodes a string's bytes from one charset to another and must round-trip Chinese text and
 * handle null, blank and unknown charsets; convertFile rewrites files under a folder tree in a new
 * encoding, depending on their extension.
 */
package com.lf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharsetTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertRoundTripAndEdgeCases() {
		// Each of the three characters is two bytes in GBK, so read as ISO8859_1 they make six
		// characters; converting back restores the text.
		String bytesAsLatin = ChartsetConvertBean.convert("进货单", "GBK", "ISO8859_1");
		assertEquals(6, bytesAsLatin.length());
		assertEquals("进货单", ChartsetConvertBean.convert(bytesAsLatin, "ISO8859_1", "GBK"));
		// Null input and an unknown charset both give null, while blank text comes back unchanged.
		assertNull(ChartsetConvertBean.convert(null, "GBK", "ISO8859_1"));
		assertEquals("  ", ChartsetConvertBean.convert("  ", "GBK", "ISO8859_1"));
		assertNull(ChartsetConvertBean.convert("abc", "NO-SUCH-CHARSET", "GBK"));
	}

	@Test
	public void convertFileRewritesOnlyPageFiles() throws Exception {
		String text = "var a = 1;";
		File sub = tmp.newFolder("web", "js");
		String[] pages = { "web/a.jsp", "web/js/b.js", "web/c.css" };
		String[] others = { "web/d.txt", "web/js/e.json" };
		// The text is written as ASCII so a rewrite to UTF-16BE shows plainly, as two bytes per
		// character.
		for (String n : pages) Files.write(new File(tmp.getRoot(), n).toPath(), text.getBytes("US-ASCII"));
		for (String n : others) Files.write(new File(tmp.getRoot(), n).toPath(), text.getBytes("US-ASCII"));

		// Run on the web folder, one level above js, so the file in the subfolder is covered too.
		ConverFileCharset.convertFile(sub.getParentFile(), "UTF-16BE");

		// .jsp, .js and .css files, including the one in js, are rewritten, while .txt and .json
		// keep their bytes.
		for (String n : pages)
			assertArrayEquals(n, text.getBytes("UTF-16BE"), Files.readAllBytes(new File(tmp.getRoot(), n).toPath()));
		for (String n : others)
			assertArrayEquals(n, text.getBytes("US-ASCII"), Files.readAllBytes(new File(tmp.getRoot(), n).toPath()));
	}
}
