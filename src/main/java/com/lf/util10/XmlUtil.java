/*
 * Static helpers for W3C DOM trees, plus instance methods that write trees out. Parsing builds a
 * new DocumentBuilder on each call, after turning off external entity and DTD loading, and returns
 * the root Element or null. Navigation walks getFirstChild and getNextSibling over direct
 * children, and the find methods recurse through getChildElements. formatIndented changes the tree
 * itself by inserting whitespace text nodes before serializing it. The static methods are
 * synchronized on the class, so they run one at a time; the save and write methods are not, and
 * all of them go through transform, which sets the output encoding to GBK.
 */
package com.lf.util10;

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

public class XmlUtil {

	/**
	 * 创建空文档, 失败时返回null
	 * 
	 * @return
	 */
	static synchronized public Document newDocument() {

		// Builder failures are swallowed without a trace, so a null return is the only sign of
		// one.
		Document document = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			document = docBuilder.newDocument();
		} catch (Exception e) {
		}

		return document;
	}

	/**
	 * 获取新建空文档的根元素
	 * 
	 * @return
	 */
	static synchronized public Element newRootElement() {

		Element element = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document document = docBuilder.newDocument();
			// The new document's only child is an element named root, and that element is what is
			// returned.
			document.appendChild(document.createElement("root"));
			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	/**
	 * 从文件路径中读取xml文件
	 * 
	 * @param path
	 * @return
	 */
	static synchronized public Element parseFile(String path) {

		if (path == null || path.length() == 0) {
			return null;
		}

		try {
			InputStream in = null;
			in = new FileInputStream(path);

			// parseStream reports its own failures as null, so this path still reaches close; only
			// exceptions from opening or closing the file end in the catch.
			Element element = parseStream(in);

			in.close();
			return element;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从流中读取
	 * 
	 * @param stream
	 * @return
	 */
	static synchronized public Element parseStream(InputStream stream) {

		if (stream == null) {
			return null;
		}

		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The features must be set on the factory before newDocumentBuilder, because a builder
			// takes its settings from the factory when it is created.
			disableExternalEntities(factory);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// The factory keeps its default of not being namespace-aware, so the names compared
			// later by getNodeName are the names as written, prefixes included.
			Document document = docBuilder.parse(stream);

			element = document.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	/**
	 * 从源中读取 <br>
	 * 例如 InputSource inputSource = new InputSource(new StringReader(message));
	 * 
	 * @param inputSource
	 * @return
	 */
	static synchronized public Element parseSource(InputSource inputSource) {

		if (inputSource == null) {
			return null;
		}

		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			Document document = docBuilder.parse(inputSource);

			element = document.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return element;
	}

	/*
	 * 关闭外部实体和外部DTD的加载
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			// The three features share one try, so if one is unsupported, the ones after it are
			// not set and parsing goes on with whatever was applied.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// 解析器不支持这些特性时保持默认设置
		}
	}

	/**
	 * 获取子元素
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public Element[] getChildElements(Element element) {

		Element[] elements;

		if (element == null) {
			return null;
		}

		Vector vec = new Vector();

		Node node = null;

		node = element.getFirstChild();
		// Only direct children are visited, in document order; text, comments and other
		// non-element nodes are skipped. No child elements gives an empty array; a null element
		// gives null.
		while (node != null) {

			if (node instanceof Element) {
				vec.add(node);
			}

			node = node.getNextSibling();
		}

		elements = new Element[vec.size()];
		vec.toArray(elements);
		return elements;
	}

	/**
	 * 获取指定名称的子元素
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public Element[] getChildElementsByName(Element element, String name) {

		Element[] elements;

		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		Vector vec = new Vector();

		Node node = null;

		node = element.getFirstChild();
		while (node != null) {
			// Names are compared exactly, with case, against getNodeName.
			if (node instanceof Element && node.getNodeName().equals(name)) {
				vec.add(node);
			}
			node = node.getNextSibling();
		}

		elements = new Element[vec.size()];
		vec.toArray(elements);
		return elements;
	}

	/**
	 * 获取所有子结点
	 * 
	 * @param node
	 * @return
	 */
	static synchronized public Node[] getChildNodes(Node node) {

		if (node == null) {
			return null;
		}

		Vector vec = new Vector();

		// The parameter doubles as the cursor, and every child node type is kept.
		node = node.getFirstChild();
		while (node != null) {
			vec.add(node);
			node = node.getNextSibling();
		}

		Node[] nodes = new Node[vec.size()];
		vec.toArray(nodes);
		return nodes;
	}

	/**
	 * 通过名称的获取指定元素
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	static synchronized public Element getChildByName(Element element, String name) {

		Node node = null;
		Element result = null;

		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		node = element.getFirstChild();
		while (node != null) {
			// Stops at the first matching child; later children with the same name are ignored.
			if (node instanceof Element && node.getNodeName().equals(name)) {
				result = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return result;
	}

	/**
	 * 获取元素结点的第一个子元素
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public Element getFirstChildElement(Element element) {
		if (element == null) {
			return null;
		}
		Node node = null;
		Element result = null;
		node = element.getFirstChild();
		while (node != null) {
			if (node instanceof Element) {
				result = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return result;
	}

	/**
	 * 接受一个结点的值，如果该值的类型是Text，则将其数据提取出来
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public String[] getTextValues(Element element) {

		String[] arstr;
		String str;

		if (element == null) {
			return null;
		}

		Vector vec = new Vector();

		Node node = null;

		node = element.getFirstChild();
		while (node != null) {

			// CDATA sections are Text nodes too, so their data is included; each text node becomes
			// its own entry, whitespace kept.
			if (node instanceof Text) {
				str = node.getNodeValue();
				vec.add(str);
			}
			node = node.getNextSibling();
		}

		arstr = new String[vec.size()];
		vec.toArray(arstr);
		return arstr;
	}

	/**
	 * 获取第一个非空白的文本值
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public String getText(Element element) {
		if (element == null) {
			return null;
		}
		Node node = null;
		String nodeValue = null;
		node = element.getFirstChild();
		while (node != null) {
			if (node instanceof Text) {
				nodeValue = node.getNodeValue();
				// Whitespace-only nodes, such as those formatIndented inserts, are skipped; the
				// value found is returned untrimmed.
				if (nodeValue != null && nodeValue.length() != 0 && nodeValue.trim().length() != 0) {
					return nodeValue;
				}
			}
			node = node.getNextSibling();
		}
		return null;
	}

	/**
	 * 根据名称嵌套查找
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	static synchronized public Element findDescendant(Element element, String name) {

		Element[] elements = null;
		Element result = null;

		if (element == null || name == null || name.length() == 0) {
			return null;
		}

		// element itself is never compared. All direct children are checked before any subtree,
		// and then each child's subtree in turn. For children a and b, where b is named name and a
		// holds a deeper match, b is returned.
		elements = XmlUtil.getChildElements(element);
		for (int i = 0; i < elements.length; i++) {
			if (name.equals(elements[i].getNodeName())) {
				return elements[i];
			}
		}

		for (int i = 0; i < elements.length; i++) {
			result = findDescendant(elements[i], name);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	/**
	 * 根据属性查找
	 * 
	 * @param element
	 * @param attr
	 * @param value
	 * @return
	 */
	static synchronized public Element findByAttribute(Element element, String attr, String value) {
		return findByAttributeRecursive(element, attr, value, true);
	}

	/**
	 * 根据属性查找
	 * 
	 * @param element
	 * @param attr
	 * @param value
	 * @return
	 */
	static synchronized public Element findByAttributeRecursive(Element element, String attr, String value,
			boolean recursive) {

		Element[] elements = null;
		Element result = null;

		// getAttribute gives an empty string for a missing attribute, and value must be non-empty,
		// so elements without attr never match.
		if (element == null || attr == null || attr.length() == 0 || value == null || value.length() == 0) {
			return null;
		}

		elements = XmlUtil.getChildElements(element);
		for (int i = 0; i < elements.length; i++) {
			if (value.equals(elements[i].getAttribute(attr))) {
				return elements[i];
			}
		}

		if (recursive) {
			for (int i = 0; i < elements.length; i++) {
				// findByAttribute always recurses, so the whole subtree is searched once
				// recursive is true.
				result = findByAttribute(elements[i], attr, value);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * 为元素插入缩进文本结点, 返回元素的字符串表示
	 * 
	 * @param element
	 * @return
	 */
	static synchronized public String toIndentedString(Element element) {
		int indent = 0;
		// Starting at 0 puts the direct children of element one tab deep.
		return formatIndented(element, indent);
	}

	/**
	 * 格式化
	 * 
	 * @param element
	 * @param indent
	 * @return
	 */
	static synchronized public String formatIndented(Element element, int indent) {

		Node node = null;

		// indent now holds the depth of this element's children; it is lowered again before the
		// closing whitespace is appended.
		indent += 1;

		node = element.getFirstChild();
		while (node != null) {

			// The text goes before the current child, so the next getNextSibling step does not
			// visit it. Whitespace already in the tree counts as a child and gets its own indent,
			// so formatting the same tree twice adds more whitespace.
			insertIndent(element, node, indent);

			// Only Element children are formatted recursively.
			if (node instanceof Element) {
				formatIndented((Element) node, indent);
			}

			node = node.getNextSibling();
		}

		indent += -1;

		// Example for <a><b/></a> from toIndentedString: newline and tab go before b. b has no
		// children and sits at depth 1, so it gets a trailing newline and tab inside it. a then
		// ends with a newline, giving <a>, newline, tab, <b>, newline, tab, </b>, newline, </a>.
		appendIndent(element, indent);

		// Every recursive call also serializes its own subtree; only the outermost string reaches
		// toIndentedString.
		return serializeElement(element);
	}

	/*
	 * 将元素序列化为字符串, 失败时返回null
	 */
	private static String serializeElement(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// With the declaration omitted, the string starts at the element's start tag; any
			// transform failure returns null.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			return null;
		}
	}

	/*
	 * 向元素插入缩进
	 */
	static synchronized private void insertIndent(Element parent, Node child, int indent) {

		Document document = parent.getOwnerDocument();

		// indent 0 inserts a bare newline. Otherwise the first text node is a newline plus a tab,
		// and each further level adds a tab node, so indent 2 inserts newline-tab and then tab.
		if (indent == 0) {
			parent.insertBefore(document.createTextNode("\n"), child);
		}

		for (int i = 0; i < indent; i++) {

			if (i == 0) {
				parent.insertBefore(document.createTextNode("\n" + "\t"), child);
			} else {
				parent.insertBefore(document.createTextNode("\t"), child);
			}
		}
	}

	/*
	 * 向子元素之后插入缩进
	 */
	static synchronized private void appendIndent(Element node, int indent) {

		Document document = node.getOwnerDocument();

		// Same rule as insertIndent, but the text is appended as the element's last children,
		// which sets the indent of its closing tag.
		if (indent == 0) {
			node.appendChild(document.createTextNode("\n"));
		}

		for (int i = 0; i < indent; i++) {

			if (i == 0) {
				node.appendChild(document.createTextNode("\n" + "\t"));
			} else {
				node.appendChild(document.createTextNode("\t"));
			}
		}

	}

	/**
	 * 设置属性
	 * 
	 * @param element
	 * @param name
	 * @param value
	 */
	static synchronized public void setAttr(Element element, String name, String value) {
		// A null or empty value is silently ignored, so this method cannot set an attribute to an
		// empty string.
		if (element == null || name == null || name.length() == 0 || value == null || value.length() == 0) {
			return;
		}
		element.setAttribute(name, value);
	}

	/**
	 * 获取属性
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	static synchronized public String getAttr(Element element, String name) {
		// Returns null only when element or name is null or empty.
		return getAttrOrDefault(element, name, null);
	}

	/**
	 * 获取属性
	 * 
	 * @param element
	 * @param name
	 * @return
	 */
	static synchronized public String getAttrOrDefault(Element element, String name, String defaultValue) {
		// defaultValue is used only for invalid arguments; a missing attribute still yields the
		// empty string from getAttribute.
		if (element == null || name == null || name.length() == 0) {
			return defaultValue;
		}
		return element.getAttribute(name);
	}
	
	

	/**
	 * 保存xml文件
	 * 
	 * @param element
	 * @param filePath
	 * @throws TransformerException
	 */
	public void saveToPath(Element element, String filePath) throws TransformerException {
		// Writes to the file at filePath through transform, adding no indentation; a
		// TransformerException goes to the caller.
		DOMSource doc = new DOMSource(element);
		File file = new File(filePath);
		StreamResult result = new StreamResult(file);
		transform(doc, result);
	}

	/**
	 * 保存xml文件
	 * 
	 * @param element
	 * @param file
	 * @throws TransformerException
	 */
	public void saveToFile(Element element, File file) throws TransformerException {
		DOMSource doc = new DOMSource(element);
		StreamResult result = new StreamResult(file);
		transform(doc, result);
	}

	/**
	 * 输出流数据
	 * 
	 * @param element
	 * @param stream
	 * @throws TransformerException
	 */
	public void writeTo(Element element, OutputStream stream) throws TransformerException {
		DOMSource doc = new DOMSource(element);
		StreamResult result = new StreamResult(stream);
		transform(doc, result);
	}

	/**
	 * 字符写入器
	 * 
	 * @param element
	 * @param writer
	 * @throws TransformerException
	 */
	public void writeTo(Element element, Writer writer) throws TransformerException {
		DOMSource doc = new DOMSource(element);
		StreamResult result = new StreamResult(writer);
		transform(doc, result);
	}

	/**
	 * 转换
	 * 
	 * @param doc
	 * @param result
	 * @throws TransformerException
	 */
	public void transform(DOMSource doc, StreamResult result) throws TransformerException {
		// A new Transformer is made on each call. GBK is both the declared encoding and, for file
		// and stream targets, the byte encoding. Unlike serializeElement, this keeps the XML
		// declaration.
		TransformerFactory tranFactory = TransformerFactory.newInstance();
		Transformer aTransformer = tranFactory.newTransformer();
		aTransformer.setOutputProperty(OutputKeys.ENCODING, "GBK");// 设置编码
		aTransformer.transform(doc, result);
	}
}
