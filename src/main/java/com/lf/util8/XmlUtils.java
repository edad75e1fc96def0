/*
 * Helpers for building, parsing, searching, formatting and writing DOM trees. Every static method
 * is synchronized on the class, so concurrent callers take turns even when working on different
 * documents. The parse methods switch off external entity and DTD loading, and loadElement reads a
 * file through parseStream. The search helpers walk each element's chain of direct children.
 * toFormattedString adds indentation by inserting whitespace text nodes into the tree through
 * formatElement, then serializes it. The instance write methods all go through transform, which
 * writes GBK.
 */
package com.lf.util8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

public class XmlUtils
{
	/**
	 * 创建文档
	 * */
	public static synchronized Document createDocument()
	{
		// Stays null when the parser factory cannot be configured; the exception is dropped.
		Document doc = null;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e)
		{
		}

		return doc;
	}

	public static synchronized Element createRootElement()
	{
		Element root = null;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			// The element is appended to a new document, so callers reach that document through
			// getOwnerDocument.
			root = doc.createElement("root");
			doc.appendChild(root);
		}

		catch (Exception e)
		{

			e.printStackTrace();
		}

		return root;
	}

	public static synchronized Element loadElement(String path)
	{
		// Null or empty path, a missing file, an I/O error and a parse failure all give null.
		if ((path == null) || (path.length() == 0))
		{
			return null;
		}

		try
		{
			FileInputStream fis = null;
			fis = new FileInputStream(path);
			// parseStream catches its own exceptions, so the close below still runs when the XML
			// is bad.
			Element root = parseStream(fis);
			fis.close();
			return root;
		} catch (FileNotFoundException e)
		{
			return null;
		} catch (IOException e)
		{
			return null;
		} catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * 关闭外部实体的解析，解析器不支持的特性忽略
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
	{
		// Each feature is set on its own, so a parser that rejects one still gets the others
		// turned off.
		String[] features =
		{ "http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < features.length; i++)
		{
			try
			{
				factory.setFeature(features[i], false);
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * 解析XML文件
	 */
	public static synchronized Element parseStream(InputStream is)
	{

		// The caller owns the stream; it is not closed here.
		if (is == null)
		{
			return null;
		}

		Element rootElement = null;

		try
		{
			// 创建一个DOM工厂
			DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
			// Must run before newDocumentBuilder, which takes the factory's settings at creation.
			disableExternalEntities(domFac);

			// 创建一个DOM生成器
			DocumentBuilder domBuilder = domFac.newDocumentBuilder();

			// 获取文档对象
			Document doc = domBuilder.parse(is);

			// 获取根节点
			rootElement = doc.getDocumentElement();

			return rootElement;

		}

		catch (Exception e)
		{

			e.printStackTrace();
		}

		return rootElement;

	}

	/**
	 * 解析XML文件2
	 */
	public static synchronized Element parseSource(InputSource source)
	{

		if (source == null)
		{
			return null;
		}

		Element rootElement = null;

		try
		{
			// 创建一个DOM工厂
			DocumentBuilderFactory domFac = DocumentBuilderFactory.newInstance();
			// Same settings as parseStream, applied to an InputSource such as one built from a
			// Reader.
			disableExternalEntities(domFac);

			// 创建一个DOM生成器
			DocumentBuilder domBuilder = domFac.newDocumentBuilder();

			// 获取文档对象
			Document doc = domBuilder.parse(source);

			// 获取根节点
			rootElement = doc.getDocumentElement();

			return rootElement;

		}

		catch (Exception e)
		{

			e.printStackTrace();
		}

		return rootElement;

	}

	/**
	 * Direct Element children only, in document order; an empty array when there are none, null
	 * only for a null parent.
	 */
	public static synchronized Element[] childElements(Element parentElement)
	{
		if (parentElement == null)
		{
			return null;
		}
		Element[] elementArray = null;
		Vector elementVector = new Vector();
		Node n = parentElement.getFirstChild();
		while (n != null)
		{

			if (n instanceof Element)
			{
				elementVector.add((Element) n);
			}
			n = n.getNextSibling();
		}

		elementArray = new Element[elementVector.size()];
		elementVector.toArray(elementArray);

		return elementArray;
	}

	/**
	 * 获取子节点（Element）
	 */
	public static synchronized Element[] childElementsByName(Element parent, String nodeName)
	{
		if (parent == null || nodeName == null || nodeName.length() == 0)
		{
			return null;
		}
		Element[] elementArray = null;
		Vector elementVector = new Vector();
		Node n = parent.getFirstChild();
		while (n != null)
		{

			if (n instanceof Element)
			{
				Element e = (Element) n;
				// getNodeName is the qualified name, so a prefixed element must be matched with
				// its prefix.
				if (e.getNodeName().equals(nodeName))
				elementVector.add(e);

			}
			n = n.getNextSibling();
		}

		elementArray = new Element[elementVector.size()];
		elementVector.toArray(elementArray);

		return elementArray;
	}

	/**
	 * 获取子节点（Node）
	 */
	public static synchronized Node[] childNodes(Node parent)
	{
		// All node types are kept, including whitespace text and comments.
		if (parent == null)
		{
			return null;
		}
		Node[] elementArray = null;
		Vector elementVector = new Vector();
		Node n = parent.getFirstChild();
		while (n != null)
		{
			elementVector.add(n);

			n = n.getNextSibling();
		}

		elementArray = new Node[elementVector.size()];
		elementVector.toArray(elementArray);

		return elementArray;
	}

	/**
	 * 根据名字获取第一个子元素
	 */
	public static synchronized Element firstChildByName(Element parentElement, String elementName)
	{
		if ((parentElement == null) || (elementName == null) || (elementName.length() == 0))
		{

			return null;

		}

		Element found = null;
		Node n = parentElement.getFirstChild();
		while (n != null)
		{

			if (n instanceof Element)
			{

				Element element = (Element) n;

				if (element.getNodeName().equals(elementName))
				{

					found = element;
					break;

				}
			}

			n = n.getNextSibling();
		}

		return found;
	}

	/**
	 * 获取第一个子元素
	 */
	public static synchronized Element firstChild(Element parentElement)
	{
		if (parentElement == null)
		{

			return null;

		}

		Element found = null;
		Node n = parentElement.getFirstChild();
		while (n != null)
		{

			if (n instanceof Element)
			{

				Element element = (Element) n;

				found = element;
				break;

			}

			n = n.getNextSibling();
		}

		return found;
	}

	/**
	 * 获取所有文本子节点的值
	 */
	public static synchronized String[] textValues(Element e)
	{

		// Every Text child is returned as is, including whitespace-only ones; CDATA sections count
		// because they are Text nodes.
		if (e == null)
		{

			return null;

		}

		String[] v = null;
		Vector vector = new Vector();

		Node n = e.getFirstChild();

		while (n != null)
		{

			if (n instanceof Text)
			{

				vector.add(n.getNodeValue());

			}

			n = n.getNextSibling();

		}

		v = new String[vector.size()];
		vector.toArray(v);

		return v;

	}

	/**
	 * 获取文本值
	 */
	public static synchronized String textValue(Element e)
	{

		if (e == null)
		{
			return null;
		}

		String v = null;

		Node n = e.getFirstChild();
		while (n != null)
		{

			if (n instanceof Text)
			{
				String s = n.getNodeValue();
				// Skips whitespace-only text; the first other text is returned untrimmed. Example:
				// children "\n  " and " abc " give " abc ".
				if ((s != null) && (s.length() != 0) && (s.trim().length() != 0))
				{

					v = s;
					break;

				}
			}

			n = n.getNextSibling();

		}

		return v;

	}

	/**
	 * The element itself is never tested. All direct children are checked before any recursion,
	 * then each child's subtree is searched in order, so a deep match under an earlier child wins
	 * over a shallower one under a later child.
	 */
	public static synchronized Element findDescendant(Element element, String nodeName)
	{
		if (element == null || nodeName == null || nodeName.length() == 0)
		{
			return null;
		}
		Element result = null;

		Element[] children = childElements(element);

		for (int i = 0; i < children.length; i++)
		{
			Element child = children[i];
			if (nodeName.equals(child.getNodeName()))
			{
				result = child;
				return result;
			}
		}

		for (int i = 0; i < children.length; i++)
		{
			Element child = children[i];
			Element temp = findDescendant(child, nodeName);
			if (temp != null)
			{
				return temp;
			}

		}

		return null;
	}

	public static synchronized Element findByAttribute(Element element, String attName, String attValue)
	{
		boolean recursive = true;
		// Always searches the whole subtree.
		return findByAttributeRecursive(element, attName, attValue, recursive);

	}

	public static synchronized Element findByAttributeRecursive(Element element, String attName, String attValue, boolean recursive)
	{
		// An empty attValue is rejected, and a missing attribute reads as an empty string, so
		// elements without the attribute never match.
		if (element == null || attName == null || attName.length() == 0 || attValue == null || attValue.length() == 0)
		{
			return null;
		}
		Element result = null;

		Element[] children = childElements(element);

		for (int i = 0; i < children.length; i++)
		{

			Element child = children[i];
			if (attValue.equals(child.getAttribute(attName)))
			{
				result = child;
				return result;
			}
		}

		if (recursive)
		{
			for (int i = 0; i < children.length; i++)
			{
				Element child = children[i];
				// Calls findByAttribute, not this method, so below the first level the search is
				// always recursive.
				Element temp = findByAttribute(child, attName, attValue);
				if (temp != null)
				{
					return temp;
				}

			}
		}

		return null;
	}

	/**
	 * Inserts whitespace text nodes before each child, plus one before the closing tag. At level 1
	 * the text is "\n\t", and at level 2 it is "\n\t\t". Only Element children are formatted
	 * recursively.
	 */
	public static synchronized String formatElement(Element e, int indentLevel)
	{
		indentLevel++;
		Node n = e.getFirstChild();

		while (n != null)
		{

			// The whitespace goes before n, so getNextSibling on n never reaches the new nodes.
			// Calling again on the same tree adds another layer of whitespace.
			insertIndent(e, n, indentLevel);
			if (n instanceof Element)
			{

				formatElement((Element) n, indentLevel);

			}

			n = n.getNextSibling();
		}

		indentLevel--;
		// The closing indent is one level shallower than the children's; at level 0 it is a single
		// "\n".
		appendIndent(e, indentLevel);

		return e.toString();

	}

	private static synchronized void insertIndent(Element parent, Node n, int level)
	{

		Document d = parent.getOwnerDocument();
		Text t = null;
		if (level == 0)
		{

			t = d.createTextNode("\n");
			parent.insertBefore(t, n);

		}
		// level nodes are inserted: "\n\t" and then level - 1 "\t" nodes, for example three nodes
		// at level 3.
		for (int i = 0; i < level; i++)
		{

			if (i == 0)
			{
				t = d.createTextNode("\n\t");
			} else
			{
				t = d.createTextNode("\t");
			}
			parent.insertBefore(t, n);

		}

	}

	private static synchronized void appendIndent(Element parent, int level)
	{

		Document d = parent.getOwnerDocument();
		Text t = null;
		if (level == 0)
		{

			t = d.createTextNode("\n");
			parent.appendChild(t);

		}

		for (int i = 0; i < level; i++)
		{

			if (i == 0)
			{

				t = d.createTextNode("\n\t");

			} else
			{
				t = d.createTextNode("\t");
			}
			parent.appendChild(t);

		}

	}

	public static synchronized String toFormattedString(Element e)
	{
		int indentLevel = 0;
		// Changes e in place: the indentation nodes stay in the caller's tree.
		formatElement(e, indentLevel);
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(e), new StreamResult(writer));
			// Returns the element's markup without an XML declaration, or null if the transform
			// fails.
			return writer.toString();
		} catch (TransformerException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public static synchronized void setAttributeValue(Element e, String name, String value)
	{
		// An empty value is ignored, so this cannot set an attribute to "" or remove one.
		if (e == null || name == null || name.length() == 0 || value == null || value.length() == 0)
		{
			return;
		}
		e.setAttribute(name, value);
	}
	
	
	public static synchronized String getAttributeValue(Element e, String name)
	{
		return getAttributeOrDefault(e, name, null);
	}
	
	public static synchronized String getAttributeOrDefault(Element e, String name,String defaultVar)
	{
		
		// The default is used only for a null element or a bad name; a missing attribute gives the
		// empty string from getAttribute.
		if (e == null || name == null || name.length() == 0 )
		{
			return defaultVar;
		}
		else
		{
		return e.getAttribute(name);	
		}
		
	}
	
	/**
	 * 拷贝到路径
	 * 
	 * @param path  路径
	 * @throws TransformerException
	 */
	public void saveToPath(Element e, String path) throws TransformerException {
		// The file is created or overwritten by the transformer.
		DOMSource source = new DOMSource(e);
		File resultFile = new File(path);
		StreamResult result = new StreamResult(resultFile);
		transform(source, result);
	}

	/**
	 * 拷贝到文件
	 * 
	 * @param file  文件
	 * @throws TransformerException
	 */
	public void writeToFile(Element e, File file) throws TransformerException {
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	/**
	 * 拷贝到输出流
	 *
	 * @param outputStream  输出流
	 * @throws TransformerException
	 */
	public void writeToStream(Element e, OutputStream outputStream) throws TransformerException {
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(outputStream);
		transform(source, result);
	}

	/**
	 * 拷贝到输出流
	 *
	 * @param writer  输出流
	 * @throws TransformerException
	 */
	public void writeToWriter(Element e, Writer writer) throws TransformerException {
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(writer);
		transform(source, result);
	}

	/**
	 * 写入流
	 * @param source  DOM源
	 * @param result  输出数据道
	 * @throws TransformerException
	 */
	public void transform(DOMSource source, StreamResult result) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Output is always encoded as GBK, whatever encoding the source used; no indentation is
		// added here.
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(source, result);
	}
}
