package com.dalretra;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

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
 * The static helpers are synchronized on XmlUtils.class, so calls from different threads run one
 * at a time. The write methods are instance methods and are not synchronized.
 */
public class XmlUtils {
	/**
	 * Creates new {@link org.w3c.dom.Document}
	 * 
	 * @return <code>null</code> if new document can not be created
	 */
	public static synchronized Document newDocument() {
		// Returns an empty document with no root element, or null if no builder can be made.
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Returns the document element, a new "root" element, of a newly created document
	 */
	public static synchronized Element newRootElement() {
		Element rtn = null;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("root"));
			rtn = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Creates a parser factory that does not resolve external entities
	 */
	private static DocumentBuilderFactory newParserFactory() {
		// Each feature is set in its own try, so a parser that rejects one still gets the other. A
		// rejected feature keeps that parser's default.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception ignore) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignore) {
		}
		return factory;
	}

	/**
	 * Parses the specified XML source and returns the root DOM element
	 * 
	 * @param filePath
	 *            filePath of the source to parse
	 * @return the root DOM element parsed from the specified XML source;
	 *         <code>null</code> in case of parsing failure
	 */
	public static synchronized Element parseFile(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		try {
			FileInputStream fis = null;
			// Any failure here, including a missing file, gives null with no output. parseStream
			// catches its own errors and returns null, so the stream still reaches close() after a
			// parse failure. Only a failed open skips close, and then there is nothing to close.
			fis = new FileInputStream(filePath);
			Element element = parseStream(fis);
			fis.close();
			return element;
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Parses the specified XML source and returns the root DOM element
	 * 
	 * @param is
	 *            source to parse
	 * @return the root DOM element parsed from the specified XML source;
	 *         <code>null</code> in case of parsing failure
	 */
	public static synchronized Element parseStream(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			// A new factory is built on every call, so the entity settings apply to every parse.
			// Errors are printed and turned into null.
			return newParserFactory().newDocumentBuilder().parse(is).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the specified XML source and returns the root DOM element
	 * 
	 * @param isrc
	 *            source to parse
	 * @return the root DOM element parsed from the specified XML source;
	 *         <code>null</code> in case of parsing failure
	 */
	public static synchronized Element parseSource(InputSource isrc) {
		if (isrc == null) {
			return null;
		}
		try {
			return newParserFactory().newDocumentBuilder().parse(isrc).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets child DOM elements of the parent
	 * 
	 * @param parent
	 * @return <code>null</code> if parent is <code>null</code>
	 */
	public static synchronized Element[] getChildElements(Element parent) {
		// Only direct element children are returned, in document order. Text, comments and other
		// nodes are skipped. An element with no child elements gives an empty array, not null.
		if (parent == null) {
			return null;
		}

		List list = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}

		Element[] elements = new Element[list.size()];
		list.toArray(elements);
		return elements;
	}
	
	/**
	 * Gets child DOM elements with specified name of the parent
	 * 
	 * @param parent
	 * @return <code>null</code> if parent or name is <code>null</code> or
	 *         name is empty
	 */
	public static synchronized Element[] getChildElementsByName(Element parent, String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		List list = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				// getNodeName is the qualified name, so a prefixed element matches only when name
				// carries the same prefix.
				if(n.getNodeName().equals(name))
					list.add((Element) n);
			}
		}

		Element[] elements = new Element[list.size()];
		list.toArray(elements);
		return elements;
	}

	/**
	 * Gets child nodes of the parent
	 * 
	 * @param parent
	 * @return <code>null</code> if parent is <code>null</code>
	 */
	public static synchronized Node[] getChildNodes(Node parent) {
		if (parent == null) {
			return null;
		}

		List list = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Unlike getChildElements, every node type is included, whitespace text too.
			list.add(n);
		}

		Node[] nodes = new Node[list.size()];
		list.toArray(nodes);
		return nodes;
	}

	/**
	 * Gets first child {@link org.w3c.dom.Element} of parent with specified
	 * <code>name</code>
	 * 
	 * @param parent
	 * @param name
	 * @return <code>null</code> if parent has no child <code>Element</code>
	 *         with specified <code>name</code>
	 */
	public static synchronized Element getFirstChildByName(Element parent, String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Element rtn = null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				if (n.getNodeName().equals(name)) {
					rtn = (Element) n;
					break;
				}
			}
		}
		return rtn;
	}

	/**
	 * Gets first child {@link org.w3c.dom.Element} of parent
	 * 
	 * @param parent
	 * @return <code>null</code> if parent has no child <code>Element</code>
	 */
	public static synchronized Element getFirstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}

		Element rtn = null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				rtn = (Element) n;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Gets all direct text values of specified <code>parent</code>
	 * 
	 * @param parent
	 * @return null if <code>parent</code> is null otherwise the array of all
	 *         direct text values. Note: root element as "abcd<sub1>
	 *         xyz</sub1><sub2> pqr</sub2>mnop </root>" returns
	 *         ["abcd", "mnop "]
	 */
	public static synchronized String[] getTextValues(Element parent) {
		if (parent == null) {
			return null;
		}
		List textVals = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// CDATA sections are Text nodes too, so their content is included. Whitespace-only
			// text between elements is returned as is.
			if (n instanceof Text) {
				textVals.add(n.getNodeValue());
			}
		}
		String[] rtn = new String[textVals.size()];
		textVals.toArray(rtn);
		return rtn;
	}

	/**
	 * Gets the first non whitespace text value for specified <code>parent</code>
	 * , Note, node val should not be empty and should not contains only white
	 * space
	 * 
	 * @param parent
	 * @return <code>null</code> if no such text value exists
	 */
	public static synchronized String getText(Element parent) {
		if (parent == null) {
			return null;
		}
		String val = null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) {
				String text = n.getNodeValue();
				// The value is returned untrimmed, and trim() only decides whether it counts as
				// empty. val stays null, so no match gives null.
				if (text != null && text.length() != 0 && text.trim().length() != 0) {
					return text;
				}
			}
		}
		return val;
	}

	/**
	 * Finds {@link org.w3c.dom.Element} with specified <code>name</code> in the
	 * sub tree of the parent. Direct children are checked before descending
	 * into each child in turn.
	 * 
	 * @param parent
	 * @param name
	 * @return null if parent or <code>name</code> is null or name is empty;
	 *         null if parent has no element child; null if no element with
	 *         specified name exists in the parent; otherwise first found element
	 *         in parent's sub tree having specified <code>name</code>
	 */
	public static synchronized Element findElementByName(Element parent, String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}

		Element element = null;
		Element[] elements = getChildElements(parent);

		for (int i = 0; i < elements.length; i++) {
			if (name.equals(elements[i].getNodeName())) {
				return elements[i];
			}
		}
		// Every direct child is checked before any deeper level. After that, each child's whole
		// subtree is searched in turn, so a deep match under an earlier child wins over a
		// shallower one under a later child. Example: a great-grandchild under the first child is
		// found before a grandchild under the second.
		for (int i = 0; i < elements.length; i++) {
			if ((element = findElementByName(elements[i], name)) != null) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Find {@link org.w3c.dom.Element} with specified <code>name</code> and
	 * <code>value</code> in the sub tree of the parent. Direct children are
	 * checked before descending into each child in turn.
	 * 
	 * @param parent
	 * @param name
	 * @param value
	 * @return null if parent, <code>name</code> or value is null or empty;
	 *         null if parent has no element child; null if no element with such
	 *         attr exists in the parent; otherwise first found element in
	 *         parent's sub tree having specified <code>name</code> and
	 *         <code>value</code>
	 */
	public static synchronized Element findElementByAttribute(Element parent, String name, String value) {
		return findElementByAttributeRecursive(parent, name, value, true);
	}

	/**
	 * Find {@link org.w3c.dom.Element} with specified <code>name</code> and
	 * <code>value</code> in the parent. If recursive is <code>true</code>,
	 * the children's sub trees are searched after the direct children.
	 * 
	 * @param parent
	 * @param name
	 * @param value
	 * @return null if parent, <code>name</code> or value is null or empty;
	 *         null if parent has no element child; null if no element with such
	 *         attr exists in the parent; otherwise first found element in
	 *         parent's sub tree having specified <code>name</code> and
	 *         <code>value</code>
	 */
	public static synchronized Element findElementByAttributeRecursive(Element parent, String name, String value,
			boolean recursive) {
		if (parent == null || name == null || name.length() == 0 || value == null || value.length() == 0) {
			return null;
		}
		Element element = null;
		Element[] elements = getChildElements(parent);

		for (int i = 0; i < elements.length; i++) {
			// getAttribute returns an empty string for a missing attribute, and an empty value was
			// rejected above, so elements without the attribute never match.
			if (value.equals(elements[i].getAttribute(name))) {
				return elements[i];
			}
		}
		if (recursive) {
			for (int i = 0; i < elements.length; i++) {
				// The nested search goes through findElementByAttribute, which is always
				// recursive. With recursive = false, only direct children are searched.
				if ((element = findElementByAttribute(elements[i], name, value)) != null) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * Indents the tree of root in place and returns root as an XML string
	 * 
	 * @param root
	 */
	public static synchronized String toXmlString(Element root) {
		toPrettyString(root, 0);
		try {
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(root), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static synchronized String toPrettyString(Element parent, int level) {
		// This adds whitespace text nodes to the tree itself and keeps the existing ones, so
		// calling it twice on the same tree indents again. New nodes go before n, so the loop does
		// not revisit them.
		level++;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			insertIndent(parent, n, level);
			if (n instanceof Element) {
				toPrettyString((Element) n, level);
			}
		}
		level--;
		appendIndent(parent, level);

		return parent.toString();
	}

	private static synchronized void insertIndent(Element parent, Node n, int level) {
		Document doc = parent.getOwnerDocument();
		if (level == 0) {
			parent.insertBefore(doc.createTextNode("\n"), n);
		}
		// Example: level 2 inserts "\n\t" and then "\t" before n, putting n on a new line two tabs
		// in.
		for (int i = 0; i < level; i++) {
			if (i == 0) {
				parent.insertBefore(doc.createTextNode("\n\t"), n);
			} else {
				parent.insertBefore(doc.createTextNode("\t"), n);
			}
		}
	}

	private static synchronized void appendIndent(Element parent, int level) {
		Document doc = parent.getOwnerDocument();
		if (level == 0) {
			// Level 0 is the closing position of the outermost element, which gets a bare newline
			// before its end tag.
			parent.appendChild(doc.createTextNode("\n"));
		}
		// Example: level 1 appends "\n\t", so the end tag of an element nested once lines up with
		// its start tag.
		for (int i = 0; i < level; i++) {
			if (i == 0) {
				parent.appendChild(doc.createTextNode("\n\t"));
			} else {
				parent.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	/**
	 * Sets the specified attribute if all is not null or empty
	 * 
	 * @param parent
	 * @param key
	 * @param value
	 */
	public static synchronized void setAttributeIfValid(Element parent, String key, String value) {
		// An empty key or value leaves any existing attribute unchanged instead of clearing it.
		if (parent == null || key == null || key.length() == 0 || value == null || value.length() == 0) {
			return;
		}
		parent.setAttribute(key, value);
	}

	/**
	 * Gets the specified attribute
	 * 
	 * @param parent
	 * @param key
	 */
	public static synchronized String getAttribute(Element parent, String key) {
		// With a null default, bad arguments give null, while a missing attribute gives "".
		return XmlUtils.getAttributeOrDefault(parent, key, null);
	}

	/**
	 * Gets the specified attribute
	 * 
	 * @param parent
	 * @param key
	 * @param defaultVal
	 * @return defaultVal if parent or key is null or key is empty
	 */
	public static synchronized String getAttributeOrDefault(Element parent, String key, String defaultVal) {
		// defaultVal is returned only for bad arguments. A missing attribute gives the empty
		// string from getAttribute, not defaultVal.
		if (parent == null || key == null || key.length() == 0) {
			return defaultVal;
		}
		return parent.getAttribute(key);
	}

	public void saveToPath(Element element, String savePath) throws TransformerException {
		// The element becomes the root of the written document. transformTo builds a new
		// Transformer on every call.
		this.transformTo(new DOMSource(element), new StreamResult(new File(savePath)));
	}

	public void writeToFile(Element element, File file) throws TransformerException {
		this.transformTo(new DOMSource(element), new StreamResult(file));
	}

	public void writeToStream(Element element, OutputStream os) throws TransformerException {
		this.transformTo(new DOMSource(element), new StreamResult(os));
	}

	public void writeToWriter(Element element, Writer writer) throws TransformerException {
		this.transformTo(new DOMSource(element), new StreamResult(writer));
	}

	public void transformTo(DOMSource ds, StreamResult sr) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// Output is always written and declared as GBK, whatever the encoding of the parsed
		// source. No indent property is set, so the layout comes only from text nodes, such as
		// those toPrettyString adds.
		t.setOutputProperty(OutputKeys.ENCODING, "GBK");
		t.transform(ds, sr);
	}
}
