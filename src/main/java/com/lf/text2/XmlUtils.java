/*
 * Static helpers build empty DOM documents, parse XML from a path, stream or InputSource into its
 * root element, walk and search child elements, read and set attributes, and add whitespace for
 * indented output. Instance methods write an element to a file, stream or Writer through
 * transform. Parsing goes through newSecureFactory, which switches off external entities and
 * external DTD loading. The search methods build on getChildElements, and toPrettyString first
 * lets prettyPrint insert newline and tab text nodes into the tree in place, then serializes it.
 * The public static methods are synchronized on the class, so only one runs at a time across all
 * threads; the instance methods are not.
 */
package com.lf.text2;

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

/** <p> XmlUtils封装了一些xml文件解析的操作。 <p/> 
 * <p>
 * 本类的静态方法都是同步方法（synchronized）
 * </p>
 * 1、XmlUtils可以解析XML到Element对象
 * <br>
 * <br>支持文件路径，输入流，InputSource等多种方式
 * <br />
 * <br />2、支持遍历Element的子Element 
 * <br />
 * <br />3、支持设置或读取Element的属性 
 * <br />
 * <br />4、支持根据name或某个属性的值在XML或某个Element下面搜索一个Element
 * <br />
 * <br />5、支持为Element插入缩进（美观输出） 
 * <br />
 * <br />6、支持将Element输出到文件、输出流或Writer<br />
 * <hr>
 * 使用范例： 
 * <br />
 * 1、加载 Element e = XmlUtils.parseFile(xmlpath); 
 * <br />
 * 2、获取节点的值 String text = XmlUtils.getText(element);
 * <br />
 * 3、搜索节点并修改属性 Element p = XmlUtils.findElementByAttribute(e, attr
 * <br />
 * ,"CHANNEL_DATA");XmlUtils.setAttributeIfPresent(p,"label","param");
 * <hr>
 */

public class XmlUtils {

	// 创建一个新的document实例
	public static synchronized Document createDocument() {
		// Any failure is swallowed without a trace, leaving null.
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (Exception e) {

		}
		return doc;
	}

