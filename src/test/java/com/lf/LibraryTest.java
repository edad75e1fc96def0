/*
 * Tests find their targets by scanning the class files of a fixed package list on the test
 * classpath. They match public methods by a signature string of simple type names, such as
 * "Element(Element,String)". Each match is then checked against JDK references: MessageDigest and
 * CRC32 for digests, and DOM reads of attributes and text for the XML helpers. Expected class
 * counts make a scan that finds fewer classes fail. Static methods are called with a null target,
 * others mostly on a fresh no-argument instance.
 */
package com.lf;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The digest, DOM and string-key library: each job through every class of its kind, found by reflection. */
public class LibraryTest {
	/**
	 * Each package must be a folder on the test classpath; for a missing one getResource returns
	 * null and classesWith fails.
	 */
	static final String[] PACKAGES = { "com.dalretra", "com.lf.digestxml", "com.lf.digestxml2", "com.lf.digestxml3",
			"com.lf.hashxml", "com.lf.text", "com.lf.text2", "com.lf.util2", "com.lf.util3", "com.lf.util4",
			"com.lf.util5", "com.lf.util6", "com.lf.util7", "com.lf.util8", "com.lf.util9", "com.lf.util10",
			"com.lf.util11", "com.lf.util12", "com.lf.util13", "com.lf.util14" };
	/**
	 * Its shape fixes the DOM counts below: r has three child nodes (text hi and two a elements),
	 * and b sits one level below the first a.
	 */
	static final String XML = "<r k=\"v\">hi<a id=\"1\"><b id=\"2\">deep</b></a><a id=\"3\"/></r>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Library classes having a method of the given signature, e.g. "String(File)". */
	static List<Class<?>> classesWith(String sig) throws Exception {
		List<Class<?>> list = new ArrayList<>();
		for (String p : PACKAGES) {
			File dir = new File(LibraryTest.class.getClassLoader().getResource(p.replace('.', '/')).toURI());
			for (String f : dir.list())
				if (f.endsWith(".class") && !f.contains("$")) {
					Class<?> c = Class.forName(p + "." + f.substring(0, f.length() - 6));
					if (!methods(c, sig).isEmpty())
						list.add(c);
				}
		}
		return list;
	}

	static List<Method> methods(Class<?> c, String sig) {
		List<Method> list = new ArrayList<>();
		for (Method m : c.getDeclaredMethods()) {
			StringBuilder s = new StringBuilder(m.getReturnType().getSimpleName()).append('(');
			for (Class<?> t : m.getParameterTypes())
				s.append(s.charAt(s.length() - 1) == '(' ? "" : ",").append(t.getSimpleName());
			if (Modifier.isPublic(m.getModifiers()) && s.append(')').toString().equals(sig))
				list.add(m);
		}
		return list;
	}

	static BigInteger digest(String name, byte[] data) throws Exception {
		// The algorithm follows the method name: crc32 picks CRC32, sha1 picks SHA-1, anything
		// else MD5. The positive BigInteger ignores leading zeros, so hex strings with any padding
		// compare equal.
		if (name.toLowerCase().contains("crc32")) {
			CRC32 crc = new CRC32();
			crc.update(data);
			return BigInteger.valueOf(crc.getValue());
		}
		return new BigInteger(1, MessageDigest.getInstance(name.toLowerCase().contains("sha1") ? "SHA-1" : "MD5")
				.digest(data));
	}

	@Test
	public void stringMd5IsUppercaseHexOfTheStringsBytes() throws Exception {
		List<Class<?>> classes = classesWith("String(String)");
		assertEquals(33, classes.size());
		// With 56 bytes the MD5 padding spills into a second 64-byte block; the Chinese text uses
		// the default charset on both sides of the comparison.
		String a56 = new String(new char[56]).replace('\0', 'a');
		for (Class<?> c : classes)
			for (Method m : methods(c, "String(String)"))
				for (String s : new String[] { "abc", a56, "中文摘要" })
					assertEquals(c.getName() + " " + s, String.format("%032X", digest("md5", s.getBytes())),
							m.invoke(c.newInstance(), s));
	}

