package com.lf.util6;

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

/**
 * Every static method is synchronized on XmlUtil.class, so all callers share one lock. The write
 * methods are instance methods and are not synchronized.
 */
public class XmlUtil {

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
	 * 返回新建空白文档的根节点
	 * 
	 * @return 空白文档的根节点，或者出现异常时返回null
	 */
	public static synchronized Element newRootElement() {
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			document.appendChild(document.createElement("root"));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 从本地xml文件构造xml根节点
	 * 
	 * @param file
	 *            文件具体路径名
	 * @return 一个xml根节点，如果出现异常，则返回null
	 */
	public static synchronized Element parseFile(final String file) {
		// A null or empty path returns null without touching the file system.
		if (file == null || file.length() == 0) {
			return null;
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// parseStream reports parse errors by returning null rather than throwing, so close is
			// reached for malformed files too.
			Element element = parseStream(inputStream);
			inputStream.close();
			return element;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从输入流构造xml根节点
	 * 
	 * @param inputStream
	 *            一个输入流
	 * @return 一个xml根节点，如果出现异常，则返回null
	 */
	public static synchronized Element parseStream(final InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		Element root = null;
		try {
			// Parsing goes through newSafeFactory, so external entities are switched off wherever
			// the parser supports it.
			DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 从一个输入数据源构造xml根节点
	 * 
	 * @param inputSource
	 *            一个输入数据源
	 * @return 一个xml根节点，如果出现异常，则返回null
	 */
	public static synchronized Element parseSource(final InputSource inputSource) {
		if (inputSource == null) {
			return null;
		}
		Element root = null;
		try {
			DocumentBuilderFactory factory = newSafeFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputSource);
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 创建关闭外部实体解析的工厂，解析器不支持的特性保持默认
	 */
	private static DocumentBuilderFactory newSafeFactory() {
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
	 * 获取一个节点下所有的子节点
	 * 
	 * @param element
	 *            指定的节点
	 * @return 给定节点下的所有子节点数组
	 */
	public static synchronized Element[] childElements(final Element element) {
		if (element == null) {
			return null;
		}
		Vector vector = new Vector();
		// Direct children only; text, comments and deeper elements are skipped.
		Node child = element.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				vector.add((Element) child);
			}
			child = child.getNextSibling();
		}
		// An element with no element children gives an empty array; null only for a null argument.
		Element[] children = new Element[vector.size()];
		vector.toArray(children);
		return children;
	}

	/**
	 * 获取一个节点下所有的指定名称的子节点
	 * 
	 * @param element
	 *            指定的节点
	 * @param name
	 *            指定的子节点名称
	 * @return 给定节点下的所有指定子节点数组
	 */
	public static synchronized Element[] childElementsByName(final Element element, final String name) {
		if (element == null || name == null || name.length() == 0) {
			return null;
		}
		Vector vector = new Vector();
		Node child = element.getFirstChild();
		while (child != null) {
			// getNodeName is the qualified name, so "ns:item" does not match "item".
			if (child instanceof Element && child.getNodeName().equals(name)) {
				vector.add((Element) child);
			}
			child = child.getNextSibling();
		}
		Element[] children = new Element[vector.size()];
		vector.toArray(children);
		return children;
	}

	/**
	 * 获取一个给定节点的所有子节点
	 * 
	 * @param parent
	 *            指定的父节点
	 * @return 给定节点下的所有子节点
	 */
	public static synchronized Node[] childNodes(final Node parent) {
		if (parent == null) {
			return null;
		}
		Vector vector = new Vector();
		Node child = parent.getFirstChild();
		while (child != null) {
			vector.add(child);
			child = child.getNextSibling();
		}
		Node[] children = new Node[vector.size()];
		vector.toArray(children);
		return children;
	}

	/**
	 * 返回一个节点下符合命名条件的第一个子节点
	 * 
	 * @param element
	 *            指定的节点
	 * @param name
	 *            指定的子节点名
	 * @return 子节点，如果子节点不存在则返回null
	 */
	public static synchronized Element firstChildByName(final Element element, final String name) {
		if (element == null || name == null || name.length() == 0) {
			return null;
		}
		Element result = null;
		Node child = element.getFirstChild();
		while (child != null) {
			if (child instanceof Element && child.getNodeName().equals(name)) {
				result = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}
		return result;
	}

	/**
	 * 返回一个节点的第一个子节点
	 * 
	 * @param element
	 *            指定的节点
	 * @return 子节点，如果子节点不存在则返回null
	 */
	public static synchronized Element firstChildElement(final Element element) {
		if (element == null) {
			return null;
		}
		Element result = null;
		Node child = element.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				result = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}
		return result;
	}

	/**
	 * 返回一个节点的所有文本字符串
	 * 
	 * @param parent
	 *            给定的一个节点
	 * @return 包含所有文本值的字符串数组，或者为null
	 */
	public static synchronized String[] textNodes(final Element parent) {
		if (parent == null) {
			return null;
		}
		Vector vector = new Vector();
		Node child = parent.getFirstChild();
		while (child != null) {
			// CDATA sections are Text too. Values are untrimmed, including indentation whitespace.
			if (child instanceof Text) {
				vector.add(child.getNodeValue());
			}
			child = child.getNextSibling();
		}
		String[] arrayOfString = new String[vector.size()];
		vector.toArray(arrayOfString);
		return arrayOfString;
	}

	/**
	 * 返回第一段非空文本
	 * 
	 * @param parent
	 *            一个给定的节点
	 * @return 第一段非空文本或者null
	 */
	public static synchronized String firstText(final Element parent) {
		if (parent == null) {
			return null;
		}
		String result = null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Text) {
				String content = child.getNodeValue();
				// Whitespace-only nodes such as "\n\t" are skipped. The returned text itself is
				// not trimmed.
				if (content == null || content.length() == 0 || content.trim().length() == 0) {
					continue;
				}
				result = content;
				break;
			}
		}
		return result;
	}

	/**
	 * 通过节点名称在一个节点树中查找第一个符合条件的节点
	 * 
	 * @param start
	 *            要查找的节点树的根
	 * @param name
	 *            要查找的节点名称
	 * @return 第一个符合条件的节点或者null
	 */
	public static synchronized Element findDescendant(final Element start, final String name) {
		if (start == null || name == null || name.length() == 0) {
			return null;
		}
		Element result = null;
		// All direct children are checked before any is descended into. Below that, subtrees are
		// searched in order, so a deep match under the first child beats a shallower one under the
		// second. start itself is never matched.
		Element[] choices = childElements(start);
		for (int i = 0; i < choices.length; i++) {
			if (name.equals(choices[i].getNodeName())) {
				return choices[i];
			}
		}
		for (int i = 0; i < choices.length; i++) {
			result = findDescendant(choices[i], name);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * 根据节点的属性值查找第一个符合条件的节点
	 * 
	 * @param start
	 *            指定起始节点
	 * @param attribute
	 *            指定一个属性名称
	 * @param matchValue
	 *            指定匹配的属性值
	 * @return 第一个符合条件的节点或者null
	 */
	public static synchronized Element findByAttribute(final Element start, final String attribute, final String matchValue) {
		return findByAttribute(start, attribute, matchValue, true);
	}

	/**
	 * 根据节点的属性值查找第一个符合条件的节点
	 * 
	 * @param start
	 *            指定起始节点
	 * @param attribute
	 *            指定一个属性名称
	 * @param matchValue
	 *            指定匹配的属性值
	 * @param recursive
	 *            是否需要递归
	 * @return 第一个符合条件的节点或者null
	 */
	public static synchronized Element findByAttribute(final Element start, final String attribute, final String matchValue, final boolean recursive) {
		if (start == null || attribute == null || attribute.length() == 0 || matchValue == null
				|| matchValue.length() == 0) {
			return null;
		}
		Element result = null;
		Element[] choices = childElements(start);
		for (int i = 0; i < choices.length; i++) {
			// getAttribute gives "" for a missing attribute, and an empty matchValue is rejected
			// above, so elements lacking the attribute never match.
			if (matchValue.equals(choices[i].getAttribute(attribute))) {
				result = choices[i];
				return result;
			}
		}
		if (recursive) {
			for (int i = 0; i < choices.length; i++) {
				// The three-argument overload always recurses, which matches recursive being true
				// here.
				result = findByAttribute(choices[i], attribute, matchValue);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * 把一个根节点对象格式化成字符串
	 * 
	 * @param element
	 *            一个根节点对象
	 * @return 格式化后的字符串
	 * @see #formatIndented(Element, int)
	 */
	public static synchronized String format(final Element element) {
		return formatIndented(element, 0);
	}

	/**
	 * 把一个根节点对象格式化成字符串
	 * 
	 * @param element
	 *            一个根节点对象
	 * @param indent
	 *            缩进量
	 * @return 格式化后的字符串
	 */
	public static synchronized String formatIndented(final Element element, int indent) {
		// Modifies the tree in place by inserting whitespace text nodes; a second call adds more.
		// Only Element children are descended into; other node types are left as they are.
		indent++;
		Node child = element.getFirstChild();
		while (child != null) {
			// Indentation goes before every child, including existing text nodes.
			insertIndent(element, child, indent);
			if (child instanceof Element) {
				formatIndented((Element) child, indent);
			}
			child = child.getNextSibling();
		}
		indent--;
		appendIndent(element, indent);
		return serialize(element);
	}

	/**
	 * Serializes an element to an xml string, or returns null on failure.
	 */
	private static String serialize(final Element element) {
		try {
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inserts a multiline text node containing a tab character before the given
	 * child.
	 * 
	 * @param parent
	 *            the node receiving the indent
	 * @param child
	 *            the child before which the indent is inserted
	 * @param indent
	 *            the number of tabs
	 */
	private static synchronized void insertIndent(final Element parent, final Node child, final int indent) {
		Document document = parent.getOwnerDocument();
		// Indent 0 gives a single "\n". Indent 3 gives three nodes: "\n\t", "\t", "\t".
		if (indent == 0) {
			parent.insertBefore(document.createTextNode("\n"), child);
		}
		for (int i = 0; i < indent; i++) {
			if (i == 0) {
				parent.insertBefore(document.createTextNode("\n\t"), child);
			} else {
				parent.insertBefore(document.createTextNode("\t"), child);
			}
		}
	}

	/**
	 * Append an appropriate indent to the DOM.
	 * 
	 * @param element
	 *            the node receiving the indent
	 * @param indent
	 *            the number of tabs
	 */
	private static synchronized void appendIndent(final Element element, final int indent) {
		Document document = element.getOwnerDocument();
		if (indent == 0) {
			element.appendChild(document.createTextNode("\n"));
		}
		for (int i = 0; i < indent; i++) {
			if (i == 0) {
				element.appendChild(document.createTextNode("\n" + "\t"));
			} else {
				element.appendChild(document.createTextNode("\t"));
			}
		}
	}

	/**
	 * 给一个指定节点设置属性值，任一参数为空时不做处理
	 * 
	 * @param element
	 *            指定的节点
	 * @param attribute
	 *            属性名称
	 * @param value
	 *            属性值
	 */
	public static synchronized void setAttribute(final Element element, final String attribute, final String value) {
		// An empty value is ignored, so an attribute cannot be set to "" here; any existing value
		// stays.
		if (element == null || attribute == null || attribute.length() == 0 || value == null || value.length() == 0) {
			return;
		}
		element.setAttribute(attribute, value);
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
		return getAttributeOrDefault(element, attribute, null);
	}

	/**
	 * 获取一个节点的属性值，如果节点或属性名为空，则返回默认值
	 * 
	 * @param element
	 *            指定的节点
	 * @param attribute
	 *            属性名称
	 * @param defaultValue
	 *            默认值
	 * @return 返回一个属性名对应的属性值，如果参数为空则返回defaultValue
	 */
	public static synchronized String getAttributeOrDefault(final Element element, final String attribute, final String defaultValue) {
		if (element == null || attribute == null || attribute.length() == 0) {
			return defaultValue;
		}
		// A missing attribute yields "" from the DOM, not defaultValue. The default applies only
		// to null or empty arguments.
		return element.getAttribute(attribute);
	}

	/**
	 * Writes a document to a file.
	 * 
	 * @param filePath
	 *            the path of the target file
	 */
	public void writeToPath(final Element root, final String filePath)
			throws TransformerException {
		DOMSource domSource = new DOMSource(root);
		File file = new File(filePath);
		transform(domSource, new StreamResult(file));
	}

	/**
	 * Writes the document to a file.
	 * 
	 * @param file
	 *            the target file
	 */
	public void writeToFile(final Element root, final File file)
			throws TransformerException {
		DOMSource domSource = new DOMSource(root);
		transform(domSource, new StreamResult(file));
	}

	/**
	 * Writes the document to a stream.
	 * 
	 * @param stream
	 *            the target stream
	 */
	public void writeToStream(final Element root,
			final OutputStream stream) throws TransformerException {
		DOMSource domSource = new DOMSource(root);
		transform(domSource, new StreamResult(stream));
	}

	/**
	 * Writes the document to a writer.
	 * 
	 * @param writer
	 *            the target writer
	 */
	public void writeToWriter(final Element root, final Writer writer)
			throws TransformerException {
		DOMSource domSource = new DOMSource(root);
		transform(domSource, new StreamResult(writer));
	}

	/**
	 * Writes the xml to a result using GBK encoding
	 * 
	 * @param domSource
	 *            the source to write
	 * @param resultStream
	 *            the target result
	 * @throws TransformerException
	 */
	public void transform(final DOMSource domSource, final StreamResult resultStream) throws TransformerException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// With an OutputStream or File target, bytes are written in GBK. With a Writer target, the
		// writer's own encoding governs, though the declaration still says GBK.
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(domSource, resultStream);
	}
}
