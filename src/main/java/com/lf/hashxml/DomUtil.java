/*
 * Static helpers that create, parse, search, indent and serialize W3C DOM trees. The parse methods
 * hand back the root element and turn any failure into null instead of throwing. The search
 * helpers walk the direct children through sibling links, and the recursive finders check a whole
 * level before going deeper. toPrettyString changes the tree by inserting whitespace text nodes
 * before it serializes it. The instance write methods all go through transformTo, which sets the
 * output encoding and lets TransformerException reach the caller. Every static method is
 * synchronized on the class, so calls from different threads run one at a time.
 */
package com.lf.hashxml;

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

public class DomUtil
{
	/**
	 * Builds an empty document with a default factory; no parsing happens here, so the hardened
	 * factory is not needed. Any configuration error is swallowed and null is returned.
	 */
	public synchronized static Document newDocument()
	{
		Document document = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			document = documentBuilder.newDocument();
		}
		catch (Exception e)
		{
		}
		return document;
	}

	/**
	 * Returns a fresh element named "root" that is already attached as the document element.
	 * Callers reach its document through getOwnerDocument to create children. On failure it prints
	 * the stack trace and returns null.
	 */
	public synchronized static Element newDocumentElement()
	{
		Element element = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			document.appendChild(document.createElement("root"));
			element = document.getDocumentElement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return element;
	}

	/**
	 * A null or empty name gives null without touching the file system. A missing or unreadable
	 * file makes the stream constructor throw, and the catch turns that into null.
	 */
	public synchronized static Element parseFile(String fileName)
	{
		if ((fileName == null) || (fileName.length() == 0))
		{
			return null;
		}
		try
		{
			Element rtnElement = null;
			FileInputStream fileInputStream = new FileInputStream(fileName);
			rtnElement = parseStream(fileInputStream);
			// parseStream catches its own exceptions and always returns, so this close is reached
			// on every path once the stream has been opened.
			fileInputStream.close();
			return rtnElement;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * The caller owns the stream and must close it, because this method only reads it. Malformed
	 * input prints a stack trace and returns null, so null can mean either no input or bad input.
	 */
	public synchronized static Element parseStream(InputStream inputStream)
	{
		if (inputStream == null)
		{
			return null;
		}
		Element element = null;
		try
		{
			// External entity and DTD loading are switched off, unlike the plain factory in
			// newDocument.
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.parse(inputStream);
			element = document.getDocumentElement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return element;
	}

	public synchronized static Element parseSource(InputSource inputSource)
	{
		if (inputSource == null)
		{
			return null;
		}
		Element element = null;
		try
		{
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document document = documentBuilder.parse(inputSource);
			element = document.getDocumentElement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return element;
	}

	/**
	 * The features have to be set before newDocumentBuilder is called, since a builder takes the
	 * factory's settings when it is created.
	 */
	private static DocumentBuilderFactory newParserFactory()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep parsed input from pulling in external entities or DTDs
		disableFeature(factory,
				"http://xml.org/sax/features/external-general-entities");
		disableFeature(factory,
				"http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory,
				"http://apache.org/xml/features/nonvalidating/load-external-dtd");
		return factory;
	}

	/**
	 * Each feature is set on its own, so a parser that rejects one still gets the others applied.
	 */
	private static void disableFeature(DocumentBuilderFactory factory,
			String feature)
	{
		try
		{
			factory.setFeature(feature, false);
		}
		catch (Exception e)
		{
			// a parser without this feature keeps its default
		}
	}

	/**
	 * Returns only the direct element children, in document order, and skips text, comments and
	 * other node types. A parent with no element children gives an empty array; only a null parent
	 * gives null.
	 */
	public synchronized static Element[] childElements(Element parentElement)
	{
		if (parentElement == null)
		{
			return null;
		}
		Vector vector = new Vector();
		Node tempNode = parentElement.getFirstChild();
		while (tempNode != null)
		{
			if (tempNode instanceof Element)
			{
				vector.add((Element) tempNode);
			}
			tempNode = tempNode.getNextSibling();
		}
		Element elementArray[] = new Element[vector.size()];
		vector.toArray(elementArray);
		return elementArray;
	}

	/**
	 * The match is an exact, case-sensitive comparison against getNodeName, which includes any
	 * prefix as written, such as "a:item". An empty result is an empty array, while bad arguments
	 * give null.
	 */
	public synchronized static Element[] childElementsByName(
			Element parentElement, String elementName)
	{
		if ((parentElement == null) || (elementName == null)
				|| (elementName.length() == 0))
		{
			return null;
		}
		Vector vector = new Vector();
		Node tempNode = parentElement.getFirstChild();
		while (tempNode != null)
		{
			if ((tempNode instanceof Element)
					&& tempNode.getNodeName().equals(elementName))
			{
				vector.add((Element) tempNode);
			}
			tempNode = tempNode.getNextSibling();
		}
		Element elementArray[] = new Element[vector.size()];
		vector.toArray(elementArray);
		return elementArray;
	}

	/**
	 * Unlike childElements, this keeps every direct child, including whitespace text nodes and
	 * comments, in sibling order.
	 */
	public synchronized static Node[] childNodes(Node parentNode)
	{
		if (parentNode == null)
		{
			return null;
		}
		Vector vector = new Vector();
		Node tempNode = parentNode.getFirstChild();
		while (tempNode != null)
		{
			vector.add(tempNode);
			tempNode = tempNode.getNextSibling();
		}
		Node nodeArray[] = new Node[vector.size()];
		vector.toArray(nodeArray);
		return nodeArray;
	}

	/**
	 * Stops at the first direct element child whose node name matches, and returns null when none
	 * does. It does not search deeper than one level.
	 */
	public synchronized static Element firstChildByName(Element parentElement,
			String elementName)
	{

		if ((parentElement == null) || (elementName == null)
				|| (elementName.length() == 0))
		{
			return null;
		}
		Node tempNode = parentElement.getFirstChild();
		Element rtnElement = null;
		while (tempNode != null)
		{
			if ((tempNode instanceof Element)
					&& tempNode.getNodeName().equals(elementName))
			{
				rtnElement = (Element) tempNode;
				break;
			}
			tempNode = tempNode.getNextSibling();
		}
		return rtnElement;
	}

	/**
	 * Whitespace text before the first element is skipped, so for "<p>\n  <a/></p>" the result is
	 * the a element.
	 */
	public synchronized static Element firstChildElement(Element parentElement)
	{

		if (parentElement == null)
		{
			return null;
		}
		Node tempNode = parentElement.getFirstChild();
		Element rtnElement = null;
		while (tempNode != null)
		{
			if (tempNode instanceof Element)
			{
				rtnElement = (Element) tempNode;
				break;
			}
			tempNode = tempNode.getNextSibling();
		}
		return rtnElement;
	}

	/**
	 * Collects every direct Text child as it is, including whitespace-only runs and CDATA
	 * sections, because CDATASection is a Text subtype. Text inside nested elements is not
	 * included.
	 */
	public synchronized static String[] textValues(Element parentElement)
	{
		if (parentElement == null)
		{
			return null;
		}
		Vector vector = new Vector();
		Node tempNode = parentElement.getFirstChild();
		while (tempNode != null)
		{
			if (tempNode instanceof Text)
			{
				vector.add(tempNode.getNodeValue());
			}
			tempNode = tempNode.getNextSibling();
		}
		String textValues[] = new String[vector.size()];
		vector.toArray(textValues);
		return textValues;
	}

	// Returns the first text child that is not blank
	public synchronized static String textValue(Element parentElement)
	{
		if (parentElement == null)
		{
			return null;
		}
		String textValue = null;
		Node tempNode = parentElement.getFirstChild();
		String tmpText = null;
		while (tempNode != null)
		{
			if (tempNode instanceof Text)
			{
				tmpText = tempNode.getNodeValue();
				// Nodes that are empty or made only of whitespace are skipped, but the matching
				// value comes back untrimmed. For children "\n  " and " hi ", the result is " hi
				// ".
				if (tmpText != null && (tmpText.length() != 0)
						&& (tmpText.trim().length() != 0))
				{
					textValue = tmpText;
					break;
				}
			}
			tempNode = tempNode.getNextSibling();
		}
		return textValue;
	}

	// Breadth-first over direct children, then depth-first into each child
	public synchronized static Element findElementByName(Element baseElement,
			String elementName)
	{
		if ((baseElement == null) || (elementName == null)
				|| (elementName.length() == 0))
		{
			return null;
		}
		Element rtnElement = null;
		Element[] childElementArr = DomUtil.childElements(baseElement);
		// Every direct child is checked before any recursion. So if the base has children A (which
		// contains X) and X, the direct X is returned even though A's X comes earlier in document
		// order. The base element itself is never matched.
		for (int i = 0; i < childElementArr.length; i++)
		{
			if (elementName.equals(childElementArr[i].getNodeName()))
			{
				return childElementArr[i];
			}
		}
		// Descends into the children in order and returns the first hit found in any subtree.
		for (int i = 0; i < childElementArr.length; i++)
		{
			rtnElement = DomUtil.findElementByName(childElementArr[i],
					elementName);
			if (rtnElement != null)
			{
				return rtnElement;
			}
		}
		return null;
	}

	/**
	 * Always searches the whole subtree.
	 */
	public synchronized static Element findElementByAttr(Element baseElement,
			String attrKey, String attrVal)
	{

		return findElementByAttrDeep(baseElement, attrKey, attrVal, true);
	}

	public synchronized static Element findElementByAttrDeep(
			Element baseElement, String attrKey, String attrVal,
			boolean searchDeep)
	{
		if ((baseElement == null) || (attrKey == null)
				|| (attrKey.length() == 0) || (attrVal == null)
				|| (attrVal.length() == 0))
		{
			return null;
		}
		Element rtnElement = null;
		Element[] childElementArr = DomUtil.childElements(baseElement);
		for (int i = 0; i < childElementArr.length; i++)
		{
			// getAttribute gives "" for a missing attribute, and an empty attrVal is rejected
			// above, so elements that lack the attribute can never match.
			if (attrVal.equals(childElementArr[i].getAttribute(attrKey)))
			{
				return childElementArr[i];
			}
		}
		// With searchDeep false, only the direct children are examined.
		if (searchDeep)
		{
			for (int i = 0; i < childElementArr.length; i++)
			{
				rtnElement = DomUtil.findElementByAttrDeep(childElementArr[i],
						attrKey, attrVal, searchDeep);
				if (rtnElement != null)
				{
					return rtnElement;
				}
			}
		}
		return null;
	}

	/**
	 * A null element fails inside serializeIndented before the try block.
	 * TransformerConfigurationException is a subclass of TransformerException, so factory problems
	 * also end up as null here.
	 */
	public synchronized static String toPrettyString(Element element)
	{
		// This call changes the caller's tree for good by adding whitespace text nodes. Calling it
		// again on the same tree adds another layer of indentation. Its return value is not used.
		serializeIndented(element, 0);
		try
		{
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// Inserts newline and tab text nodes so the tree is indented by depth
	public synchronized static String serializeIndented(Element curElement,
			int tabLevel)
	{
		Node tmpNode = null;
		// tabLevel is the depth of the children. The root is called with 0, so its children get
		// one tab, their children two, and so on.
		tabLevel++;
		tmpNode = curElement.getFirstChild();
		while (tmpNode != null)
		{
			insertIndent(curElement, tmpNode, tabLevel);
			if (tmpNode instanceof Element)
			{
				serializeIndented((Element) tmpNode, tabLevel);
			}
			tmpNode = tmpNode.getNextSibling();
		}
		tabLevel--;
		// Adds the indent of the closing tag. For a root with one empty child a, the result is
		// <root>\n\t<a>\n\t</a>\n</root>, because even childless elements get a trailing newline
		// and indent.
		appendIndent(curElement, tabLevel);
		// The string returned depends on the toString of the DOM implementation, not on any
		// serializer.
		return curElement.toString();
	}

	/**
	 * Inserts the indent before curNode, so the sibling walk in serializeIndented moves on through
	 * getNextSibling without revisiting the new nodes. A level n of at least 1 gives one "\n\t"
	 * node and then n-1 "\t" nodes, which is a newline plus n tabs; level 0 gives a bare newline.
	 */
	private synchronized static void insertIndent(Element parentElement,
			Node curNode, int tabLevel)
	{
		int i;
		Document document = parentElement.getOwnerDocument();
		if (tabLevel == 0)
		{
			parentElement.insertBefore(document
					.createTextNode((char) 10 + ""), curNode);
		}
		for (i = 0; i < tabLevel; i++)
		{
			if (i == 0)
			{
				parentElement.insertBefore(document
						.createTextNode((char) 10 + "\t"), curNode);
			}
			else
			{
				parentElement.insertBefore(document
						.createTextNode((char) 9 + ""), curNode);
			}
		}
	}

	/**
	 * Builds the same newline-plus-tabs pattern as insertIndent, but appends it as the element's
	 * last children.
	 */
	private synchronized static void appendIndent(Element parentElement,
			int tabLevel)
	{
		int i;
		Document document = parentElement.getOwnerDocument();
		if (tabLevel == 0)
		{
			parentElement.appendChild(document.createTextNode((char) 10 + ""));
		}
		for (i = 0; i < tabLevel; i++)
		{
			if (i == 0)
			{
				parentElement.appendChild(document
						.createTextNode((char) 10 + "\t"));
			}
			else
			{
				parentElement.appendChild(document
						.createTextNode((char) 9 + ""));
			}
		}
	}

	/**
	 * Null or empty arguments return silently, so this method can neither set an empty value nor
	 * clear an attribute.
	 */
	public synchronized static void setAttributeValue(Element element,
			String attributeName, String value)
	{
		if ((element == null) || (attributeName == null)
				|| (attributeName.length() == 0) || (value == null)
				|| (value.length() == 0))
		{
			return;
		}
		element.setAttribute(attributeName, value);
	}

	/**
	 * Gives null only for bad arguments; a missing attribute still gives "".
	 */
	public synchronized static String getAttribute(Element element,
			String attributeName)
	{
		return getAttributeOrDefault(element, attributeName, null);
	}

	public synchronized static String getAttributeOrDefault(Element element,
			String attributeName, String defaultValue)
	{
		if ((element == null) || (attributeName == null)
				|| (attributeName.length() == 0))
		{
			return defaultValue;
		}
		// The default is used only when the arguments are invalid. An element that lacks the
		// attribute returns "" from getAttribute, not defaultValue.
		return element.getAttribute(attributeName);
	}

	/**
	 * These write methods are instance methods, unlike the rest of the class, so they need a
	 * DomUtil object and are not synchronized.
	 */
	public void saveToFile(Element rootNode, String filePathStr)
			throws TransformerException
	{
		DOMSource domSource = new DOMSource(rootNode);
		File file = new File(filePathStr);
		StreamResult streamResult = new StreamResult(file);
		transformTo(domSource, streamResult);
	}

	public void writeToFile(Element rootNode, File file)
			throws TransformerException
	{
		DOMSource domSource = new DOMSource(rootNode);
		StreamResult streamResult = new StreamResult(file);
		transformTo(domSource, streamResult);
	}

	public void writeToStream(Element rootNode, OutputStream outputStream)
			throws TransformerException
	{
		DOMSource domSource = new DOMSource(rootNode);
		StreamResult streamResult = new StreamResult(outputStream);
		transformTo(domSource, streamResult);
	}

	public void writeToWriter(Element rootNode, Writer writer)
			throws TransformerException
	{
		DOMSource domSource = new DOMSource(rootNode);
		StreamResult streamResult = new StreamResult(writer);
		transformTo(domSource, streamResult);
	}

	/**
	 * Uses an identity transformer: the tree is copied unchanged to the result, so any indentation
	 * must already be in the tree, for example from serializeIndented.
	 */
	public void transformTo(DOMSource domSource, StreamResult streamResult)
			throws TransformerException
	{
		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// With byte outputs such as files and streams, the characters are encoded as GBK. With a
		// Writer, only the XML declaration names GBK, and the Writer's own encoding decides the
		// bytes.
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(domSource, streamResult);
	}
}
