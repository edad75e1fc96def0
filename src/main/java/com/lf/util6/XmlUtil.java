/*
 * Builds, parses, searches, indents and serializes DOM trees. Parsing goes through newSafeFactory,
 * which turns off external general and parameter entities, and returns the document element, or
 * null after printing any error. The lookup helpers walk direct children through getFirstChild and
 * getNextSibling, and findDescendant and findByAttribute recurse through them. formatIndented
 * edits the tree by inserting whitespace text nodes and then serializes it. The instance write
 * methods all end in transform, which outputs GBK, and every static method is synchronized on the
 * class, so those calls run one at a time.
 */
package com.lf.util6;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlUtil {
	
	/**
	 * Returns null, with no trace, when no builder can be made.
	 */
	public synchronized static Document newDocument() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {}
		return doc;
	}
	
	/**
	 * The element named root becomes the document element, and its Document is reachable through
	 * getOwnerDocument; null on failure.
	 */
	public synchronized static Element newRootElement() {
		Document doc = null;
		Element ele = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			ele = doc.createElement("root");
			doc.appendChild(ele);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ele;
	}

	/**
	 * Gives null for a null or empty path and for any exception, including a missing file; a parse
	 * error also yields null, via parseStream.
	 */
	public synchronized static Element parseFile(String path) {
		if (path == null || path.length() == 0) return null;
		try {
			java.io.FileInputStream in = new java.io.FileInputStream(path);
			Element e = parseStream(in);
			in.close();
			return e;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * The caller owns is and must close it; errors are printed and give null.
	 */
	public synchronized static Element parseStream(java.io.InputStream is) {
		if (is == null) return null;
		Document doc = null;
		Element ele = null;
		try {
			doc = newSafeFactory().newDocumentBuilder().parse(is);
			ele = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ele;
	}
	
	public synchronized static Element parseSource(org.xml.sax.InputSource is) {
		if (is == null) return null;
		Document doc = null;
		Element ele = null;
		try {
			doc = newSafeFactory().newDocumentBuilder().parse(is);
			ele = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ele;
	}
	
	/**
	 * Direct element children in document order, skipping text, comments and other nodes; an empty
	 * array when there are none, null only for a null element.
	 */
	public synchronized static Element[] childElements(Element itself) {
		if (itself == null) return null;
		Vector<Element> vector = new Vector();
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			if (node instanceof Element) vector.add((Element) node);
			node = node.getNextSibling();
		}
		Element[] r = new Element[vector.size()];
		vector.toArray(r);
		return r;
	}
	
	public synchronized static Element[] childElementsByName(Element itself, String name) {
		if (itself == null || name == null || name.length() == 0) return null;
		Vector<Element> vector = new Vector();
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			// getNodeName is the qualified name, so a prefixed child such as x:item does not match
			// item.
			if (node instanceof Element && node.getNodeName().equals(name)) vector.add((Element) node);
			node = node.getNextSibling();
		}
		Element[] r = new Element[vector.size()];
		vector.toArray(r);
		return r;
	}
	
	/**
	 * Includes whitespace text and comments, unlike childElements.
	 */
	public synchronized static Node[] childNodes(Node itself) {
		if (itself == null) return null;
		Vector<Node> vector = new Vector();
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			vector.add(node);
			node = node.getNextSibling();
		}
		Node[] r = new Node[vector.size()];
		vector.toArray(r);
		return r;
	}
	
	public synchronized static Element firstChildByName(Element itself, String name) {
		if (itself == null || name == null || name.length() == 0) return null;
		Element r = null;
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			if (node instanceof Element && node.getNodeName().equals(name)) {
				r = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return r;
	}
	
	public synchronized static Element firstChildElement(Element itself) {
		if (itself == null) return null;
		Element r = null;
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			if (node instanceof Element) {
				r = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return r;
	}
	
	/**
	 * Values of each direct Text child, CDATA sections included since they are Text nodes;
	 * whitespace-only values are kept.
	 */
	public synchronized static String[] textNodes(Element itself) {
		if (itself == null) return null;
		Vector<String> vector = new Vector();
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			if (node instanceof org.w3c.dom.Text) {
				vector.add(node.getNodeValue());
			}
			node = node.getNextSibling();
		}
		String[] r = new String[vector.size()];
		vector.toArray(r);
		return r;
	}
	
	public synchronized static String firstText(Element itself) {
		if (itself == null) return null;
		String r = null;
		Node node = itself.getFirstChild();
		for (;;) {
			if (node == null) break;
			if (node instanceof org.w3c.dom.Text) {
				String s = node.getNodeValue();
				// Skips null, empty and whitespace-only text, and returns the chosen value
				// untrimmed; e.g. a value of a newline and spaces is skipped, while " a " is
				// returned as is.
				if (s != null && s.length() != 0 && s.trim().length() != 0) {
					r = s;
					break;
				}
			}
			node = node.getNextSibling();
		}
		return r;
	}
	
	/**
	 * Checks all direct children before descending, then searches each child's whole subtree in
	 * turn, so a great-grandchild under the first child is found before a grandchild under the
	 * second.
	 */
	public synchronized static Element findDescendant(Element itself, String name) {
		if (itself == null || name == null || name.length() == 0) return null;
		Element ret = null;
		Element[] childs = childElements(itself);
		for (int i = 0; i < childs.length; ++i) {
			if (name.equals(childs[i].getNodeName())) return childs[i];
		}
		for (int i = 0; i < childs.length; ++i) {
			ret = findDescendant(childs[i], name);
			if (ret != null) return ret;
		}
		return null;
	}
	
	public synchronized static Element findByAttribute(Element itself, String attributeName, String attributeValue) {
		return findByAttribute(itself, attributeName, attributeValue, true);
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, and an empty
	 * attributeValue is rejected up front, so elements without the attribute never match; the
	 * search order is the same as in findDescendant.
	 */
	public synchronized static Element findByAttribute(Element itself, String attributeName, String attributeValue, boolean recursive) {
		if (itself == null || 
			attributeName == null || attributeName.length() == 0 ||
			attributeValue == null || attributeValue.length() == 0
			) return null;
		Element ret = null;
		Element[] childs = childElements(itself);
		for (int i = 0; i < childs.length; ++i) {
			if (attributeValue.equals(childs[i].getAttribute(attributeName))) return childs[i];
		}
		if (recursive) {
			for (int i = 0; i < childs.length; ++i) {
				ret = findByAttribute(childs[i], attributeName, attributeValue);
				if (ret != null) return ret;
			}
		}
		return null;
	}
	
	/**
	 * Changes the tree itself; the inserted whitespace stays after the string is returned.
	 */
	public synchronized static String format(Element itself) {
		return formatIndented(itself, 0);
	}

	/**
	 * Inserts an indent of indentLevel + 1 before each child, indents children recursively one
	 * level deeper, appends a closing indent at the element's own level, then serializes without
	 * an XML declaration. Whitespace nodes already present are indented too, so formatting the
	 * same tree twice adds more whitespace.
	 */
	public synchronized static String formatIndented(Element itself, int indentLevel) {
		Node n;
		++indentLevel;
		n = itself.getFirstChild();
		for (;;) {
			if (n == null) break;
			insertIndent(itself, n, indentLevel);
			if (n instanceof Element) formatIndented((Element) n, indentLevel);
			n = n.getNextSibling();
		}
		--indentLevel;
		appendIndent(itself, indentLevel);
		try {
			java.io.StringWriter sw = new java.io.StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(itself), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Level n inserts a newline-and-tab text node followed by n - 1 single-tab nodes, so the child
	 * starts a new line after n tabs; level 0 inserts only a newline.
	 */
	private synchronized static void insertIndent(Element root, Node itself, int indentLevel) {
		Document doc;
		doc = root.getOwnerDocument();
		if (indentLevel == 0) root.insertBefore(doc.createTextNode("\n"), itself);
		for (int i = 0; i < indentLevel; ++i) {
			if (i == 0) {
				root.insertBefore(doc.createTextNode("\n\t"), itself);
			} else {
				root.insertBefore(doc.createTextNode("\t"), itself);
			}
		}
	}
	
	/**
	 * Builds the same indent as insertIndent but appends it after the last child, so the closing
	 * tag starts its own line.
	 */
	private synchronized static void appendIndent(Element root, int indentLevel) {
		Document doc;
		doc = root.getOwnerDocument();
		if (indentLevel == 0) root.appendChild(doc.createTextNode("\n"));
		for (int i = 0; i < indentLevel; ++i) {
			if (i == 0) {
				root.appendChild(doc.createTextNode("\n\t"));
			} else {
				root.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	/**
	 * A null or empty value is ignored, so this can neither set an empty attribute nor clear an
	 * existing one.
	 */
	public synchronized static void setAttribute(Element itself, String name, String value) {
		if (itself == null || name == null || name.length() == 0 ) return;
		if (value == null || value.length() == 0) return;
		itself.setAttribute(name, value);
	}

	public synchronized static String getAttribute(Element itself, String name) {
		return getAttributeOrDefault(itself, name, null);
	}
	
	/**
	 * defaultValue is returned only for a null element or a null or empty name; a missing
	 * attribute yields the empty string from DOM getAttribute.
	 */
	public synchronized static String getAttributeOrDefault(Element itself, String name, String defaultValue) {
		if (itself == null || name == null || name.length() == 0) return defaultValue;
		return itself.getAttribute(name);
	}
	
	/**
	 * The write methods differ only in their StreamResult target and all serialize through
	 * transform.
	 */
	public void writeToPath(Element node, String filename) throws TransformerException {
		DOMSource source = new DOMSource(node);
		File writeFile = new File(filename);
		StreamResult result = new StreamResult(writeFile);
		transform(source, result);
	}

	public void writeToFile(Element node, java.io.File file) throws TransformerException {
		DOMSource source = new DOMSource(node);
		StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	public void writeToStream(Element node, java.io.OutputStream stream) throws TransformerException {
		DOMSource source = new DOMSource(node);
		StreamResult result = new StreamResult(stream);
		transform(source, result);
	}

	public void writeToWriter(Element node, java.io.Writer writer) throws TransformerException {
		DOMSource source = new DOMSource(node);
		StreamResult result = new StreamResult(writer);
		transform(source, result);
	}

	/**
	 * Makes a new Transformer per call; GBK is named in the kept XML declaration and encodes byte
	 * output, while a Writer target changes only the declaration.
	 */
	public void transform(DOMSource source, StreamResult result) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(source, result);
	}

	/**
	 * 构造一个新的空白xml对象
	 * 
	 * @return 一个空白xml对象，出现异常时返回null
	 */
	public static synchronized Document newDocument15() {
		// Failures are swallowed without a trace; callers only see null.
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.newDocument();
		} catch (Exception e) {
		}
		return document;
	}

	/**
	 * 创建关闭外部实体解析的工厂，解析器不支持的特性保持默认
	 */
	private static DocumentBuilderFactory newSafeFactory() {
		// Only these two features are changed; namespace awareness and all other settings stay at
		// the factory defaults.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Each feature has its own try, so an unsupported first feature does not stop the
			// second from being set.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		return factory;
	}

	/**
	 * 获取一个节点的属性值
	 * 
	 * @param element
	 *            指定的节点
	 * @param attribute
	 *            属性名称
	 * @return 返回一个属性名对应的属性值，如果参数为空则返回null
	 */
	public static synchronized String getAttribute13(final Element element, final String attribute) {
		// Same as getAttribute: null only for bad arguments, and an empty string when the
		// attribute is absent.
		return getAttributeOrDefault(element, attribute, null);
	}
}