	/** MD5 and SHA-1 of "281512" begin with 00 and its CRC32 with 0, which the hex string keeps; each call closes its file. */
	@Test
	public void fileDigestsAndNullForMissingFile() throws Exception {
		// Lists the open descriptors of this JVM on Linux; elsewhere the list is null and the leak
		// check at the end is skipped.
		String[] fds = new File("/proc/self/fd").list();
		for (byte[] data : new byte[][] { "library 文件\n".getBytes("UTF-8"), "281512".getBytes() }) {
			File f = tmp.newFile();
			Files.write(f.toPath(), data);
			for (Class<?> c : classesWith("String(File)"))
				for (Method m : methods(c, "String(File)")) {
					String what = c.getName() + "." + m.getName(), hex = (String) m.invoke(null, f);
					assertEquals(what, digest(m.getName(), data), new BigInteger(hex, 16));
					String name = m.getName().toLowerCase();
					// The length check catches lost leading zeros that the BigInteger comparison
					// misses: 8 hex digits for CRC32, 40 for SHA-1, 32 for MD5.
					assertEquals(what, name.contains("crc32") ? 8 : name.contains("sha1") ? 40 : 32, hex.length());
					assertNull(what, m.invoke(null, new File(tmp.getRoot(), "missing")));
				}
		}
		if (fds != null)
			assertTrue(new File("/proc/self/fd").list().length < fds.length + 10);
	}

	@Test
	public void folderDigestsKeyedByPathRecursiveOrNot() throws Exception {
		// Layout: d/one holds "1" and d/sub/two holds "22", so only a recursive call should reach
		// two.
		File dir = tmp.newFolder("d"), f1 = new File(dir, "one"), f2 = new File(new File(dir, "sub"), "two");
		f2.getParentFile().mkdir();
		Files.write(f1.toPath(), "1".getBytes());
		Files.write(f2.toPath(), "22".getBytes());
		List<Class<?>> classes = classesWith("Map(File,boolean)");
		assertEquals(33, classes.size());
		for (Class<?> c : classes)
			for (Method m : methods(c, "Map(File,boolean)"))
				for (boolean deep : new boolean[] { false, true }) {
					Map<String, BigInteger> expected = new HashMap<>(), got = new HashMap<>();
					// Keys are the File.getPath strings built from dir, so a method must join
					// paths the same way for its keys to match.
					expected.put(f1.getPath(), digest(m.getName(), "1".getBytes()));
					if (deep)
						expected.put(f2.getPath(), digest(m.getName(), "22".getBytes()));
					for (Map.Entry<?, ?> e : ((Map<?, ?>) m.invoke(null, dir, deep)).entrySet())
						got.put((String) e.getKey(), new BigInteger((String) e.getValue(), 16));
					assertEquals(c.getName() + "." + m.getName() + " " + deep, expected, got);
				}
	}

	/** Calls every public static method of the given signature on the class, with these arguments. */
	static List<Object> each(Class<?> c, String sig, Object... args) throws Exception {
		List<Object> results = new ArrayList<>();
		for (Method m : methods(c, sig))
			results.add(m.invoke(Modifier.isStatic(m.getModifiers()) ? null : c.newInstance(), args));
		assertFalse(c.getName() + " " + sig, results.isEmpty());
		return results;
	}

	@Test
	public void domParseFindAttributesAndIndent() throws Exception {
		File xml = tmp.newFile("in.xml");
		Files.write(xml.toPath(), XML.getBytes("UTF-8"));
		List<Class<?>> classes = classesWith("Element(Element,String,String,boolean)");
		assertEquals(34, classes.size());
		// This list is scanned apart from the 34 classes, and each of its Element() results must
		// be the root of its own document.
		for (Class<?> c : classesWith("Element()"))
			for (Object o : each(c, "Element()"))
				assertSame(c.getName(), o, ((Element) o).getOwnerDocument().getDocumentElement());
		for (Class<?> c : classes) {
			String n = c.getName();
			for (Object d : each(c, "Document()"))
				assertNotNull(n, d);
			List<Object> roots = each(c, "Element(String)", xml.getPath());
			roots.addAll(each(c, "Element(InputStream)", new ByteArrayInputStream(XML.getBytes())));
			roots.addAll(each(c, "Element(InputSource)", new InputSource(new StringReader(XML))));
			for (Object o : roots)
				assertEquals(n, "v", ((Element) o).getAttribute("k"));
			Element r = (Element) roots.get(0);
			// Expected: three child nodes, two child elements, two a children, an Element(Element)
			// result with id 1, and "hi" as the only text.
			assertEquals(n, 3, ((Object[]) each(c, "Node[](Node)", r).get(0)).length);
			assertEquals(n, 2, ((Object[]) each(c, "Element[](Element)", r).get(0)).length);
			assertEquals(n, 2, ((Object[]) each(c, "Element[](Element,String)", r, "a").get(0)).length);
			assertEquals(n, "1", ((Element) each(c, "Element(Element)", r).get(0)).getAttribute("id"));
			assertEquals(n, Arrays.asList("hi"), Arrays.asList((String[]) each(c, "String[](Element)", r).get(0)));
			for (Method m : methods(c, "Element(Element,String)")) {
				assertEquals(n, "1", ((Element) m.invoke(null, r, "a")).getAttribute("id"));
				Element b = (Element) m.invoke(null, r, "b");
				// b is not a child of r, so only methods whose names begin with find may return
				// it; all others must give null.
				assertEquals(n + "." + m.getName(), m.getName().startsWith("find"), b != null);
			}
			assertEquals(n, "deep", ((Element) each(c, "Element(Element,String,String)", r, "id", "2").get(0))
					.getTextContent());
			// The boolean decides the result for the b with id 2: null with false, found with
			// true.
			assertNull(n, each(c, "Element(Element,String,String,boolean)", r, "id", "2", false).get(0));
			assertNotNull(n, each(c, "Element(Element,String,String,boolean)", r, "id", "2", true).get(0));
			each(c, "void(Element,String,String)", r, "n", "m");
			assertEquals(n, "m", r.getAttribute("n"));
			for (Object o : each(c, "String(Element,String)", r, "k"))
				assertEquals(n, "v", o);
			assertEquals(n, "v", each(c, "String(Element,String,String)", r, "k", "d").get(0));
			// A null element must give the default d.
			assertEquals(n, "d", each(c, "String(Element,String,String)", null, "k", "d").get(0));
			// String(Element) methods with text in their name return the text "hi"; the others
			// count as serializers and go to assertIndented.
			for (Method m : methods(c, "String(Element)"))
				if (m.getName().toLowerCase().contains("text"))
					assertEquals(n, "hi", m.invoke(null, r));
				else
					assertIndented(c, m, null);
			assertIndented(c, methods(c, "String(Element,int)").get(0), 0);
		}
	}

