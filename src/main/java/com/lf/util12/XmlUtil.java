/*
 * Builds, parses, walks, searches, indents and serializes DOM trees with the JAXP and W3C DOM
 * APIs. The static helpers are all synchronized on the class, so they never run at the same time.
 * Most of them return null for null or empty arguments and turn failures into null rather than
 * exceptions. The parsers first switch off loading of external entities and DTDs through
 * disableExternalEntities. The instance save methods all send the element through transform, which
 * writes it with GBK output encoding.
 */
package com.lf.util12;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlUtil {
	
	// -------------------------------------------------
	// Factory
	// -------------------------------------------------
	public static synchronized org.w3c.dom.Document newDocument() {
		// Any configuration failure is swallowed silently, so the caller has to check for null.
		org.w3c.dom.Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		} catch (Exception e) {
			/* Forget it */
		}
		return document;
	}
	
	/**
	 * Gives the document element, named "root", of a new empty document. Callers reach the
	 * document through getOwnerDocument. Gives null after printing the error if a builder cannot
	 * be made.
	 */
	public static synchronized Element newRootElement() {
		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.newDocument();
			doc.appendChild(doc.createElement("root"));
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	// 禁止解析时加载外部实体和外部DTD；解析器不支持的特性忽略
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < features.length; ++i) {
			try {
				factory.setFeature(features[i], false);
			} catch (ParserConfigurationException e) {
				/* Not supported by this parser */
			}
		}
	}

	// ============= PARSERS ===============
	public static synchronized Element parseFile(String fileName) {
		// A null or empty name, a file that cannot be opened, and a parse failure all give null.
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		try {
			java.io.FileInputStream fis = null;
			fis = new java.io.FileInputStream(fileName);
			// parseStream catches its own exceptions, so close is still reached when the content
			// fails to parse.
			Element element = parseStream(fis);
			fis.close();
			return element;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives the document element of the parsed stream, or null after printing the error. The
	 * stream is not closed here, so closing it is up to the caller.
	 */
	public static synchronized Element parseStream(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(inputStream);
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	/**
	 * Same as parseStream, but takes an InputSource so that the caller can supply a character
	 * stream, an encoding or a system ID.
	 */
	public static synchronized Element parseSource(InputSource is) {
		if (is == null) {
			return null;
		}
		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(is);
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	// ============= CHILDREN ===============
	public static synchronized Element[] childElements(Element node) {
		// Only direct children that are elements, in document order. A node with no element
		// children gives an empty array, while a null node gives null.
		if (node == null) {
			return null;
		}
		Vector v = new Vector();
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				v.add((Element) child);
			}
			child = child.getNextSibling();
		}
		Element[] children = new Element[v.size()];
		v.toArray(children);
		return children;
	}

	public static synchronized Element[] childElementsNamed(Element n, String s) {
		// An empty name gives null, not an empty array. The match is on getNodeName, which for an
		// element includes any namespace prefix.
		if (n == null || s == null || s.length() == 0) {
			return null;
		}
		Vector v = new Vector();
		Node child = n.getFirstChild();
		while (child != null) {
			if (child instanceof Element && child.getNodeName().equals(s)) {
				v.add((Element) child);
			}
			child = child.getNextSibling();
		}
		Element[] children = new Element[v.size()];
		v.toArray(children);
		return children;
	}

	/**
	 * All direct child nodes, including text, comments and whitespace.
	 */
	public static synchronized Node[] childNodes(Node node) {
		if (node == null) {
			return null;
		}
		Vector v = new Vector();
		Node child = node.getFirstChild();
		while (child != null) {
			v.add(child);
			child = child.getNextSibling();
		}
		Node[] children = new Node[v.size()];
		v.toArray(children);
		return children;
	}

	/**
	 * Stops at the first direct child element whose name matches exactly. Deeper elements are not
	 * searched.
	 */
	public static synchronized Element firstChildNamed(Element n, String s) {
		if (n == null || s == null || s.length() == 0) {
			return null;
		}
		Element element = null;
		Node child = n.getFirstChild();
		while (child != null) {
			if (child instanceof Element && child.getNodeName().equals(s)) {
				element = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}
		return element;
	}

	public static synchronized Element firstChildElement(Element node) {
		if (node == null) {
			return null;
		}
		Element element = null;
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				element = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}
		return element;
	}

	/**
	 * Direct Text children only, and DOM CDATA sections count as Text. Whitespace between tags is
	 * included and nothing is trimmed.
	 */
	public static synchronized String[] textValues(Element node) {
		if (node == null) {
			return null;
		}
		Vector v = new Vector();
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Text) {
				v.add(child.getNodeValue());
			}
			child = child.getNextSibling();
		}
		String[] children = new String[v.size()];
		v.toArray(children);
		return children;
	}

	/**
	 * Gives the first direct text child that is not whitespace only, untrimmed. For example,
	 * <a>\n<b/> x</a> gives " x".
	 */
	public static synchronized String textValue(Element node) {
		if (node == null) {
			return null;
		}
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Text) {
				String value = child.getNodeValue();
				if (value != null && value.length() != 0
						&& value.trim().length() != 0) {
					return value;
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}

	// ============= QUERYING ===============
	public static synchronized Element findDescendantByName(Element parent,
			String name) {
		// Searches level by level from the parent down. All direct children are checked before any
		// is descended into, so a direct child matching name wins over a deeper match that comes
		// earlier in the document. The parent itself is never tested.
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}
		Element result = null;
		Element[] children = childElements(parent);
		for (int i = 0; i < children.length; ++i) {
			if (name.equals(children[i].getNodeName())) {
				return children[i];
			}
		}
		for (int i = 0; i < children.length; ++i) {
			result = findDescendantByName(children[i], name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public static synchronized Element findByAttribute(Element parent,
			String attrKey, String value) {
		// Searches every depth.
		return findByAttribute(parent, attrKey, value, true);
	}

	public static synchronized Element findByAttribute(Element parent,
			String attrKey, String value, boolean deep) {
		// An empty value is rejected, because DOM getAttribute returns "" for an absent attribute,
		// and "" would then match every element that lacks it.
		if (parent == null || attrKey == null || attrKey.length() == 0
				|| value == null || value.length() == 0) {
			return null;
		}
		Element result = null;
		Element[] children = childElements(parent);
		for (int i = 0; i < children.length; ++i) {
			if (value.equals(children[i].getAttribute(attrKey))) {
				return children[i];
			}
		}
		// Only the top call honours deep = false. The recursive call uses the three-argument form,
		// so below the first level the search always goes deep.
		if (deep) {
			for (int i = 0; i < children.length; ++i) {
				result = XmlUtil.findByAttribute(children[i], attrKey, value);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	// ------------------ Serialization -----------------------

	public static synchronized String serialize(Element e) {
		// Adds whitespace text nodes to the tree itself, so each call indents further. The string
		// is the element's XML markup.
		if (e == null) {
			return null;
		}
		toIndentedString(e, 0);
		try {
			StringWriter writer = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(new DOMSource(e), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException ex) {
			return null;
		}
	}

	public static synchronized String toIndentedString(Element e, int level) {
		if (e == null) {
			return null;
		}
		// level is the indent for this element's children, one deeper than the element itself.
		++level;
		// Whitespace goes in before child, so walking on by getNextSibling never revisits it. Any
		// child that is an Element is descended into; other nodes are only indented.
		Node child = e.getFirstChild();
		while (child != null) {
			insertIndent(e, child, level);
			if (child instanceof Element) {
				toIndentedString((Element) child, level);
			}
			child = child.getNextSibling();
		}
		--level;
		// Closing whitespace goes before the end tag, at the element's own level. For example, a
		// child at level 1 gets "\n\t\t" before each of its children and "\n\t" before its end
		// tag.
		appendIndent(e, level);
		return e.toString();
	}

	/**
	 * Inserts whitespace text nodes before referenceNode: a newline and then indentLevel tabs.
	 * Level 0 inserts a lone "\n", and level 2 inserts "\n\t" and "\t" as two separate nodes.
	 */
	private static synchronized void insertIndent(Element parent,
			Node referenceNode, int indentLevel) {
		Document doc = parent.getOwnerDocument();
		if (indentLevel == 0) {
			parent.insertBefore(doc.createTextNode("\n"), referenceNode);
		}
		for (int i = 0; i < indentLevel; ++i) {
			if (i == 0) {
				parent.insertBefore(doc.createTextNode("\n\t"), referenceNode);
			} else {
				parent.insertBefore(doc.createTextNode("\t"), referenceNode);
			}
		}
	}

	/**
	 * Like insertIndent, but appends the whitespace as the last children of parent.
	 */
	private static synchronized void appendIndent(Element parent,
			int indentLevel) {
		Document doc = parent.getOwnerDocument();
		if (indentLevel == 0) {
			parent.appendChild(doc.createTextNode("\n"));
		}
		for (int i = 0; i < indentLevel; ++i) {
			if (i == 0) {
				parent.appendChild(doc.createTextNode("\n\t"));
			} else {
				parent.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	// ================= Attributes ====================

	public static synchronized void setAttribute(Element e, String name,
			String value) {
		// Null or empty values are skipped silently, so this method cannot set an attribute to the
		// empty string.
		if (e == null || name == null || name.length() == 0 || value == null
				|| value.length() == 0) {
			return;
		}
		e.setAttribute(name, value);
	}

	public static synchronized String getAttribute(Element e, String name) {
		// Null only for a null element or an empty name. For a missing attribute it gives "", as
		// the DOM getAttribute does.
		return getAttributeOrDefault(e, name, null);
	}

	public static synchronized String getAttributeOrDefault(Element e,
			String name, String def) {
		// def is returned only for invalid arguments. A present element without the attribute
		// gives "", not def.
		if (e == null || name == null || name.length() == 0) {
			return def;
		}
		return e.getAttribute(name);
	}

	//------------------------------------------------

	/**
	 * 将元素存储到指定文件之中
	 * 
	 * @param filepath
	 *            带文件名的文件路径
	 * @throws TransformerException
	 */
	public void saveToFile(Element element, String filepath) throws TransformerException {
		// Writes only the subtree of the given element, through transform, and overwrites the
		// file.
		DOMSource xmlSource = new DOMSource(element);
		File f = new File(filepath);
		StreamResult result = new StreamResult(f);
		transform(xmlSource, result);
	}

	/**
	 * 将元素存为指定的file
	 * 
	 * @param file
	 *            文件名句柄
	 *            
	 * @throws TransformerException
	 */
	public void save(Element element, File file) throws TransformerException {
		DOMSource xmlSource = new DOMSource(element);
		StreamResult result = new StreamResult(file);
		transform(xmlSource, result);
	}
	
	/**
	 * 将元素写入指定的输出流
	 * 
	 * @param fos
	 *            输出流
	 * @throws TransformerException
	 */
	public void save(Element element, OutputStream fos)
			throws TransformerException {
		DOMSource xmlSource = new DOMSource(element);
		StreamResult result = new StreamResult(fos);
		transform(xmlSource, result);
	}

	/**
	 * 将元素写入指定的输出字符流
	 * 
	 * @param writer
	 *            输出字符流
	 * @throws TransformerException
	 */
	public void save(Element element, Writer writer) throws TransformerException {
		DOMSource xmlSource = new DOMSource(element);
		StreamResult result = new StreamResult(writer);
		transform(xmlSource, result);
	}


	/**
	 * 把DOM对象以GBK编码输出为XML
	 * 
	 * @param xmlSource
	 *            document的dom对象
	 * @param result
	 *            XML输出结果对象
	 * @throws TransformerException
	 */
	public void transform(DOMSource xmlSource, StreamResult result)
			throws TransformerException {
		
		Transformer xformer;
		// A new Transformer is made on every call. Apart from the encoding, the output uses its
		// defaults, so no indentation is added here.
		TransformerFactory factory = TransformerFactory.newInstance();
		xformer = factory.newTransformer();
		xformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		xformer.transform(xmlSource, result);
	}
}
