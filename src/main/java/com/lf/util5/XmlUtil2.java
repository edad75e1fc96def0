/*
 * Helpers for creating, parsing, searching, editing, pretty-printing and writing W3C DOM trees.
 * Parsing goes through newParserFactory, which turns off external entities and external DTD
 * loading where the parser supports those features, and returns the document element rather than
 * the Document. The search methods walk direct children with getFirstChild and getNextSibling;
 * findElement and findElementByAttribute recurse into descendants. toFormattedString changes the
 * tree itself by inserting whitespace text nodes before serializing it. Static methods are
 * synchronized on the class, while the save methods are instance methods that write through a
 * Transformer set to GBK encoding.
 */
package com.lf.util5;

import java.io.File;
import java.io.FileInputStream;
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

/*
 * XML库. 在文档这个概念上，完备的库应该划分为几个部分: 1 创建文档 2 读取文档 3 修改文档 4 写出文档 [文档处理可能太复杂，标准库已经支持]
 * 4 文档检索 5 文档数据 [结点] 6 操作数据 其中方法名字 findxxx, getxxx, newxxx, addxxx, removexxx, modifyxxx 就按照这个作用顺序。
 * 还可以与环境结合对外接口的即设计为工具类 这个工具类提供的就不止是静态方法了 也有例程、等方法，在用的时候链接工具类内的对象，其实就是一个库
 */
@SuppressWarnings(
{
		"unused",
		"UnusedDeclaration", "Convert2Diamond"
})
public class XmlUtil2
{
	// 创建文档
	public static synchronized Document newDocument()
	{
		// Factory failures are swallowed without output, so a null return is the only sign of
		// them.
		Document doc = null;
		try
		{
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
		}
		catch (final Exception ex)
		{
		}
		return (doc);
	}