	static void assertIndented(Class<?> c, Method m, Integer level) throws Exception {
		// A comment node is added after hi, and the written form must still put b on its own line
		// two tabs in and its text three tabs in.
		String commented = XML.replace("hi", "hi<!--note-->");
		Element r = (Element) each(c, "Element(InputStream)", new ByteArrayInputStream(commented.getBytes())).get(0);
		Object s = m.invoke(null, level == null ? new Object[] { r } : new Object[] { r, level });
		// Only the one-argument form must show b in its returned string; the level form is just
		// called.
		assertTrue(c.getName() + "." + m.getName() + s, level != null || ((String) s).contains("<b id=\"2\">"));
		StringWriter w = new StringWriter();
		each(c, "void(Element,Writer)", r, w);
		assertTrue(c.getName() + "." + m.getName() + w, w.toString().contains("\n\t\t<b id=\"2\">\n\t\t\tdeep\n\t\t</b>"));
	}

	@Test
	public void domWritesToPathFileStreamAndWriter() throws Exception {
		String expected = "<r k=\"v\">hi<a id=\"1\"><b id=\"2\">deep</b></a><a id=\"3\"/></r>";
		for (Class<?> c : classesWith("void(Element,Writer)")) {
			Element r = (Element) each(c, "Element(InputSource)", new InputSource(new StringReader(XML))).get(0);
			File f1 = tmp.newFile(), f2 = tmp.newFile();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StringWriter w = new StringWriter();
			each(c, "void(Element,String)", r, f1.getPath());
			each(c, "void(Element,File)", r, f2);
			each(c, "void(Element,OutputStream)", r, os);
			each(c, "void(Element,Writer)", r, w);
			// File and stream bytes are read as GBK, so those writers must encode in GBK; each
			// output must end with the compact XML, with no indenting.
			for (String out : new String[] { new String(Files.readAllBytes(f1.toPath()), "GBK"),
					new String(Files.readAllBytes(f2.toPath()), "GBK"), os.toString("GBK"), w.toString() })
				assertTrue(c.getName() + " " + out, out.startsWith("<?xml") && out.endsWith(expected));
		}
	}

	@Test
	public void stringKeys() throws Exception {
		List<Class<?>> classes = classesWith("int(String)");
		assertEquals(2, classes.size());
		for (Class<?> c : classes) {
			// Each of the two classes must also offer int(String,String), or get(0) fails.
			Method compare = methods(c, "int(String,String)").get(0), key = methods(c, "int(String)").get(0);
			assertEquals(c.getName(), 1, compare.invoke(null, "UTF-8", "x"));
			assertEquals(c.getName(), "a".compareTo("c"), compare.invoke(null, "a", "c"));
			assertEquals(c.getName(), 656667, key.invoke(null, "ABCD"));
			assertEquals(c.getName(), -1, key.invoke(null, ""));
		}
	}
}
