/*
 * Wraps the JDK DOM and transform APIs into a small XML toolkit: creating empty documents, parsing
 * a file, stream or InputSource into its root element with external entity loading turned off,
 * walking direct children by type, name or attribute, reading text and attributes, and writing a
 * tree out. Parsing runs from parseFile to parseStream to disableExternalEntities, and failures
 * come back as null rather than as exceptions. Every public static method is synchronized on the
 * class, so those calls run one at a time across threads. Formatting inserts whitespace text nodes
 * into the tree itself, and the instance save methods all funnel into transform, which sets the
 * output encoding to GBK.
 */
package com.lf.digestxml3;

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

public class XmlUtils {

	/**
	 * Returns a new empty Document, or null if no builder can be made; the exception is dropped
	 * without a trace.
	 */
	public static synchronized Document newDocument() {
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
		}
		return doc;
	}

	/**
	 * Builds a fresh document holding only an element named root and returns that element; the
	 * document is reachable through getOwnerDocument. On failure it prints the stack trace and
	 * returns null.
	 */
	public static synchronized Element newRootElement() {
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			doc.appendChild(doc.createElement("root"));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * A null or empty name gives null, as does a file that cannot be opened. A parse failure also
	 * gives null, because parseStream returns null in that case, and the stream is still closed.
	 */
	public static synchronized Element parseFile(String filename) {
		if (filename == null || filename.length() == 0) {
			return null;
		}
		Element root = null;
		try {
			FileInputStream in = null;
			in = new FileInputStream(filename);
			root = parseStream(in);
			in.close();
		} catch (Exception e) {
			return null;
		}
		return root;
	}

	// Turns off external entity and external DTD loading where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String features[] = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (int i = 0; i < features.length; i++) {
			try {
				factory.setFeature(features[i], false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A new factory is created per call, so the entity settings apply to this parse only. Returns
	 * null for null input or for any parse failure, after printing the stack trace.
	 */
	public static synchronized Element parseStream(InputStream in) {
		if (in == null) {
			return null;
		}
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Same as parseStream, but takes an InputSource, which can carry a character stream or system
	 * id instead of bytes.
	 */
	public static synchronized Element parseSource(InputSource src) {
		if (src == null) {
			return null;
		}
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(src);
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Direct Element children only, in document order; text, comments and deeper descendants are
	 * skipped. Returns an empty array when there are none and null only for a null parent.
	 */
	public static synchronized Element[] childElements(Element parent) {
		if (parent == null) {
			return null;
		}
		Vector children = new Vector();
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		Element child[] = new Element[children.size()];
		children.toArray(child);
		return child;
	}

	/**
	 * Matches getNodeName exactly, so a prefixed element such as a:item does not match item.
	 */
	public static synchronized Element[] childElementsByName(Element parent,
			String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}
		Vector children = new Vector();
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if ((node instanceof Element) && node.getNodeName().equals(name)) {
				children.add((Element) node);
			}
		}
		Element child[] = new Element[children.size()];
		children.toArray(child);
		return child;
	}

	/**
	 * Unlike childElements, keeps every node type, including whitespace text between elements.
	 */
	public static synchronized Node[] childNodes(Node element) {
		if (element == null) {
			return null;
		}
		Vector v = new Vector();
		for (Node node = element.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			v.add(node);
		}
		Node result[] = new Node[v.size()];
		v.toArray(result);
		return result;
	}

	/**
	 * First direct child with the given name, or null; deeper levels are not searched.
	 */
	public static synchronized Element firstChildByName(Element parent,
			String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}
		Element e = null;
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if ((node instanceof Element) && node.getNodeName().equals(name)) {
				e = (Element) node;
				break;
			}
		}
		return e;
	}

	/**
	 * First direct Element child, skipping any leading text or comment nodes.
	 */
	public static synchronized Element firstChildElement(Element parent) {
		if (parent == null) {
			return null;
		}
		Element e = null;
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Element) {
				e = (Element) node;
				break;
			}
		}
		return e;
	}

	/**
	 * Values of all direct Text children, whitespace-only ones included. CDATA sections count too,
	 * because they are Text nodes.
	 */
	public static synchronized String[] textValues(Element parent) {
		if (parent == null) {
			return null;
		}
		Vector children = new Vector();
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Text) {
				children.add(node.getNodeValue());
			}
		}
		String values[] = new String[children.size()];
		children.toArray(values);
		return values;
	}

	/**
	 * Returns the first direct Text child that is not blank, untrimmed, so a whitespace run before
	 * the real text is skipped.
	 */
	public static synchronized String firstTextValue(Element parent) {
		if (parent == null) {
			return null;
		}
		String value = null;
		for (Node node = parent.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Text) {
				String s = node.getNodeValue();
				if (s != null && s.length() != 0 && s.trim().length() != 0) {
					value = s;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Checks all direct children first, then searches each child's subtree in order, so the result
	 * is not always the shallowest match. If A comes before B, a name found among A's
	 * grandchildren wins over the same name among B's children.
	 */
	public static synchronized Element findDescendantByName(Element parent,
			String name) {
		if (parent == null || name == null || name.length() == 0) {
			return null;
		}
		Element find = null;
		Element children[] = childElements(parent);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getNodeName())) {
				find = children[i];
				return find;
			}
		}
		for (int i = 0; i < children.length; i++) {
			find = findDescendantByName(children[i], name);
			if (find != null) {
				return find;
			}
		}
		return null;
	}

	/**
	 * Deep-scan form of findByAttribute.
	 */
	public static synchronized Element findByAttribute(Element parent,
			String attrName, String attrValue) {
		return findByAttribute(parent, attrName, attrValue, true);
	}

	/**
	 * Searches in the same order as findDescendantByName and returns the first match or null. An
	 * empty attrValue is rejected up front: getAttribute returns an empty string for a missing
	 * attribute, so an empty value would match any element.
	 */
	public static synchronized Element findByAttribute(Element parent,
			String attrName, String attrValue, boolean deeplyScan) {
		if (parent == null || attrName == null || attrName.length() == 0
				|| attrValue == null || attrValue.length() == 0) {
			return null;
		}
		Element find = null;
		Element children[] = childElements(parent);
		for (int i = 0; i < children.length; i++) {
			if (attrValue.equals(children[i].getAttribute(attrName))) {
				find = children[i];
				return find;
			}
		}
		if (deeplyScan) {
			for (int i = 0; i < children.length; i++) {
				// Only reached when deeplyScan is true, so the three-argument overload, which
				// scans deeply, keeps the same mode.
				find = findByAttribute(children[i], attrName, attrValue);
				if (find != null) {
					return find;
				}
			}
		}
		return null;
	}

	/**
	 * Indents the tree in place before serializing it with a default transformer, so root stays
	 * changed afterwards and a second call indents it again. Returns null if the transform fails.
	 */
	public static synchronized String toFormattedString(Element root) {
		formatElement(root, 0);
		try {
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.transform(new DOMSource(root), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			return null;
		}
	}

	/**
	 * Changes the tree by inserting whitespace text nodes, so formatting twice adds indentation
	 * again. Only Element children are formatted recursively; other nodes are left as they are.
	 */
	public static synchronized String formatElement(Element element, int depth) {
		// Children one level down are indented by depth tabs. For root called with 0, each child
		// gets a newline and one tab before it, each grandchild a newline and two tabs, and root's
		// closing tag just a newline.
		depth++;
		for (Node node = element.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			// The whitespace is inserted before node, so getNextSibling moves past it and the loop
			// never visits its own inserted text.
			insertIndent(element, node, depth);
			if (node instanceof Element) {
				formatElement((Element) node, depth);
			}
		}
		depth--;
		// Runs for every element, so an element with no children still gains a whitespace text
		// child.
		appendIndent(element, depth);
		return element.toString();
	}

	/**
	 * Inserts one text node per level before beforeNode: the first is a newline and a tab, the
	 * rest single tabs, so depth 2 gives a newline and two tabs.
	 */
	private static synchronized void insertIndent(Element owner,
			Node beforeNode, int depth) {
		Document doc = owner.getOwnerDocument();
		if (depth == 0) {
			owner.insertBefore(doc.createTextNode("\n"), beforeNode);
		}
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				owner.insertBefore(doc.createTextNode("\n\t"), beforeNode);
			} else {
				owner.insertBefore(doc.createTextNode("\t"), beforeNode);
			}
		}
	}

	/**
	 * Same layout as insertIndent, appended after the last child so the closing tag lines up;
	 * depth 0 adds just a newline.
	 */
	private static synchronized void appendIndent(Element owner, int depth) {
		Document doc = owner.getOwnerDocument();
		if (depth == 0) {
			owner.appendChild(doc.createTextNode("\n"));
		}
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				owner.appendChild(doc.createTextNode("\n\t"));
			} else {
				owner.appendChild(doc.createTextNode("\t"));
			}
		}
	}

	/**
	 * Silently skips null or empty arguments, so it cannot set an attribute to the empty string
	 * and leaves any existing value in place.
	 */
	public static synchronized void setAttr(Element element, String name,
			String value) {
		if (element == null || name == null || name.length() == 0
				|| value == null || value.length() == 0) {
			return;
		}
		element.setAttribute(name, value);
	}

	public static synchronized String getAttr(Element element, String name) {
		return getAttrOrDefault(element, name, null);
	}

	/**
	 * defaultValue is returned only for a null element or a blank name. For a missing attribute
	 * the DOM's getAttribute result, an empty string, comes back instead.
	 */
	public static synchronized String getAttrOrDefault(Element element,
			String name, String defaultValue) {
		if (element == null || name == null || name.length() == 0) {
			return defaultValue;
		}
		return element.getAttribute(name);
	}

	/**
	 * Instance methods, unlike the static helpers: they need an XmlUtils object and pass errors on
	 * as TransformerException. This one writes the tree under root to the file at path, without
	 * indentation unless formatElement ran first.
	 */
	public void saveToPath(Element root, String path)
			throws TransformerException {
		DOMSource xmlSource = new DOMSource(root);
		File outFile = new File(path);
		StreamResult outResult = new StreamResult(outFile);
		transform(xmlSource, outResult);
	}

	public void saveToFile(Element root, File outFile)
			throws TransformerException {
		DOMSource xmlSource = new DOMSource(root);
		StreamResult outResult = new StreamResult(outFile);
		transform(xmlSource, outResult);
	}

	/**
	 * Same as saveToFile, but writes to the given stream.
	 */
	public void writeToStream(Element root, OutputStream out)
			throws TransformerException {
		DOMSource xmlSource = new DOMSource(root);
		StreamResult outResult = new StreamResult(out);
		transform(xmlSource, outResult);
	}

	/**
	 * Same as saveToFile, but writes characters to the given Writer.
	 */
	public void writeToWriter(Element root, Writer writer)
			throws TransformerException {
		DOMSource xmlSource = new DOMSource(root);
		StreamResult outResult = new StreamResult(writer);
		transform(xmlSource, outResult);
	}

	/**
	 * All four save methods end here. A new factory and transformer are made on each call, and
	 * output is encoded as GBK, which is also the encoding named in the XML declaration.
	 */
	public void transform(DOMSource xmlSource, StreamResult outResult)
			throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");// default
																	// UTF-8
		transformer.transform(xmlSource, outResult);
	}

}
