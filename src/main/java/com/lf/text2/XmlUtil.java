/*
 * Helpers for building, parsing, searching and writing DOM trees through the JAXP parser and
 * transformer. Every static method is synchronized on the class, so they run one at a time. The
 * instance save and write methods are not synchronized, and all of them pass through transform.
 * Most helpers return null for null or empty arguments or on a parse failure, instead of throwing.
 * The searches look only at child nodes of the element they are given, except findDescendantByName
 * and findByAttribute, which recurse.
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

public class XmlUtil {

	/**
	 * Builds a new factory on each call. It returns null, without any message, if no builder can
	 * be created.
	 */
	public synchronized static Document newDocument() {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
		}
		return doc;
	}

	/**
	 * Returns a new document's root element, named "root". The document itself is reached through
	 * getOwnerDocument.
	 */
	public synchronized static Element newDocumentElement() {
		Element e = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document d = builder.newDocument();
			d.appendChild(d.createElement("root"));
			e = d.getDocumentElement();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return e;
	}

	/**
	 * A parse error also gives null here, because parseStream catches it and returns null. The
	 * stream is still closed in that case.
	 */
	public synchronized static Element loadFromPath(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			FileInputStream fis = null;
			fis = new FileInputStream(path);
			Element e = parseStream(fis);
			fis.close();
			return e;
		} catch (Exception ex) {
			return null;
		}
	}

	public synchronized static Element parseStream(InputStream is) {
		if (is == null) {
			return null;
		}
		Element e = null;
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			e = builder.parse(is).getDocumentElement();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return e;
	}

	public synchronized static Element parseSource(InputSource source) {
		if (source == null) {
			return null;
		}
		Element e = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			e = builder.parse(source).getDocumentElement();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return e;
	}

	/**
	 * Returns only the direct Element children, in document order. The array is empty if there are
	 * none, and null only for a null element.
	 */
	public synchronized static Element[] childElements(Element element) {
		if (element == null) {
			return null;
		}
		Vector elements = new Vector();
		Node n = element.getFirstChild();
		while (n != null) {
			if (n instanceof Element) {
				elements.add((Element) n);
			}
			n = n.getNextSibling();
		}
		Element[] ret = new Element[elements.size()];
		elements.toArray(ret);
		return ret;
	}

	public synchronized static Element[] childElementsByName(Element element,
			String tagName) {
		if (element == null || tagName == null || tagName.length() == 0) {
			return null;
		}
		Vector elements = new Vector();
		Node n = element.getFirstChild();
		while (n != null) {
			// Matches getNodeName exactly, so a prefixed name such as "p:item" must be passed with
			// its prefix.
			if (n instanceof Element && n.getNodeName().equals(tagName)) {
				elements.add((Element) n);
			}
			n = n.getNextSibling();
		}
		Element[] ret = new Element[elements.size()];
		elements.toArray(ret);
		return ret;
	}

	public synchronized static Node[] childNodes(Node node) {
		if (node == null) {
			return null;
		}
		Vector v = new Vector();
		Node n = node.getFirstChild();
		while (n != null) {
			v.add(n);
			n = n.getNextSibling();
		}
		Node[] ret = new Node[v.size()];
		v.toArray(ret);
		return ret;
	}

	public synchronized static Element firstChildByName(Element element,
			String name) {
		if (element == null || name == null || name.length() == 0) {
			return null;
		}
		Element ret = null;
		Node n = element.getFirstChild();
		while (n != null) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				ret = ((Element) n);
				break;
			}
			n = n.getNextSibling();
		}
		return ret;
	}

	public synchronized static Element firstChildElement(Element element) {
		if (element == null) {
			return null;
		}
		Element ret = null;
		Node n = element.getFirstChild();
		while (n != null) {
			if (n instanceof Element) {
				ret = ((Element) n);
				break;
			}
			n = n.getNextSibling();
		}
		return ret;
	}

	/**
	 * Returns the value of every direct Text child, including whitespace-only ones, in document
	 * order. DOM CDATA sections are Text nodes, so they are included as well.
	 */
	public synchronized static String[] textValues(Element e) {
		if (e == null) {
			return null;
		}
		Vector result = new Vector();
		Node child = e.getFirstChild();
		while (child != null) {
			if (child instanceof Text) {
				result.add(child.getNodeValue());
			}
			child = child.getNextSibling();
		}
		String ret[] = new String[result.size()];
		result.toArray(ret);
		return ret;
	}

	/**
	 * Skips text that is empty or whitespace only, but returns the chosen text untrimmed. For
	 * example, children "\n\t" and " abc " give " abc ".
	 */
	public synchronized static String firstText(Element e) {
		if (e == null) {
			return null;
		}
		String ret = null;
		Node child = e.getFirstChild();
		while (child != null) {
			if (child instanceof Text) {
				String text = child.getNodeValue();
				if (text != null && text.length() != 0
						&& text.trim().length() != 0) {
					ret = text;
					break;
				}
			}
			child = child.getNextSibling();
		}
		return ret;
	}

	/**
	 * Checks all direct children first, and only then searches depth-first inside each child in
	 * order. The given element is never tested itself. Example: if root holds A, which contains X,
	 * followed by a direct child X, the result is the direct X.
	 */
	public synchronized static Element findDescendantByName(Element current,
			String name) {
		if (current == null || name == null || name.length() == 0) {
			return null;
		}
		Element ret = null;
		Element[] children = childElements(current);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getNodeName())) {
				return children[i];
			}
		}
		for (int i = 0; i < children.length; i++) {
			ret = findDescendantByName(children[i], name);
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	public synchronized static Element findByAttribute(Element root,
			String attrName, String value) {
		return findByAttributeDeep(root, attrName, value, true);
	}

	/**
	 * getAttribute returns "" for an absent attribute, and value must be non-empty, so elements
	 * without the attribute never match. The deep search recurses through findByAttribute, which
	 * is always deep at every lower level.
	 */
	public synchronized static Element findByAttributeDeep(Element root,
			String attrName, String value, boolean deep) {
		if (root == null || attrName == null || attrName.length() == 0
				|| value == null || value.length() == 0) {
			return null;
		}

		Element ret = null;
		Element children[] = childElements(root);
		for (int i = 0; i < children.length; i++) {
			if (value.equals(children[i].getAttribute(attrName))) {
				return children[i];
			}
		}
		if (deep) {
			for (int i = 0; i < children.length; i++) {
				ret = findByAttribute(children[i], attrName, value);
				if (ret != null) {
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * prettyPrint runs first and inserts whitespace text nodes into the element itself, so the
	 * tree is changed. Each further call adds more indentation. The output has no XML declaration.
	 */
	public synchronized static String serialize(Element e) {
		prettyPrint(e, 0);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Inserts a newline and depth tabs before each child, recursing into element children. It then
	 * appends a closing indent one level shallower. The top-level call passes 0. Example: a root
	 * with one empty child a gets "\n\t" before a, "\n\t" inside a, and "\n" before the closing
	 * root tag.
	 */
	public synchronized static String prettyPrint(Element root, int depth) {
		Node child = null;
		depth++;
		// Inserted nodes go before the current child, so the walk through getNextSibling never
		// revisits them.
		for (child = root.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			insertIndent(root, child, depth);
			if (child instanceof Element) {
				prettyPrint((Element) child, depth);
			}
		}
		depth--;
		appendIndent(root, depth);
		return root.toString();
	}

	private synchronized static void insertIndent(Element root, Node before,
			int depth) {
		Document doc = root.getOwnerDocument();
		if (depth == 0) {
			root.insertBefore(doc.createTextNode("\n"), before);
		}
		// Depth n produces a "\n\t" node followed by n-1 "\t" nodes. Depth 0 produces only "\n".
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				root.insertBefore(doc.createTextNode("\n\t"), before);
			} else {
				root.insertBefore(doc.createTextNode("\t"), before);
			}
		}
	}

	private synchronized static void appendIndent(Element root, int depth) {
		Document doc = root.getOwnerDocument();
		if (depth == 0) {
			root.appendChild(doc.createTextNode("\n"));
		}
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				root.appendChild(doc.createTextNode("\n\t"));
			} else {
				root.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	public synchronized static void setAttr(Element elem, String attrName,
			String value) {
		// Empty names and empty values are ignored, so this method cannot set an attribute to "".
		if (elem == null || attrName == null || attrName.length() == 0
				|| value == null || value.length() == 0) {
			return;
		}
		elem.setAttribute(attrName, value);
	}

	public synchronized static String getAttr(Element e, String name) {
		return getAttrOrDefault(e, name, null);
	}

	public synchronized static String getAttrOrDefault(Element elem,
			String name, String defaultValue) {
		// The default applies only for a null element or an empty name. A missing attribute
		// returns "" from getAttribute, not defaultValue.
		if (elem == null || name == null || name.length() == 0) {
			return defaultValue;
		}
		return elem.getAttribute(name);
	}

	public void saveToPath(Element element, String path)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		File result = new File(path);
		StreamResult streamResult = new StreamResult(result);
		transform(source, streamResult);
	}

	public void saveToFile(Element element, File file)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult streamResult = new StreamResult(file);
		transform(source, streamResult);
	}

	public void writeToStream(Element element, OutputStream os)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult stream = new StreamResult(os);
		transform(source, stream);
	}

	public void writeToWriter(Element element, Writer writer)
			throws TransformerException {
		DOMSource source = new DOMSource(element);
		StreamResult stream = new StreamResult(writer);
		transform(source, stream);
	}

	public void transform(DOMSource source, StreamResult stream)
			throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer t = factory.newTransformer();
		// Output is encoded as GBK, and the XML declaration, which is kept here unlike in
		// serialize, names that encoding.
		t.setOutputProperty(OutputKeys.ENCODING, "GBK");
		t.transform(source, stream);
	}
}
