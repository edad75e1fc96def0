/*
 * Static helpers build, parse, walk, search, indent and serialize DOM trees, and instance methods
 * write an element out through a Transformer. Each parse makes a new DocumentBuilderFactory and
 * tries to turn off external entities first; parseFile opens the file and hands it to parseStream.
 * Lookups scan an element's direct children, while findDescendant and findByAttributeRecursive
 * recurse through childElements. toXmlString changes the tree by calling formatXml before
 * serializing. Most methods return null on null or empty arguments or on failure instead of
 * throwing, and every public static method is synchronized on the class.
 */
package com.lf.util13;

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

public class XmlUtil2 {

	/**
	 * Returns an empty Document with no root element, or null if no builder can be made; the
	 * exception is dropped silently.
	 */
	public static synchronized Document newDocument() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			doc = db.newDocument();
		} catch (Exception e) {
		}
		return doc;
	}

	/**
	 * 返回新建空文档的根节点
	 */
	public static synchronized Element newEmptyRootElement() {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.newDocument();
			// The root is named "root"; its Document is reachable through getOwnerDocument.
			Element root = doc.createElement("root");
			doc.appendChild(root);
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for a null or empty path, a missing file, or a parse failure. The inner finally
	 * closes the stream before the result leaves; a close failure lands in the outer catch and
	 * also yields null.
	 */
	public static synchronized Element parseFile(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			FileInputStream in = null;
			try {
				in = new FileInputStream(path);
				return parseStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 关闭外部实体的解析，不支持时忽略
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) {
		try {
			// setFeature throws for a name the implementation does not support; if the first call
			// throws, the second is not attempted.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	/**
	 * 将输入流中的XML解析为根节点
	 * 
	 * @param in XML输入流
	 * @return 根节点，解析失败时返回 <code>null</code>
	 */
	public static synchronized Element parseStream(InputStream in) {
		if (in == null) {
			return null;
		}

		Element rootElement = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			// in is not closed here; the caller owns the stream, as parseFile does.
			Document doc = db.parse(in);
			rootElement = doc.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootElement;
	}

	/**
	 * 将输入源中的XML解析为根节点
	 * 
	 * @param input XML输入源
	 * @return 根节点，解析失败时返回 <code>null</code>
	 */
	public static synchronized Element parseSource(InputSource input) {
		if (input == null) {
			return null;
		}

		Element rootElement = null;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			// Same steps as parseStream but with an InputSource, which can carry a character
			// stream instead of bytes.
			Document doc = db.parse(input);
			rootElement = doc.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootElement;
	}

	/**
	 * 读取某个节点的子节点
	 * 
	 * @param parent 有子节点的节点
	 * @return 子节点数组
	 */
	public static synchronized Element[] childElements(Element parent) {
		if (parent == null) {
			return null;
		}

		Vector<Element> elements = new Vector<Element>();
		// Keeps only Element nodes, skipping text, comments and the rest; with none, the result is
		// an empty array, not null.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}

		Element[] elementsArray = new Element[elements.size()];
		elements.toArray(elementsArray);
		return elementsArray;
	}

	/**
	 * 从节点的第一个子节点开始，读取所有名称为指定名称的子节点，构成一个节点数组，并返回
	 * 
	 * @param parent 有子节点的节点
	 * @param name 子节点的名字
	 * @return 多个子节点
	 */
	public static synchronized Element[] childElementsByName(Element parent, String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Vector<Element> v = new Vector<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element element = (Element) node;
				// getNodeName returns the qualified name, so "a:item" does not match "item".
				if (element.getNodeName().equals(name)) {
					v.add(element);
				}
			}
		}

		Element[] elements = new Element[v.size()];
		v.toArray(elements);
		return elements;
	}

	/**
	 * Unlike childElements, keeps every node type, including whitespace text.
	 */
	public static synchronized Node[] childNodes(Node parent) {
		if (parent == null) {
			return null;
		}

		Vector<Node> nodes = new Vector<Node>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			nodes.add(node);
		}

		Node[] nodesArray = new Node[nodes.size()];
		nodes.toArray(nodesArray);
		return nodesArray;
	}

	/**
	 * 从节点的第一个子节点开始，返回指定名称的节点
	 * 
	 * @param parent 有子节点的节点
	 * @param name 子节点的名字
	 * @return 寻找到的指定节点
	 */
	public static synchronized Element firstChildByName(Element parent, String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Element element = null;
		// Stops at the first direct child with that name; deeper elements are not searched
		// (findDescendant does that).
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element tempElement = (Element) node;
				if (tempElement.getNodeName().equals(name)) {
					element = tempElement;
					break;
				}
			}
		}

		return element;
	}

	/**
	 * 获取某个节点的第一个子节点
	 * 
	 * @param parent 有子节点的节点
	 * @return 第一个子元素，没有时返回 <code>null</code>
	 */
	public static synchronized Element firstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}

		Element element = null;
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				element = (Element) node;
				break;
			}
		}

		return element;
	}

	/**
	 * 读取节点中所有的文本值
	 * 
	 * @param parent 节点
	 * @return 文本值数组，节点为 <code>null</code> 时返回 <code>null</code>
	 */
	public static synchronized String[] textValues(Element parent) {
		if (parent == null) {
			return null;
		}

		Vector<String> v = new Vector<String>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// CDATA sections count as well, since CDATASection extends Text, and whitespace-only
			// nodes are kept.
			if (node instanceof Text) {
				v.add(node.getNodeValue());
			}
		}

		String[] values = new String[v.size()];
		v.toArray(values);
		return values;
	}

	/**
	 * 读取节点的文本值<br>
	 * 如果开始标签和结束标签中间存在多个文本值，那么返回第一个有效的文本值<br>
	 * 如果希望读取所有的值，请使用{@link #textValues}
	 * 
	 * @param parent 节点
	 * @return 第一个非空白的文本值，没有时返回 <code>null</code>
	 * @see #textValues
	 */
	public static synchronized String textValue(Element parent) {
		if (parent == null) {
			return null;
		}

		String value = null;
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Text) {
				final String val = node.getNodeValue();
				// Example: a text node of only a newline and spaces is skipped and a following "
				// abc " is returned untrimmed.
				if (null != val && val.length() != 0 && val.trim().length() != 0) {
					value = val;
					break;
				}
			}
		}

		return value;
	}

	/**
	 * 在指定根节点下面，查找指定名称的后代节点
	 * 
	 * @param parent 上级节点
	 * @param childName 指定后代节点的名字
	 * @return 如果没有找到，则会返回 <code>null</code>
	 */
	public static synchronized Element findDescendant(Element parent, String childName) {
		if (parent == null || childName == null || childName.length() == 0) {
			return null;
		}

		// All direct children are checked before any recursion, so a matching child beats deeper
		// matches; after that, subtrees are searched one by one, so a deep match under an earlier
		// child beats a shallower one under a later child.
		Element descendant = null;
		// 读取所有子节点
		Element[] children = childElements(parent);
		int length = children.length;
		for (int i = 0; i < length; i++) {
			// 如果找到名称相符合的子节点
			if (childName.equals(children[i].getNodeName())) {
				descendant = children[i];
				break;
			}
		}

		if (descendant == null) {
			// 递归调用，寻找孙子节点中的指定节点
			for (int i = 0; i < length; i++) {
				Element findedResult = findDescendant(children[i], childName);
				if (findedResult != null) {
					descendant = findedResult;
					break;
				}
			}
		}

		return descendant;
	}

	/**
	 * 在指定的根节点下面，遍历所有层次的元素，寻找某个属性的值是指定值的元素
	 * 
	 * @param parent 从该父节点开始寻找
	 * @param attributeName 子节点的属性名
	 * @param attributeValue 子节点的属性值
	 * @return 如果没有找到，则会返回 <code>null</code>
	 */
	public static synchronized Element findByAttribute(Element parent, String attributeName, String attributeValue) {
		return findByAttributeRecursive(parent, attributeName, attributeValue, true);
	}

	/**
	 * 在指定的根节点下面，遍历元素，寻找某个属性的值是指定值的元素。
	 * 
	 * @param parent 从该父节点开始寻找
	 * @param attributeName 子节点的属性名
	 * @param attributeValue 子节点的属性值
	 * @param recursive 是否递归查找
	 * @return 如果没有找到，则会返回 <code>null</code>
	 */
	public static synchronized Element findByAttributeRecursive(Element parent, String attributeName, String attributeValue,
			boolean recursive) {
		if (parent == null || attributeName == null || attributeName.length() == 0 || attributeValue == null
				|| attributeValue.length() == 0) {
			return null;
		}

		Element result = null;
		Element[] children = childElements(parent);
		int length = children.length;
		for (int i = 0; i < length; i++) {
			// DOM getAttribute returns an empty string for a missing attribute, and an empty
			// attributeValue was rejected above, so a missing attribute never matches.
			if (attributeValue.equals(children[i].getAttribute(attributeName))) {
				result = children[i];
				break;
			}
		}

		if (result == null && recursive) {
			for (int i = 0; i < length; i++) {
				// Recurses through findByAttribute, which always passes true, so recursive only
				// decides whether anything below the direct children is searched.
				Element findedResult = findByAttribute(children[i], attributeName, attributeValue);
				if (findedResult != null) {
					result = findedResult;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 在XML节点中逐层插入回车符和制表符作为缩进，并返回节点的XML字符串
	 * 
	 * @return 节点的XML字符串
	 * @see #formatXml
	 */
	public static synchronized String toXmlString(Element element) {
		// The added whitespace nodes stay in the caller's tree after this returns.
		formatXml(element, 0);
		try {
			StringWriter sw = new StringWriter();
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			// Only the declaration is suppressed and no indent property is set, so the layout
			// comes from formatXml alone.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.transform(new DOMSource(element), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			return null;
		}
	}

	/**
	 * 将多层次的XML子节点进行格式化，通俗地说一般用来逐层缩进子节点
	 * 
	 * @param element 上层次的父节点
	 * @param layer 第几层子节点
	 * @return 输出的字符串
	 */
	public static synchronized String formatXml(Element element, int layer) {
		// Modifies the tree by inserting whitespace Text nodes, so running it twice indents again.
		// Only Element children are formatted recursively.
		Node node;
		// layer is the depth of the children: those of the top element get layer 1, a newline and
		// one tab each. Example: a root with one empty child item gives a newline-tab before item,
		// a newline-tab inside item (its closing indent at layer 1), then a newline before the end
		// of root.
		++layer;

		// New text nodes go before the current node, so getNextSibling never visits them; existing
		// text children get an indent too.
		for (node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			insertIndent(element, node, layer);
			if (node instanceof Element) {
				formatXml((Element) node, layer);
			}
		}

		--layer;
		appendIndent(element, layer);

		return element.toString();
	}

	/**
	 * 在开始标签前，插入回车符和制表符
	 */
	private static synchronized void insertIndent(Element parent, Node node, int layer) {
		Document doc = parent.getOwnerDocument();
		int i;
		// Layer 0 inserts one newline; otherwise a newline-tab, then one more tab for each level
		// past the first, each as its own Text node; example: layer 3 inserts newline-tab, tab,
		// tab.
		if (layer == 0) {
			parent.insertBefore(doc.createTextNode("\n"), node);
		}
		for (i = 0; i < layer; ++i) {
			if (i == 0) {
				parent.insertBefore(doc.createTextNode("\n\t"), node);
			} else {
				parent.insertBefore(doc.createTextNode("\t"), node);
			}
		}
	}

	/**
	 * 在结束标签前，插入回车符和制表符
	 */
	private static synchronized void appendIndent(Element node, int layer) {
		Document doc = node.getOwnerDocument();
		int i;
		// Same rule as insertIndent, but the nodes are appended at the end, before the element's
		// closing tag.
		if (layer == 0) {
			node.appendChild(doc.createTextNode("\n"));
		}
		for (i = 0; i < layer; ++i) {
			if (i == 0) {
				node.appendChild(doc.createTextNode("\n\t"));
			} else {
				node.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	/**
	 * 设置节点的某个属性的值
	 * 
	 * @param element 要设置属性的节点
	 * @param attributeName 属性值的名字
	 * @param attributeValue 属性值的值
	 */
	public static synchronized void setAttribute(Element element, String attributeName, String attributeValue) {
		// An empty value is ignored rather than set, so this cannot set an attribute to the empty
		// string.
		if (element == null || attributeName == null || attributeName.length() == 0 || attributeValue == null
				|| attributeValue.length() == 0) {
			return;
		}

		element.setAttribute(attributeName, attributeValue);
	}

	/**
	 * 读取XML节点的某个属性的值
	 * 
	 * @param element 要读取属性值的节点
	 * @param attributeName 属性值的名字
	 * @return 如果未找到，则会返回空字符串
	 */
	public static synchronized String getAttribute(Element element, String attributeName) {
		// Passes null as the default, so a null element or empty name gives null, while a missing
		// attribute gives the empty string from DOM getAttribute.
		return getAttributeOrDefault(element, attributeName, null);
	}

	/**
	 * 获取某个节点的属性值，如果节点或属性名为空，则返回默认值
	 * 
	 * @param element 要获取属性值的节点
	 * @param attributeName 属性值的名字
	 * @param defaultValue 默认值
	 * @return 如果节点或属性名为空，则返回预定义的默认值
	 */
	public static synchronized String getAttributeOrDefault(Element element, String attributeName, String defaultValue) {
		if (element == null || attributeName == null || attributeName.length() == 0) {
			return defaultValue;
		}
		// defaultValue covers only bad arguments; a missing attribute still returns the empty
		// string.
		return element.getAttribute(attributeName);
	}

	/**
	 * The four write methods differ only in the StreamResult target, and each goes through
	 * transform.
	 */
	public void writeToPath(Element element, String path) throws TransformerException {
		// 将XML节点转成文本
		DOMSource domSource = new DOMSource(element);
		// 输出到文件
		File file = new File(path);
		transform(domSource, new StreamResult(file));
	}

	public void writeToFile(Element element, File file) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		transform(domSource, new StreamResult(file));
	}

	public void writeToStream(Element element, OutputStream stream) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		transform(domSource, new StreamResult(stream));
	}

	public void writeToWriter(Element element, Writer writer) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		transform(domSource, new StreamResult(writer));
	}

	/**
	 * Unlike toXmlString, the XML declaration is kept and no indentation is added. The GBK
	 * encoding is named in the declaration and used for byte targets; a Writer target receives
	 * characters, so only the declaration is affected there.
	 */
	public void transform(DOMSource domSource, StreamResult streamResult) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(domSource, streamResult);
	}
}