	// 创建一个新的xml
	public static synchronized Element newRootElement() {
		// Returns the document element, named root, of a fresh document, which callers reach
		// through getOwnerDocument. Gives null with a stack trace if no builder can be made.
		Element element = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			doc.appendChild(doc.createElement("root"));
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	// 创建不加载外部实体的DocumentBuilderFactory，解析器不支持的设置被忽略
	private static DocumentBuilderFactory newSecureFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Each feature is set in its own try, so a parser that rejects one name still gets the
		// others, and the factory is returned either way.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				dbf.setFeature(feature, false);
			} catch (Exception e) {
			}
		}
		return dbf;
	}

	// 加载一个文件
	public static synchronized Element parseFile(String filePath) {

		// A null or empty path gives null without touching the file system.
		if (filePath == null || filePath.length() == 0) {
			return null;
		}

		Element element = null;
		try {
			FileInputStream fis = null;
			fis = new FileInputStream(filePath);

			// parseStream catches its own failures and returns null, so close is still reached
			// after a parse error; an exception here comes from opening or closing the file.
			element = parseStream(fis);
			fis.close();
		} catch (Exception e) {
			return null;
		}
		return element;

	}

	// 从输入流中解析element
	public static synchronized Element parseStream(InputStream input) {
		// The stream is left open, so the caller must close it. Parse failures are printed and
		// give null.
		if (input == null) {
			return null;
		}

		Element element = null;
		try {
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(input);
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	// 跟据InputSource解析element
	public static synchronized Element parseSource(InputSource is) {
		// Works like parseStream, but for an InputSource, which can carry a byte stream, a
		// character stream or a system id.
		if (is == null) {
			return null;
		}

		Element element = null;
		try {
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	// 返回element的所有子element
	public static synchronized Element[] getChildElements(Element parent) {
		if (parent == null) {
			return null;
		}

		// Collects only direct children, in document order, skipping text, comment and other node
		// types. An element with no element children gives an empty array; only a null parent
		// gives null.
		Vector<Element> v = new Vector<Element>();

		Node child = parent.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element element = (Element) child;
				v.add(element);
			}
			child = child.getNextSibling();
		}

		Element[] elements = new Element[v.size()];
		v.toArray(elements);
		return elements;
	}

	// 根据element的名字搜索其所有的子element
	public static synchronized Element[] getChildElementsByName(Element parent,
			String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		// name should not be empty
		Vector<Element> v = new Vector<Element>();
		// getNodeName is the qualified name, so a prefixed element must be searched for with its
		// prefix.
		Node child = parent.getFirstChild();
		while (child != null) {
			if (child instanceof Element
					&& child.getNodeName().equals(name)) {
				Element element = (Element) child;
				v.add(element);
			}
			child = child.getNextSibling();
		}
		Element[] elements = new Element[v.size()];
		v.toArray(elements);
		return elements;
	}
	
	// 返回node的所有子节点
	public static synchronized Node[] getChildNodes(Node parent){
		if(parent==null){
			return null;
		}
		Vector<Node> v = new Vector<Node>();
		// Unlike getChildElements, this keeps every node type, including whitespace text between
		// elements.
		Node child = parent.getFirstChild();
		while (child != null) {
			v.add(child);
			child = child.getNextSibling();
		}

		Node[] nodes = new Node[v.size()];
		v.toArray(nodes);
		return nodes;
	}

	// 根据element的名字搜索其第一个子element
	public static synchronized Element getFirstChildByName(Element parent,
			String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Element element = null;

		// Returns the first match in document order, or null when there is none.
		Node child = parent.getFirstChild();
		while (child != null) {
			if (child instanceof Element
					&& child.getNodeName().equals(name)) {
				element = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}

		return element;
	}

	// 返回第一个子element
	public static synchronized Element getFirstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}

		Element element = null;

		// Skips leading text and comment nodes, such as indentation.
		Node child = parent.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				element = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}

		return element;
	}

	// 返回element下面的文本值
	public static synchronized String[] getTextValues(Element parent) {
		if (parent == null) {
			return null;
		}

		Vector<String> v = new Vector<String>();

		// loop through elements and look for a text node
		Node child = parent.getFirstChild();
		// Only direct Text children are read, and CDATA sections count because they are Text. Text
		// inside child elements is not included, and whitespace-only nodes are kept.
		while (child != null) {
			if (child instanceof Text) {
				Text text = (Text) child;
				v.add(text.getNodeValue());
			}
			child = child.getNextSibling();
		}
		String[] values = new String[v.size()];
		v.toArray(values);

		return values;
	}

	// 返回element下面的文本值
	public static synchronized String getText(Element parent) {
		if (parent == null) {
			return null;
		}

		String value = null;

		Node child = parent.getFirstChild();
		while (child != null) {
			if (child instanceof Text) {
				Text text = (Text) child;
				String nodeResultText = text.getNodeValue();

				// Whitespace-only nodes such as indentation are skipped, and the chosen value
				// comes back untrimmed. For children "\n  ", <b/>, " hi " the result is " hi ".
				if (nodeResultText != null && nodeResultText.length() != 0
						&& nodeResultText.trim().length() != 0) {
					value = nodeResultText;
					// 搜索到父节点下面第一个子节点的值就返回
					break;
				}
			}
			child = child.getNextSibling();
		}

		return value;
	}

	// 根据name在element下面搜索子element
	public static synchronized Element findElementByName(Element parent,
			String name) {
		// The parent itself is never matched.
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Element found = null;
		Element[] childs = getChildElements(parent);
		// All direct children are checked before any subtree is searched, so a first-level match
		// wins over a deeper one inside an earlier sibling. If the parent's children are A, which
		// contains an x, and then x, the direct x is returned.
		for (int i = 0; i < childs.length; i++) {
			if (name.equals(childs[i].getNodeName())) {
				found = childs[i];
				return found;
			}
		}

		for (int i = 0; i < childs.length; i++) {
			found = findElementByName(childs[i], name);
			if (found != null) {
				break;
			}
		}
		return found;
	}

	// 根据属性名和值来定位element
	public static synchronized Element findElementByAttribute(Element parent,
			String attr, String value) {
		return findElementByAttribute(parent, attr, value, true);
	}

	// 根据属性名和值来定位element
	public static synchronized Element findElementByAttribute(Element parent,
			String attr, String value, boolean deepFind) {
		// An empty value is refused because DOM getAttribute returns an empty string for an absent
		// attribute, so searching for empty would match any child that lacks it.
		if (parent == null || attr == null || attr.length() == 0||value==null||value.length()==0) {
			return null;
		}

		Element found = null;
		Element[] childs = getChildElements(parent);
		// Checks this level first, just as findElementByName does.
		for (int i = 0; i < childs.length; i++) {
			String nodeResultText = childs[i].getAttribute(attr);

			if (value.equals(nodeResultText)) {
				found = childs[i];
				return found;
			}
		}
		if (deepFind) {
			for (int i = 0; i < childs.length; i++) {
				// The three-argument overload is used, so deeper levels always search fully; this
				// matches deepFind, since the branch runs only when it is true.
				found = findElementByAttribute(childs[i], attr, value);
				if (found != null) {
					break;
				}
			}
		}

		return found;
	}

	/**
	 * 该函数可以把XML的节点进行格式化，为其插入换行和Tab文本节点.
	 * 
	 * @param root 要显示Xml的根节点
	 * @return 格式化后root的XML字符串
	 */
	public synchronized static String toPrettyString(Element root) {
		// The tree is changed in place: the whitespace nodes added by prettyPrint stay in root,
		// and a second call adds another set.
		int indent = 0;
		prettyPrint(root, indent);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Unlike transform, the output here starts without an XML declaration.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(root), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// 加入文本节点。以及一级级增加Tab,换行符
	public synchronized static String prettyPrint(Element root, int indent) {
		// indent is the depth of root's children. Each child gets a newline and indent tabs before
		// it, elements are handled recursively, and after the loop root gets a closing newline at
		// its own depth. For root with one empty child c at indent 0, "\n\t" goes before c, c
		// receives "\n\t" as content, and root ends with "\n".
		indent++;
		Node currentChild = root.getFirstChild();
		while (currentChild != null) {
			// Inserting before currentChild leaves its next sibling unchanged, so the new nodes
			// are never visited.
			insertIndent(root, currentChild, indent);
			if (currentChild instanceof Element)
				prettyPrint((Element) currentChild, indent);
			currentChild = currentChild.getNextSibling();
		}
		indent--;
		appendIndent(root, indent);
		// The returned string comes from the DOM implementation's toString, not from
		// serialization, and toPrettyString ignores it.
		return root.toString();
	}

	// 在子节点前插入换行及缩进文本节点
	private synchronized static void insertIndent(Element root, Node child,
			int indent) {

		// Depth 0 yields a bare newline. Depth n of at least 1 yields "\n\t" followed by n - 1
		// separate "\t" nodes, that is, a newline and n tabs.
		Document doc = root.getOwnerDocument();
		if (indent == 0) {
			Node emptyNL = doc.createTextNode("\n");
			root.insertBefore(emptyNL, child);
		}

		for (int i = 0; i < indent; i++) {
			if (i == 0)
				root.insertBefore(doc.createTextNode("\n\t"), child);
			else
				root.insertBefore(doc.createTextNode("\t"), child);
		}
	}

	/**
	 * Uses the same layout as insertIndent but appends after the last child, so the closing tag
	 * sits at the parent's depth.
	 */
	private synchronized static void appendIndent(Element root, int indent) {
		Document doc = root.getOwnerDocument();
		if (indent == 0) {
			Node emptyNL = doc.createTextNode("\n");
			root.appendChild(emptyNL);
		}
		for (int i = 0; i < indent; i++) {
			if (i == 0)
				root.appendChild(doc.createTextNode("\n\t"));
			else
				root.appendChild(doc.createTextNode("\t"));
		}
	}

	// 属性名和属性值都不为空时设置element的属性
	public synchronized static void setAttributeIfPresent(Element element,
			String paramName, String paramValue) {
		// An empty value is not written, so this cannot set an attribute to the empty string.
		if (element != null && paramName != null && paramName.length() != 0
				&& paramValue != null && paramValue.length() != 0)
			element.setAttribute(paramName, paramValue);
	}

	public synchronized static String getAttribute(Element element,
			String paramName) {
		// Returns null only for a null element or a null or empty name.
		return getAttributeOrDefault(element, paramName, null);
	}

	public synchronized static String getAttributeOrDefault(Element element,
			String paramName, String defValue) {
		String ret = defValue;
		// DOM getAttribute yields an empty string for an absent attribute, so defValue comes back
		// only when element is null or paramName is null or empty.
		if (element != null && paramName != null && paramName.length() != 0)
			ret = element.getAttribute(paramName);
		return ret;
	}

	/**
	 * 调用DOMSource,把XML文档写到指定的文件(filePathName)名中
	 * 
	 * @param filePathName
	 *            文件存储路径及文件名
	 * @param root
	 *            DOM对象的根
	 * @throws TransformerException
	 *             DOM对象必须注意是已经是已特殊格式化了的
	 */
	public void saveToPath(Element root, String filePathName)
			throws TransformerException {
		// This is an instance method, so callers need an XmlUtils object, unlike with the static
		// helpers.
		DOMSource source = new DOMSource(root);
		File file = new File(filePathName);
		StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	/**
	 * 调用DOMSource,把XML文档写到指定的文件中
	 * 
	 * @param root
	 *            DOM对象
	 * @param file
	 *            文件对象
	 * @throws TransformerException
	 *             DOM对象必须注意是已经是已特殊格式化了的
	 */
	public void writeToFile(Element root, File file)
			throws TransformerException {
		DOMSource source = new DOMSource(root);
		StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	/**
	 * 调用DOMSource,把XML文档写到指定的输出流中
	 * 
	 * @param root
	 *            DOM对象
	 * @param out
	 *            输出流
	 * @throws TransformerException
	 *             DOM对象必须注意是已经是已特殊格式化了的
	 */
	public void writeToStream(Element root, OutputStream out)
			throws TransformerException {
		DOMSource source = new DOMSource(root);
		StreamResult result = new StreamResult(out);
		transform(source, result);
	}

	/**
	 * 调用DOMSource,把XML文档写到指定的Writer中
	 * 
	 * @param root
	 *            DOM对象
	 * @param writer
	 *            字符输出流
	 * @throws TransformerException
	 *             DOM对象必须注意是已经是已特殊格式化了的
	 */
	public void writeToWriter(Element root, Writer writer)
			throws TransformerException {
		DOMSource source = new DOMSource(root);
		StreamResult result = new StreamResult(writer);
		transform(source, result);
	}

	public void transform(DOMSource source, StreamResult result)
			throws TransformerException {
		// Creates a new factory and transformer on each call and sets no indentation property, so
		// the layout is exactly the whitespace nodes already in the tree. ENCODING GBK sets the
		// declared encoding and, for files and byte streams, the bytes written; a Writer receives
		// characters, and only the declaration names GBK.
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(source, result);
	}
}
