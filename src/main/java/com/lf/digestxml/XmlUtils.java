/*
 * Wraps the JAXP DOM API in static helpers. They build empty documents, parse files, streams and
 * input sources into their root element, walk and search direct children, and turn elements back
 * into text. Parsing goes through newParserFactory, which tries to turn off external entities
 * before each parse. toFormattedString indents by inserting whitespace text nodes into the live
 * tree and then serializes it. The instance methods send an element through transform to a path,
 * file, stream or writer with GBK output encoding. The public static methods are synchronized on
 * the class, so only one of them runs at a time, and most lookup and parse helpers return null for
 * null or empty arguments instead of throwing.
 */
package com.lf.digestxml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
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
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlUtils {

	/**
	 * Returns null if no builder can be made; the failure is swallowed without a trace.
	 */
	public static synchronized Document newDocument() {
		Document document = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			document = documentBuilder.newDocument();
		} catch (Exception e) {

		}

		return document;
	}

	/**
	 * Builds a fresh document holding a single element named root and returns that element.
	 * Callers reach its document through getOwnerDocument to create children.
	 */
	public static synchronized Element createRootElement() {
		Element element = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			document.appendChild(document.createElement("root"));

			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * 创建不解析外部实体的解析工厂
	 */
	private static DocumentBuilderFactory newParserFactory() {
		// If the parser rejects a feature, setFeature throws and the factory is returned as far as
		// it was configured; a failure on the first call also skips the second.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性
		}
		return documentBuilderFactory;
	}

	/**
	 * 解析XML文件
	 */
	public static synchronized Element parseXmlFile(String filePath) {
		// A null or empty path gives null. Bad XML also comes back as null from parseXml, so
		// callers cannot tell a missing file from a parse error.
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			Element element = parseXml(fis);
			fis.close();
			return element;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 解析XML流
	 */
	public static synchronized Element parseXml(InputStream inputStream) {
		// The stream is not closed here; the caller keeps ownership. The whole document stays
		// reachable from the returned element through getOwnerDocument.
		if (inputStream == null) {
			return null;
		}

		Element element = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = newParserFactory();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.parse(inputStream);

			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * 解析XML源
	 */
	public static synchronized Element parseXmlSource(InputSource source) {
		// Same as parseXml but takes an InputSource, which can carry a reader, an encoding or a
		// system id.
		if (source == null) {
			return null;
		}

		Element element = null;

		try {
			DocumentBuilderFactory documentBuilderFactory = newParserFactory();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.parse(source);

			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * 获取子元素
	 */
	public static synchronized Element[] getChildElements(Element element) {
		// Returns direct children only, in document order, skipping text, comment and other
		// non-element nodes. A childless element gives an empty array; only a null element gives
		// null.
		if (element == null) {
			return null;
		}

		Vector v = new Vector();

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element) {
				v.add((Element) node);
			}
			node = node.getNextSibling();

		}

		Element[] elements = new Element[v.size()];

		v.toArray(elements);

		return elements;
	}

	/**
	 * 根据名字获取子元素集合
	 * 
	 * @param name
	 *            元素名字
	 * @return 相同名字子元素集合
	 */
	public static synchronized Element[] getChildElementsByName(
			Element element, String name) {
		// Matches getNodeName exactly, so a prefixed element such as x:item matches only the name
		// x:item, not item.
		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		Vector v = new Vector();

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element) {
				if (node.getNodeName().equals(name)) {
					v.add((Element) node);
				}
			}
			node = node.getNextSibling();
		}

		Element[] elements = new Element[v.size()];

		v.toArray(elements);

		return elements;
	}

	/**
	 * 获取所有子节点
	 */
	public static synchronized Node[] getChildNodes(Node node) {
		// Includes every node type, among them whitespace text and comments.
		if (node == null) {
			return null;
		}

		Vector v = new Vector();

		Node mNode = node.getFirstChild();

		while (mNode != null) {
			v.add(mNode);
			mNode = mNode.getNextSibling();
		}

		Node nodes[] = new Node[v.size()];
		v.toArray(nodes);
		return nodes;
	}

	/**
	 * 根据名字获取第一个子元素
	 */
	public static synchronized Element getFirstChildByName(Element element,
			String name) {
		// Stops at the first direct child with that node name and returns null if there is none.
		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		Element mElement = null;

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element) {
				if (node.getNodeName().equals(name)) {
					mElement = (Element) node;
					break;
				}
			}
			node = node.getNextSibling();
		}

		return mElement;
	}

	/**
	 * 获取第一个子元素
	 */
	public static synchronized Element getFirstChildElement(Element element) {
		if (element == null) {
			return null;
		}

		Element mElement = null;

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element) {
				mElement = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}

		return mElement;
	}

	/**
	 * Collects every direct Text child, whitespace-only ones included. CDATA sections count too
	 * since they are Text nodes, but text inside nested elements is not collected.
	 */
	public static synchronized String[] getTextValues(Element element) {
		if (element == null) {
			return null;
		}

		Vector v = new Vector();

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Text) {
				String value = node.getNodeValue();

				v.add(value);
			}

			node = node.getNextSibling();
		}

		String[] values = new String[v.size()];

		v.toArray(values);

		return values;
	}
		

	/**
	 * 获取元素文本
	 */
	public static synchronized String getText(Element element) {
		// Returns the first direct Text child that is not whitespace-only, untrimmed, or null if
		// there is none. For <a>\n  <b/>hi</a> the whitespace node is skipped and "hi" is
		// returned.
		if (element == null) {
			return null;
		}

		String text = null;

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Text) {
				String value = node.getNodeValue();

				if (value != null && value.length() != 0
						&& value.trim().length() != 0) {
					text = value;
					break;
				}
			}

			node = node.getNextSibling();
		}

		return text;
	}

	/**
	 * 查询元素
	 * 
	 * @param name
	 *            元素名字
	 * @return 元素
	 */
	public static synchronized Element findElement(Element element, String name) {
		// The element itself is never tested. All direct children are checked before any descent,
		// and then each child's subtree is searched in order, so a deep match under an earlier
		// child wins over one under a later child.
		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		Element findElement = null;

		Element[] elements = getChildElements(element);

		for (int i = 0; findElement == null && i < elements.length; i++) {
			if (name.equals(elements[i].getNodeName())) {
				findElement = elements[i];
			}
		}

		for (int i = 0; findElement == null && i < elements.length; i++) {
			findElement = findElement(elements[i], name);
		}

		return findElement;
	}

	/**
	 * 根据一个属性查询元素
	 * 
	 * @param name
	 *            属性名字
	 * @param value
	 *            属性值
	 * @return 元素
	 */
	public static synchronized Element findElementByAttribute(Element element,
			String name, String value) {
		// Always searches the whole subtree.
		return findElementByAttributeDeep(element, name, value, true);
	}

	/**
	 * 根据一个属性查询元素
	 * 
	 * @param name
	 *            属性名字
	 * @param value
	 *            属性值
	 * @param deep
	 *            是否一直向下查询
	 * @return 元素
	 */
	public static synchronized Element findElementByAttributeDeep(
			Element element, String name, String value, boolean deep) {
		// An empty value is rejected up front. Since getAttribute returns an empty string for an
		// absent attribute, elements lacking the attribute can never match.
		if (element == null || name == null || name.length() == 0
				|| value == null || value.length() == 0) {
			return null;
		}

		Element findElement = null;

		Element[] elements = getChildElements(element);

		for (int i = 0; findElement == null && i < elements.length; i++) {
			if (value.equals(elements[i].getAttribute(name))) {
				findElement = elements[i];
			}
		}

		if (deep) {
			for (int i = 0; findElement == null && i < elements.length; i++) {
				// Recursion goes through findElementByAttribute, which is always deep; this branch
				// runs only when deep is true.
				findElement = findElementByAttribute(elements[i], name, value);
			}
		}

		return findElement;
	}

	/**
	 * Formats in place starting at level 0, so the element passed in gains whitespace nodes.
	 */
	public static synchronized String toXmlString(Element element) {
		return toFormattedString(element, 0);
	}

	/**
	 * 格式化字符串
	 * */
	public static synchronized String toFormattedString(Element element,
			int level) {
		// Modifies the tree in place by inserting whitespace text nodes, so calling it twice
		// indents twice. Only Element children are formatted recursively; other nodes are left as is.
		level++;

		// Example: called with level 0 on root, level becomes 1, so each child of root gets "\n\t"
		// before it and recursion runs at level 1. A grandchild then gets "\n\t" plus "\t". After
		// each loop the element gets closing whitespace one level shallower, and root gets "\n".
		Node node = element.getFirstChild();

		while (node != null) {

			indentBefore(element, node, level);

			if (node instanceof Element) {
				toFormattedString(((Element) node), level);
			}

			// Nodes inserted by indentBefore sit before node, so getNextSibling moves past them.
			node = node.getNextSibling();
		}

		level--;

		// This also runs for an element with no children, so empty elements receive a whitespace
		// text node as content.
		indentAppend(element, level);

		// Each recursive level also serializes its subtree, but only the outermost string reaches
		// the caller.
		return serialize(element);
	}

	private static String serialize(Element element) {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// The XML declaration is omitted. On a transform error the trace is printed and
			// whatever reached the writer, possibly nothing, is returned.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(element), new StreamResult(writer));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * 在该元素的子元素之前插入空白字符
	 */
	private synchronized static void indentBefore(Element element, Node node,
			int level) {
		// Inserts level tabs before node, the first preceded by a newline; level 0 inserts only a
		// newline. Example: level 2 inserts "\n\t" then "\t".
		Document document = element.getOwnerDocument();

		if (level == 0) {
			element.insertBefore(document.createTextNode("\n"), node);
		}

		for (int w = 0; w < level; w++) {
			if (w == 0) {
				element.insertBefore(document.createTextNode("\n\t"), node);
			} else {
				element.insertBefore(document.createTextNode("\t"), node);
			}
		}
	}

	/**
	 * 在该元素的子元素之后追加空白字符
	 */
	private synchronized static void indentAppend(Element element, int level) {
		// Follows the same pattern as indentBefore but appends after the last child, which places
		// the closing tag one level shallower than the children.
		Document document = element.getOwnerDocument();

		if (level == 0) {
			element.appendChild(document.createTextNode("\n"));
		}

		for (int w = 0; w < level; w++) {
			if (w == 0) {
				element.appendChild(document.createTextNode("\n\t"));
			} else {
				element.appendChild(document.createTextNode("\t"));
			}
		}
	}

	public synchronized static void setAttributeIfValid(Element element,
			String name, String value) {
		// An empty value counts as invalid, so this cannot set an attribute to the empty string,
		// and it never removes one.
		if (element == null || name == null || name.length() == 0
				|| value == null || value.length() == 0) {
			return;
		}

		element.setAttribute(name, value);
	}

	public synchronized static String getAttribute(Element element,
			String name) {
		// Returns null for invalid arguments; a missing attribute still gives the empty string
		// from the DOM.
		return getAttributeOrDefault(element, name, null);
	}

	/**
	 * 获取属性，参数无效时返回默认值
	 */
	public synchronized static String getAttributeOrDefault(Element element,
			String name, String defaultValue) {
		// defaultValue covers only bad arguments; an absent attribute returns the empty string,
		// not defaultValue.
		if (element == null || name == null || name.length() == 0) {
			return defaultValue;
		}

		return element.getAttribute(name);
	}

	/**
	 * Unlike the static helpers, this and the write methods below are instance methods. The path
	 * is wrapped in a File and written through transform, which throws TransformerException
	 * instead of printing it.
	 */
	public void saveToPath(Element element, String path)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		File file = new File(path);

		StreamResult result = new StreamResult(file);

		transform(domSource, result);

	}

	public void writeToFile(Element element, File file)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		StreamResult result = new StreamResult(file);

		transform(domSource, result);

	}

	/**
	 * The stream is not closed here.
	 */
	public void writeToStream(Element element, OutputStream outputStream)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		StreamResult result = new StreamResult(outputStream);

		transform(domSource, result);
	}

	/**
	 * With a Writer the characters go straight to it, so the GBK setting in transform affects the
	 * declaration rather than the bytes.
	 */
	public void writeToWriter(Element element, Writer writer)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		StreamResult result = new StreamResult(writer);

		transform(domSource, result);
	}

	/**
	 * Creates a new transformer on each call. Unlike serialize, it keeps the XML declaration,
	 * which names GBK, and file and stream targets are encoded in GBK.
	 */
	public void transform(DOMSource domSource, StreamResult result)
			throws TransformerException {
		TransformerFactory transFactory = TransformerFactory.newInstance();

		Transformer transformer = transFactory.newTransformer();

		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");

		transformer.transform(domSource, result);
	}
}