	public static synchronized Element newDocumentElement()
	{
		// The new document gets a single element named root, which is returned. Its Document is
		// reachable through getOwnerDocument.
		Element root = null;
		try
		{
			final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			final Document doc = docBuilder.newDocument();
			doc.appendChild(doc.createElement("root"));
			root = doc.getDocumentElement();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return (root);
	}

	// 解析用的工厂，不加载外部实体
	private static DocumentBuilderFactory newParserFactory()
	{
		final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Features are set one at a time. If one is rejected, the exception skips the calls
			// after it and the factory is returned with those left at their defaults.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (final ParserConfigurationException ex)
		{
			// 解析器不支持这些特性时保持默认设置
		}
		return docFactory;
	}

	// 读取文档
	public static synchronized Element loadFile(final String filename)
	{
		// Null or empty names return null without touching the file system. Open failures and
		// parse failures also end in null.
		if ((filename == null) || (filename.length() == 0))
		{
			return (null);
		}

		InputStream inf = null;

		try
		{
			inf = new FileInputStream(filename);
			final Element element = loadStream(inf);
			inf.close();

			return (element);
		}
		catch (final Exception ex)
		{
		}
		return (null);
	}

	public static synchronized Element loadStream(final InputStream inf)
	{
		if (inf == null)
		{
			return (null);
		}
		Element root = null;
		try
		{
			// The stream is parsed but not closed here; closing stays with the caller.
			final DocumentBuilderFactory docFactory = newParserFactory();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			final Document doc = docBuilder.parse(inf);
			root = doc.getDocumentElement();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return (root);
	}

	public static synchronized Element loadSource(final InputSource inf)
	{
		if (inf == null)
		{
			return (null);
		}
		Element root = null;
		try
		{
			// Same as loadStream, but takes an InputSource, which can carry a reader, an encoding
			// or a system id instead of a byte stream.
			final DocumentBuilderFactory docFactory = newParserFactory();
			final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			final Document doc = docBuilder.parse(inf);
			root = doc.getDocumentElement();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return (root);
	}

	// 检索文档

	public static synchronized Element[] getChildElements(final Element element)
	{
		// Returns only direct Element children in document order: an empty array when there are
		// none, and null for a null element.
		if (element == null)
		{
			return null;
		}
		final Vector vector = new Vector();
		Node child = element.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element)
			{
				vector.add((Element) child);
			}
			child = child.getNextSibling();
		}
		final Element[] array = new Element[vector.size()];
		vector.toArray(array);
		return array;
	}

	public static synchronized Element[] getChildElementsByName(final Element parent, final String nodeName)
	{
		// Null or empty arguments give null rather than an empty array. Names are matched with
		// getNodeName, so a prefixed name must include its prefix.
		if ((parent == null) || (nodeName == null) || nodeName.length() == 0)
		{
			return null;
		}
		final Vector vector = new Vector();
		Node child = parent.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element)
			{
				if (child.getNodeName().equals(nodeName))
				{
					vector.add((Element) child);
				}
			}
			child = child.getNextSibling();
		}
		final Element array[] = new Element[vector.size()];
		vector.toArray(array);
		return array;
	}

	public static synchronized Node[] getChildNodes(final Node parent)
	{
		if (parent == null)
		{
			return null;
		}
		// Keeps every child kind, including text, comments and whitespace-only nodes.
		final Vector vector = new Vector();
		Node child = parent.getFirstChild();
		while (child != null)
		{
			vector.add(child);
			child = child.getNextSibling();
		}
		final Node array[] = new Node[vector.size()];
		vector.toArray(array);
		return array;
	}

	// 获得一个命名的(子)元素(有且只有一个)

	public static synchronized Element getChildElement(final Element element, final String nodeName)
	{
		if ((element == null) || (nodeName == null) || nodeName.length() == 0)
		{
			return null;
		}
		// Returns the first direct child with this name in document order, or null; later children
		// with the same name are ignored.
		Element result = null;
		Node child = element.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element)
			{
				if (child.getNodeName().equals(nodeName))
				{
					result = (Element) child;
					break;
				}
			}
			child = child.getNextSibling();
		}
		return (result);
	}

	// 获得第一个(子)元素

	public static synchronized Element getFirstChildElement(final Element element)
	{
		if (element == null)
		{
			return null;
		}
		// Skips text, comment and other non-element children, returning the first Element or null.
		Element result = null;
		Node child = element.getFirstChild();
		while (child != null)
		{
			if (child instanceof Element)
			{
				result = (Element) child;
				break;
			}
			child = child.getNextSibling();
		}
		return (result);
	}

	// ----------------------------------------------
	// Get text elements from an XML element
	// ----------------------------------------------

	public static synchronized String[] getTextNodes(final Element element)
	{
		if (element == null)
		{
			return null;
		}
		final Vector vector = new Vector();
		Node child = element.getFirstChild();
		while (child != null)
		{
			// Text also matches CDATA sections, since CDATASection extends Text. Whitespace-only
			// nodes are included.
			if (child instanceof Text)
			{
				vector.add(child.getNodeValue());
			}
			child = child.getNextSibling();
		}
		final String array[] = new String[vector.size()];
		vector.toArray(array);
		return (array);
	}

	// 得到一个元素的text
	// 在doc中的样式应该是
	// <parent>
	// <element>textvalue</element>
	// <parent>
	// 也就是说得到元素中的子text

	public static synchronized String getText(final Element element)
	{
		if (element == null)
		{
			return null;
		}
		String result = null;
		Node child = element.getFirstChild();
		while (child != null)
		{
			if (child instanceof Text)
			{
				final String text = child.getNodeValue();
				// Skips empty and whitespace-only text and returns the first other value
				// untrimmed. For example, in <a>\n  <b/>hi</a> the leading "\n  " is passed over
				// and "hi" is returned.
				if (text != null && text.length() != 0 && text.trim().length() != 0)
				{
					result = text;
					break;
				}
			}
			child = child.getNextSibling();
		}
		return result;
	}

	// 遍历，经常有用

	public static synchronized Element findElement(final Element element, final String nodeName)
	{
		// The element itself is never compared; only its descendants are.
		if (element == null || nodeName == null || nodeName.length() == 0)
		{
			return null;
		}
		Element result = null;
		final Element elements[] = getChildElements(element);
		for (int i = 0; i < elements.length; i++)
		{
			if (nodeName.equals(elements[i].getNodeName()))
			{
				result = elements[i];
				break;
			}
		}
		// All direct children are checked before any recursion, then each child's whole subtree is
		// searched in turn. So in <r><a><x><t/></x></a><b><t/></b></r> the deeper t under a is
		// found before the one under b.
		if (result == null)
		{
			for (int i = 0; i < elements.length; i++)
			{
				final Element subElement = findElement(elements[i], nodeName);
				if (subElement != null)
				{
					result = subElement;
					break;
				}
			}
		}
		return (result);
	}

	// 遍历，经常有用

	public static synchronized Element findElementByAttribute(final Element element, final String attribute, final String value)
	{
		// Always searches all descendants.
		return (findElementByAttribute(element, attribute, value, true));
	}

	// 遍历，经常有用

	public static synchronized Element findElementByAttribute(final Element element, final String attribute, final String value, final boolean recursive)
	{
		if (element == null || attribute == null || attribute.length() == 0 || value == null || value.length() == 0)
		{
			return null;
		}
		Element result = null;
		final Element elements[] = XmlUtil2.getChildElements(element);
		for (int i = 0; i < elements.length; i++)
		{
			// DOM getAttribute returns an empty string for a missing attribute, and empty values
			// were rejected above, so elements lacking the attribute never match.
			if (value.equals(elements[i].getAttribute(attribute)))
			{
				result = elements[i];
				break;
			}
		}
		// With recursive false this branch is skipped and only direct children are checked.
		// Otherwise descendants are searched in the same order as in findElement.
		if (recursive && result == null)
		{
			for (int i = 0; i < elements.length; i++)
			{
				final Element subElement = findElementByAttribute(elements[i], attribute, value);
				if (subElement != null)
				{
					result = subElement;
					break;
				}
			}
		}
		return (result);
	}

	// 修改结点

	public static synchronized String toFormattedString(final Element root)
	{
		// The whitespace nodes added to root stay after this returns, so formatting the same tree
		// again adds another set.
		formatElement(root, 0);
		return (serializeElement(root));
	}

	private static String serializeElement(final Element element)
	{
		try
		{
			final StringWriter writer = new StringWriter();
			// Uses a default transformer with no output properties, unlike transform, which sets
			// GBK.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
			return (writer.toString());
		}
		catch (final TransformerException ex)
		{
			ex.printStackTrace();
			return (null);
		}
	}

	public static synchronized String formatElement(final Element element, int indentLevel)
	{
		// Children sit one level deeper than their parent. From toFormattedString, the root's
		// children get a newline and one tab, and its grandchildren two tabs.
		indentLevel += 1;
		// Inserting before the current child leaves its next sibling unchanged, so each original
		// child is visited once. The closing indent is appended after the loop and is never
		// visited.
		Node child = element.getFirstChild();
		while (child != null)
		{
			XmlUtil2.insertIndent(element, child, indentLevel);
			// Only Element children are formatted recursively; other nodes are left as they are.
			if (child instanceof Element)
			{
				XmlUtil2.formatElement((Element) child, indentLevel);
			}
			child = child.getNextSibling();
		}
		indentLevel -= 1;
		// Indents the end tag at the element's own level; for the root, level 0 gives a bare
		// newline.
		XmlUtil2.appendIndent(element, indentLevel);
		// Returns the DOM implementation's toString of the element, not serialized XML;
		// toFormattedString ignores this value.
		return (element.toString());
	}

	// 在referenceChild前插入换行和缩进
	private static synchronized void insertIndent(final Element parent, final Node referenceChild, final int indentLevel)
	{
		final Document document = parent.getOwnerDocument();

		// Level 0 adds only a newline. Higher levels add "\n\t" and then one "\t" per extra level,
		// so level 3 gives "\n\t\t\t" as three text nodes.
		if (indentLevel == 0)
		{
			parent.insertBefore(document.createTextNode("\n"), referenceChild);
		}

		for (int i = 0; i < indentLevel; i++)
		{
			if (i == 0)
			{
				parent.insertBefore(document.createTextNode("\n\t"), referenceChild);
			}
			else
			{
				parent.insertBefore(document.createTextNode("\t"), referenceChild);
			}
		}
	}

	private static synchronized void appendIndent(final Element parent, final int indentLevel)
	{
		final Document document = parent.getOwnerDocument();

		// Same whitespace as insertIndent, but appended as the last children of parent.
		if (indentLevel == 0)
		{
			parent.appendChild(document.createTextNode("\n"));
		}

		for (int i = 0; i < indentLevel; i++)
		{
			if (i == 0)
			{
				parent.appendChild(document.createTextNode("\n\t"));
			}
			else
			{
				parent.appendChild(document.createTextNode("\t"));
			}
		}
	}

	public static synchronized void setAttribute(final Element element, final String attribute, final String value)
	{
		// Null or empty values are ignored, so this cannot set an empty attribute or clear an
		// existing one.
		if ((element == null) || (attribute == null) || (attribute.length() == 0) || (value == null) || (value.length() == 0))
		{
			return;
		}
		element.setAttribute(attribute, value);
	}

	// 这里可以高层约定，在写入属性的时候，缺省是啥，这样外界就不用调用者自己再判断了

	public static synchronized String getAttribute(final Element element, final String attribute)
	{
		return (getAttributeOrDefault(element, attribute, null));
	}

	public static synchronized String getAttributeOrDefault(final Element element, final String attribute, final String defaultValue)
	{
		// The default applies only to unusable arguments. A missing attribute still yields the
		// empty string from DOM getAttribute, not defaultValue.
		if ((element == null) || (attribute == null) || (attribute.length() == 0))
		{
			return (defaultValue);
		}
		return (element.getAttribute(attribute));
	}

	// 写文档

	public void saveToFile(final Element element, final String filename) throws TransformerException
	{
		// filename is treated as a path. Output goes through transform, so the file is
		// GBK-encoded.
		final DOMSource source = new DOMSource(element);
		final File file = new File(filename);
		final StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	public void save(final Element element, final File file) throws TransformerException
	{
		final DOMSource source = new DOMSource(element);
		final StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	public void save(final Element element, final OutputStream os) throws TransformerException
	{
		final DOMSource source = new DOMSource(element);
		final StreamResult result = new StreamResult(os);
		transform(source, result);
	}

	public void save(final Element element, final Writer writer) throws TransformerException
	{
		final DOMSource source = new DOMSource(element);
		final StreamResult result = new StreamResult(writer);
		transform(source, result);
	}

	public void transform(final DOMSource source, final StreamResult result) throws TransformerException
	{
		// A fresh Transformer on every call with only the encoding set, so any indentation comes
		// from whitespace nodes already in the tree, such as those added by formatElement.
		final Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.setOutputProperty(OutputKeys.ENCODING, "GBK");
		trans.transform(source, result);
	}
}
