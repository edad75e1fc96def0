package com.lf.util8;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 与更改DOM模型的Utility类。
 * 此类基本上是DOM的API的简单封装。同时加了一些新的方法。
 * 需要完善的地方：1。对异常处理的改进。
 */
public class XmlUtils2 {

	/**
	 * Creates a new XML Document.
	 * 
	 * @return a new XML Document, or null if parser configuration error occurs.
	 */
	public synchronized static Document createDocument() {
		// Every static method is synchronized on the class, so calls from all threads run one at a
		// time. A configuration failure gives null without printing anything.
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		} catch (Exception e) {
		}
		return document;
	}

	/**
	 * Creates a new Root XML Element.
	 * 
	 * @return the root Element, or null if parser configuration error occurs
	 */
	public synchronized static Element createRootElement() {
		Element element = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			document.appendChild(document.createElement("root"));
			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			// TODO Exception处理改进
		}
		return element;
	}

	/**
	 * 从XML文件load一个元素
	 * 
	 * @param fileName
	 *            the input XML file
	 * @return Element the root element
	 */
	public synchronized static Element loadElementFromFile(String fileName) {
		// A null or empty name gives null, and so does any failure to open, parse or close.
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		InputStream stream = null;
		try {
			stream = new FileInputStream(fileName);

			// parseElement catches its own exceptions and returns null, so close is still reached
			// after a parse error.
			Element element = parseElement(stream);
			stream.close();
			return element;
		} catch (Exception e) {
			// TODO Exception处理改进
		}
		return null;
	}

	/**
	 * Parses an input stream into an Document Element.
	 * 
	 * @param inputStream
	 *            the XML content to parse
	 * @return Element the root XML Element
	 */
	public synchronized static Element parseElement(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		Element element = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Returning an empty InputSource stops the parser from opening any DTD or external
			// entity named by systemId, and the document still parses without that content.
			DocumentBuilder builder = factory.newDocumentBuilder();
			// external entities are resolved to empty content
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = builder.parse(inputStream);
			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			// TODO Exception处理
		}
		return element;
	}

	/**
	 * Parses an XML InputSource into an Element
	 * 
	 * @param inputSource
	 *            the XML content to parse
	 * @return Element the root XML Element
	 */
	public synchronized static Element parseElement(InputSource inputSource) {
		// Same behaviour as the InputStream overload: null input or a parse error gives null.
		if (inputSource == null) {
			return null;
		}
		Element element = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// external entities are resolved to empty content
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = builder.parse(inputSource);
			element = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			// TODO Exception处理
		}
		return element;
	}

	/**
	 * Returns 获取子元素。 the Child Elements
	 * 
	 * @param element
	 *            the parent Element to search
	 * @return Element[] the children Elements
	 */

	public synchronized static Element[] childElements(Element element) {
		// Only direct Element children, in document order. The result is an empty array when there
		// are none; null comes only from null input.
		if (element == null) {
			return null;
		}
		Vector vector = new Vector();
		Node node = element.getFirstChild();
		while (node != null) {
			if (node instanceof Element) {
				vector.add(node);
			}
			node = node.getNextSibling();
		}
		Element results[] = new Element[vector.size()];
		vector.toArray(results);
		return results;
	}

	/**
	 * Returns the Child Elements of element named elementName.
	 * 
	 * @param element
	 *            the parent Element
	 * @param elementName
	 *            the name of child Elements to return
	 * @return Element[] an array of Elements
	 */
	public synchronized static Element[] childElementsByName(Element element,
			String elementName) {
		// getNodeName is the qualified name, so a prefixed element such as "ns:item" only matches
		// when elementName includes the prefix.
		if (element == null || elementName == null
				|| elementName.length() == 0) {
			return null;
		}
		Vector vector = new Vector();
		Node node = element.getFirstChild();
		while (node != null) {
			if (node instanceof Element
					&& node.getNodeName().equals(elementName)) {
				vector.add(node);
			}
			node = node.getNextSibling();
		}
		Element results[] = new Element[vector.size()];
		vector.toArray(results);
		return results;
	}

	/**
	 * Returns the Child Nodes of an element.
	 * 
	 * @param node
	 *            the parent XML Node
	 * @return Node[] an array of child Nodes
	 */
	public synchronized static Node[] childNodes(Node node) {
		// Includes every child node type: text, whitespace, comments and elements.
		if (node == null) {
			return null;
		}
		Vector vector = new Vector();
		Node child = node.getFirstChild();
		while (child != null) {
			vector.add(child);
			child = child.getNextSibling();
		}
		Node results[] = new Node[vector.size()];
		vector.toArray(results);
		return results;
	}

	/**
	 * Returns 返回按名字找到的第一个子元素。 the first element with the given name.
	 * 
	 * @param element
	 *            to search
	 * @param elementName
	 *            name of element
	 * @return Element or null if not found
	 */
	public synchronized static Element firstChildByName(Element element,
			String elementName) {
		// Only direct children are searched; deeper matches are not found.
		if (element == null || elementName == null
				|| elementName.length() == 0) {
			return null;
		}
		Element result = null;
		Node node = element.getFirstChild();
		while (node != null) {
			if (node instanceof Element
					&& node.getNodeName().equals(elementName)) {
				result = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return result;
	}

	/**
	 * Returns the first child Element.
	 * 
	 * @param element
	 *            the parent
	 * @return Element or null if not found
	 */
	public synchronized static Element firstChildElement(Element element) {
		if (element == null) {
			return null;
		}
		Element result = null;
		Node node = element.getFirstChild();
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
	 * Gets a String array of any text values.
	 * 
	 * @param element
	 *            the parent to retrieve the text values
	 * @return a String array of text values, or null
	 */
	public synchronized static String[] textValues(Element element) {
		// Direct Text children only, whitespace-only ones included. CDATA sections count because
		// they are Text nodes.
		if (element == null) {
			return null;
		}
		Vector vector = new Vector();
		Node node = element.getFirstChild();
		Text text = null;
		while (node != null) {
			if (node instanceof Text) {
				text = (Text) node;
				vector.add(text.getNodeValue());
			}
			node = node.getNextSibling();
		}
		String[] textValues = new String[vector.size()];
		vector.toArray(textValues);
		return textValues;
	}

	/**
	 * Get the first text value of the parent element.
	 * 
	 * @param element
	 *            the parent to retrieve the text value
	 * @return String, or null if no text values
	 */
	public synchronized static String firstTextValue(Element element) {
		if (element == null) {
			return null;
		}
		String result = null;
		Node node = element.getFirstChild();
		Text text = null;
		while (node != null) {
			if (node instanceof Text) {
				text = (Text) node;
				String candidate = text.getNodeValue();
				// Whitespace-only text is skipped, but the value returned is not trimmed.
				if (candidate != null && candidate.length() != 0
						&& candidate.trim().length() != 0) {

					result = candidate;
					break;
				}
			}
			node = node.getNextSibling();
		}
		return result;
	}

	/**
	 * Returns 递归查找第一个后代元素节点。 the first Descendant Element of node with the given
	 * name.
	 * 
	 * @param node
	 *            the ancestor to search
	 * @param elementName
	 *            The descendant element's name
	 * @return Element or null if not found from the ancestor element
	 */
	public synchronized static Element findDescendant(Element node,
			String elementName) {
		// All direct children are checked before any subtree. Each child's subtree is then
		// searched in order, so a deep match under an earlier child wins over a shallower one
		// under a later child.
		if (node == null || elementName == null || elementName.length() == 0) {
			return null;
		}
		Element result = null;
		Element[] children = childElements(node);
		for (int i = 0; i < children.length; i++) {
			if (elementName.equals(children[i].getNodeName())) {
				result = children[i];
				break;
			}
		}
		if (result == null) {
			for (int i = 0; i < children.length; i++) {
				result = findDescendant(children[i], elementName);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Finds the first descendant element with the given attribute name/value
	 * pair. Includes all descendants of the ancestor.
	 * 
	 * @param ancestor
	 *            the root element to descend
	 * @param attributeName
	 *            the attribute name
	 * @param attributeValue
	 *            the attribute value to search for
	 * @return Element the first matching Element, or null
	 */
	public synchronized static Element findByAttribute(Element ancestor,
			String attributeName, String attributeValue) {
		// Searches all descendants.
		return findByAttribute(ancestor, attributeName, attributeValue, true);
	}

	/**
	 * Finds the first descendant of the ancestor element with the given
	 * attribute name/value pair. The children are checked first; optionally
	 * all descendants are searched afterwards.
	 * 
	 * @param ancestor
	 *            to search
	 * @param attributeName
	 *            name of the attribute
	 * @param attributeValue
	 *            value of the attribute
	 * @param recursive
	 *            true if all descendants to be included, or false for children
	 *            only
	 * @return Element the first matching Element, or null
	 */
	public synchronized static Element findByAttribute(Element ancestor,
			String attributeName, String attributeValue, boolean recursive) {
		// An empty value is refused because getAttribute returns "" for a missing attribute, which
		// would otherwise match every element that lacks it.
		if (ancestor == null || attributeName == null
				|| attributeName.length() == 0 || attributeValue == null
				|| attributeValue.length() == 0) {
			return null;
		}
		Element result = null;
		Element[] children = childElements(ancestor);

		for (int i = 0; i < children.length; i++) {
			if (attributeValue.equals(children[i].getAttribute(attributeName))) {
				return children[i];
			}
		}
		if (recursive) {
			for (int i = 0; i < children.length; i++) {
				// The three-argument overload is always recursive, so once descent starts it goes
				// to full depth.
				result = findByAttribute(children[i], attributeName,
						attributeValue);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Serializes Element subtree to XML, with token separation for
	 * readibility.
	 * 
	 * @param root
	 *            the root Element
	 * @return String the formatted XML Element
	 */
	public synchronized static String toFormattedString(Element root) {
		// The indentation is inserted into the tree itself as text nodes. Calling this twice on
		// the same element adds the whitespace again.
		int level = 0;
		return serializeIndented(root, level);
	}

	/**
	 * Serializes Element subtree to XML, with token separation for
	 * readibility.。序列化元素字树至XML，便于token separation 可读性
	 * 
	 * @param element
	 *            the root Element 根元素
	 * @param level
	 *            the recursion level 递归层次
	 * @return String the formatted XML Element
	 */
	public synchronized static String serializeIndented(Element element,
			int level) {
		level++;
		Node child = element.getFirstChild();
		while (child != null) {
			// Indent nodes go in before child, so the walk continues from child and never revisits
			// them.
			insertIndent(element, child, level);
			// Text nodes, including the indents just inserted, are not descended into.
			if (child instanceof Element) {
				serializeIndented((Element) child, level);
			}
			child = child.getNextSibling();
		}
		// The closing indent sits one level shallower than the children's.
		level--;
		appendIndent(element, level);
		return serializeElement(element);
	}

	/**
	 * Serializes an Element subtree to an XML string without a declaration.
	 * 
	 * @param element
	 *            the Element to serialize
	 * @return String the XML text, or null if the transformation fails
	 */
	private static String serializeElement(Element element) {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Insert an indent token.
	 * 
	 * @param element
	 *            the parent to retrieve the text values
	 * @param beforeElement
	 *            insert the indent before this element
	 * @param level
	 *            the level of API recursion
	 */
	private synchronized static void insertIndent(Element element,
			Node beforeElement, int level) {
		Document document = element.getOwnerDocument();
		// Level 0 gets a bare newline. Level n gets "\n\t" followed by n - 1 separate "\t" nodes,
		// so level 2 yields a newline and two tabs.
		if (level == 0) {
			element.insertBefore(document.createTextNode("\n"), beforeElement);
		}
		for (int indents = 0; indents < level; indents++) {
			if (indents == 0) {
				element.insertBefore(document.createTextNode("\n\t"),
						beforeElement);
			} else {
				element.insertBefore(document.createTextNode("\t"),
						beforeElement);
			}
		}
	}

	/**
	 * Appends an indent token.
	 * 
	 * @param element
	 *            the parent to append text values
	 * @param level
	 *            the level of API recursion
	 */
	private synchronized static void appendIndent(Element element, int level) {
		Document document = element.getOwnerDocument();
		if (level == 0) {
			element.appendChild(document.createTextNode("\n"));
		}
		for (int indents = 0; indents < level; indents++) {
			if (indents == 0) {
				element.appendChild(document.createTextNode("\n\t"));
			} else {
				element.appendChild(document.createTextNode("\t"));
			}
		}
	}

	/**
	 * Sets an element's attribute if neither argument is empty or null.
	 * 
	 * @param element
	 *            the XML element
	 * @param attributeName
	 *            the attribute name
	 * @param attributeValue
	 *            the attribute value
	 */
	public synchronized static void setAttributeSafe(Element element,
			String attributeName, String attributeValue) {
		// An empty value is never written, so this method cannot set an attribute to "".
		if (element == null || attributeName == null
				|| attributeName.length() == 0 || attributeValue == null
				|| attributeValue.length() == 0) {
			return;
		}
		element.setAttribute(attributeName, attributeValue);
	}

	/**
	 * Get the attribute value. Returns null if either argument is null or
	 * empty.
	 * 
	 * @param element
	 *            the XML element
	 * @param attributeName
	 *            the attribute name
	 * @return String the attribute value or null
	 */
	public synchronized static String getAttributeValue(Element element,
			String attributeName) {
		return getAttributeOrDefault(element, attributeName, null);
	}

	/**
	 * Get the attribute value. Returns the default if either argument is null
	 * or empty.
	 * 
	 * @param element
	 *            the XML element
	 * @param attributeName
	 *            the attribute name
	 * @return String the attribute value
	 */
	public synchronized static String getAttributeOrDefault(Element element,
			String attributeName, String defaultValue) {
		// The default applies only to a null element or a bad name. A missing attribute returns ""
		// from getAttribute, not defaultValue.
		if (element == null || attributeName == null
				|| attributeName.length() == 0) {
			return defaultValue;
		}
		return element.getAttribute(attributeName);
	}

	/**
	 * Saves the XML to the specified filename with the default converter to
	 * transform XML text into character data and escape it as necessary for the
	 * XML stream.
	 * 
	 * @param element
	 *            the XML element to write
	 * @param filename
	 *            the filename to write the XML
	 */
	public void saveToFile(Element element, String filename)
			throws TransformerException {
		// StreamResult writes to the path and replaces any existing file content.
		DOMSource source = new DOMSource(element);
		File temp = new File(filename);
		StreamResult result = new StreamResult(temp);
		transform(source, result);
	}

	/**
	 * Writes the XML to the specified File with the default converter to
	 * transform XML text into character data and escape it as necessary for the
	 * XML stream.
	 * 
	 * @param element
	 *            the XML element to write
	 * @param file
	 *            the file to write the XML
	 */
	public void writeToFile(Element element, File file)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult result = new StreamResult(file);
		transform(source, result);
	}

	/**
	 * Writes the XML to the OutputStream with the default converter to
	 * transform XML text into character data and escape it as necessary for the
	 * XML stream.
	 * 
	 * @param element
	 *            the XML element to write
	 * @param outputStream
	 *            the target output stream to write the XML
	 */
	public void writeToStream(Element element, OutputStream outputStream)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult result = new StreamResult(outputStream);
		transform(source, result);
	}

	/**
	 * Writes the XML to the Writer with the default converter to transform XML
	 * text into character data and escape it as necessary for the XML stream.
	 * 
	 * @param element
	 *            the XML element to write
	 * @param writer
	 *            the target writer to write the XML
	 */
	public void writeToWriter(Element element, Writer writer)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult result = new StreamResult(writer);
		transform(source, result);
	}

	/**
	 * Transform the XML from source to result, encoded as GBK.
	 * 
	 * @param source
	 *            the source XML
	 * @param result
	 *            the resulting stream
	 * @exception TransformerException
	 *                if the transformation fails
	 */
	public void transform(DOMSource source, StreamResult result)
			throws TransformerException {
		// A new identity transformer is built for each call, and the output is encoded as GBK. For
		// a Writer target, the encoding only changes the XML declaration, because the characters
		// go straight to the Writer.
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform(source, result);
	}

}
