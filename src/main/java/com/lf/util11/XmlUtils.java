/*
 * Builds, parses, searches and serializes DOM trees, mostly returning null rather than throwing
 * when input is null, empty or unparsable. Parsing goes through newSafeFactory, which asks the
 * factory to turn off external entity features, and yields the root element, from which the
 * Document is reached by getOwnerDocument. Searches look only at direct children unless they
 * recurse explicitly on top of getChildElements. formatElement changes the tree by inserting
 * whitespace text nodes before serializing, while the instance write methods serialize the element
 * as is through transform. Every public static method is synchronized on the class, so they run
 * one at a time.
 */
package com.lf.util11;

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
	 * Returns an empty Document, or null when no builder can be created; the failure is not
	 * reported.
	 */
	public static synchronized Document newDocument() {

		Document document;
		try {

			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().newDocument();

		} catch (Exception e) {

			document = null;
		}
		return document;
	}

	/**
	 * The new "root" element is appended to its document, so it is that document's element;
	 * returns null on failure after printing the trace.
	 */
	public static synchronized Element newDocumentElement() {

		Element element;

		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder documentBuilder = builderFactory
					.newDocumentBuilder();

			Document document = documentBuilder.newDocument();

			document.appendChild(document.createElement("root"));
			element = document.getDocumentElement();

		} catch (Exception ex) {

			ex.printStackTrace();
			element = null;

		}

		return element;
	}

	/**
	 * A null or empty name gives null without touching the file system, and open failures also
	 * give null; parse errors are handled inside parseStream, which prints them and returns null.
	 */
	public static synchronized Element loadXmlFile(String fileName) {

		Element element;
		InputStream inputStream = null;
		try {

			if (fileName == null || fileName.length() == 0) {

				element = null;
			} else {

				inputStream = new FileInputStream(fileName);
				element = parseStream(inputStream);
				inputStream.close();
			}
		} catch (Exception ex) {

			element = null;

		}

		return element;
	}

	/**
	 * Creates a parser factory that does not load external entities, where the
	 * parser supports it.
	 */
	private static DocumentBuilderFactory newSafeFactory() {

		// A new factory per call, so the feature settings below never carry over between callers.
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();

		// If the first feature is rejected, the second is not tried, and the factory keeps its
		// default for it.
		try {
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// the parser does not support these features
		}

		return builderFactory;
	}

	/**
	 * Returns the parsed document's root element; a null stream gives null, and any parse or
	 * configuration error is printed and gives null. The stream is not closed here.
	 */
	public static synchronized Element parseStream(InputStream inputStream) {

		Element element;

		if (inputStream == null) {
			return null;
		}

		element = null;

		try {

			DocumentBuilderFactory builderFactory = newSafeFactory();

			DocumentBuilder documentBuilder = builderFactory
					.newDocumentBuilder();

			Document document = documentBuilder.parse(inputStream);

			element = document.getDocumentElement();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return element;
	}

	/**
	 * Same as parseStream but reads from an InputSource.
	 */
	public static synchronized Element parseSource(InputSource inputSource) {

		Element element;

		if (inputSource == null) {

			return null;
		}

		element = null;

		try {

			DocumentBuilderFactory builderFactory = newSafeFactory();

			DocumentBuilder documentBuilder = builderFactory
					.newDocumentBuilder();

			Document document = documentBuilder.parse(inputSource);

			element = document.getDocumentElement();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return element;
	}

	/**
	 * Direct element children in document order; text, comments and other nodes are skipped. A
	 * null parent gives null, a childless one an empty array.
	 */
	public static synchronized Element[] getChildElements(Element parent) {

		Element[] elements;

		if (parent == null) {

			elements = null;

		} else {

			Vector vector = new Vector();

			for (Node child = parent.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				if (child instanceof Element) {

					vector.add((Element) child);
				}
			}
			elements = new Element[vector.size()];

			vector.toArray(elements);
		}
		return elements;
	}

	/**
	 * Matches getNodeName exactly, so a prefixed name such as p:item only matches that full
	 * string; a null or empty name gives null.
	 */
	public static synchronized Element[] getChildElementsByName(Element parent,
			String targetName) {

		Element[] elements;
		if (parent == null || targetName == null
				|| targetName.length() == 0) {

			elements = null;

		} else {

			Vector vector = new Vector();

			for (Node child = parent.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				if ((child instanceof Element)
						&& child.getNodeName().equals(targetName)) {

					vector.add((Element) child);
				}
			}
			elements = new Element[vector.size()];

			vector.toArray(elements);
		}

		return elements;
	}

	/**
	 * Every direct child node, whatever its type, in document order.
	 */
	public static synchronized Node[] getChildNodes(Node parent) {
		Node[] nodes;

		if (parent == null) {

			nodes = null;

		} else {

			Vector vector = new Vector();

			Node child;
			for (child = parent.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				vector.add(child);
			}
			nodes = new Node[vector.size()];

			vector.toArray(nodes);
		}

		return nodes;
	}

	/**
	 * First direct element child with exactly that name, or null.
	 */
	public static synchronized Element getFirstChildByName(Element parent,
			String targetName) {

		Element element;
		if (parent == null || targetName == null
				|| targetName.length() == 0) {

			element = null;

		} else {

			element = null;

			for (Node child = parent.getFirstChild(); child != null; child = child
					.getNextSibling())

				if ((child instanceof Element)
						&& child.getNodeName().equals(targetName)) {

					element = (Element) child;

					break;
				}
		}

		return element;
	}

	/**
	 * First direct element child, skipping text nodes such as indentation.
	 */
	public static synchronized Element getFirstChildElement(Element parent) {

		Element element;

		if (parent == null) {

			element = null;

		} else {

			element = null;

			for (Node child = parent.getFirstChild(); child != null; child = child
					.getNextSibling())

				if ((child instanceof Element)) {

					element = (Element) child;

					break;
				}
		}
		return element;
	}

	/**
	 * Values of direct Text children, CDATA sections included since they are Text nodes; text
	 * inside nested elements is not gathered.
	 */
	public static synchronized String[] getTextNodes(Element element) {

		String[] texts;
		if (element == null) {

			texts = null;

		} else {

			Vector vector = new Vector();
			for (Node child = element.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				if (child instanceof Text) {

					vector.add(child.getNodeValue());
				}
			}
			texts = new String[vector.size()];

			vector.toArray(texts);
		}

		return texts;
	}

	/**
	 * First direct Text child that is not empty or whitespace only; it is returned untrimmed, so
	 * "\n\t" is skipped but " a " comes back as is. Null if there is none.
	 */
	public static synchronized String getText(Element element) {

		String text;

		if (element == null) {

			text = null;

		} else {

			text = null;
			for (Node child = element.getFirstChild(); child != null; child = child
					.getNextSibling()) {

				String value;

				if (child instanceof Text
						&& (value = child.getNodeValue()) != null
						&& value.length() != 0
						&& value.trim().length() != 0) {

					text = value;

					break;
				}
			}
		}

		return text;
	}

	/**
	 * Does not test node itself. Each level first checks all direct children, then searches each
	 * child's subtree in turn, so with children A and B a match deep under A is returned before a
	 * child of B with the same name.
	 */
	public static synchronized Element findDescendant(Element node, String name) {

		Element element;
		if (node == null || name == null || name.length() == 0) {

			element = null;

		} else {

			element = null;

			Element elements[] = getChildElements(node);

			int i;
			for (i = 0; i < elements.length; i++) {

				if (name.equals(elements[i].getNodeName())) {

					element = elements[i];

					return element;
				}
			}

			for (i = 0; i < elements.length; i++) {

				if ((element = findDescendant(elements[i], name)) != null) {

					return element;
				}
			}
			element = null;
		}

		return element;
	}

	/**
	 * Always recursive: findByAttribute recurses through this method, so once recurse is true
	 * every depth below is searched.
	 */
	public static synchronized Element findChildByAttribute(Element parent,
			String attribute, String match) {

		return findByAttribute(parent, attribute, match, true);
	}

	/**
	 * Same search order as findDescendant but matching an attribute value, and parent itself is
	 * not checked. A missing attribute reads as an empty string, which never equals the required
	 * non-empty match; with recurse false only direct children are tested.
	 */
	public static synchronized Element findByAttribute(Element parent,
			String attribute, String match, boolean recurse) {

		Element element;

		if (parent == null || attribute == null || attribute.length() == 0
				|| match == null || match.length() == 0) {

			element = null;

		} else {

			element = null;

			Element elements[] = getChildElements(parent);

			int i;
			for (i = 0; i < elements.length; i++) {

				String value = elements[i].getAttribute(attribute);

				if (match.equals(value)) {

					element = elements[i];

					return element;
				}
			}

			if (recurse) {

				for (i = 0; i < elements.length; i++) {

					if ((element = findChildByAttribute(elements[i], attribute,
							match)) != null) {

						return element;
					}
				}
			}
			element = null;
		}

		return element;
	}

	/**
	 * Starts at depth 0, so direct children get one tab of indent.
	 */
	public static synchronized String format(Element element) {

		return formatElement(element, 0);
	}

	/**
	 * Inserts whitespace Text nodes into the tree itself, so each call adds more. Only Element
	 * children are formatted recursively.
	 */
	public static synchronized String formatElement(Element element, int depth) {

		// Children are indented one level deeper than this element.
		depth++;

		Node child = element.getFirstChild();

		for (; child != null; child = child.getNextSibling()) {

			// Whitespace goes before the child, so the new text nodes lie behind the loop's
			// position and are never visited.
			insertIndent(element, child, depth);

			if (child instanceof Element) {

				// The nested call's returned string is not used; only the whitespace it inserts
				// matters here.
				formatElement((Element) child, depth);
			}
		}
		depth--;

		// Puts the closing tag at this element's own depth; at depth 0 that is a bare newline.
		appendIndent(element, depth);

		String string;
		try {
			StringWriter writer = new StringWriter();

			// A new transformer with no output properties set serializes the element and its
			// subtree; on error the trace is printed and null returned.
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();

			transformer.transform(new DOMSource(element), new StreamResult(
					writer));

			string = writer.toString();

		} catch (TransformerException e) {

			e.printStackTrace();
			string = null;
		}

		return string;
	}

	/**
	 * Inserts before node one newline followed by depth tabs: depth 2 adds "\n\t" then "\t", and
	 * depth 0 adds just "\n".
	 */
	private static synchronized void insertIndent(Element element, Node node,
			int depth) {

		Document document = element.getOwnerDocument();

		Text text;
		if (depth == 0) {

			text = document.createTextNode("\n");

			element.insertBefore(text, node);
		}

		for (int i = 0; i < depth; i++) {

			if (i == 0) {

				text = document.createTextNode("\n\t");
			} else {

				text = document.createTextNode("\t");
			}
			element.insertBefore(text, node);
		}
	}

	/**
	 * Same whitespace as insertIndent, appended as the element's last children.
	 */
	private static synchronized void appendIndent(Element element, int depth) {

		Document document = element.getOwnerDocument();

		Text text;
		if (depth == 0) {

			text = document.createTextNode("\n");

			element.appendChild(text);
		}

		for (int i = 0; i < depth; i++) {

			if (i == 0) {

				text = document.createTextNode("\n\t");
			} else {

				text = document.createTextNode("\t");
			}
			element.appendChild(text);
		}
	}

	/**
	 * Does nothing for a null element or a null or empty name or value, so an attribute cannot be
	 * set to an empty string through this method.
	 */
	public static synchronized void setAttribute(Element element,
			String attribute, String value) {

		if (element != null && attribute != null && attribute.length() != 0
				&& value != null && value.length() != 0) {

			element.setAttribute(attribute, value);
		}
	}

	public static synchronized String getAttribute(Element element,
			String attribute) {

		return getAttributeOrDefault(element, attribute, null);
	}

	/**
	 * The default is used only when element or name is null or empty; a missing attribute gives
	 * the empty string from getAttribute, not the default.
	 */
	public static synchronized String getAttributeOrDefault(Element element,
			String attribute, String defaultValue) {

		String value;
		if ((element == null) || (attribute == null)
				|| (attribute.length() == 0)) {

			value = defaultValue;

		} else {

			value = element.getAttribute(attribute);
		}

		return value;
	}

	/**
	 * A relative path resolves against the working directory; transform errors propagate to the
	 * caller.
	 */
	public void writeToPath(Element element, String path)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		File file = new File(path);

		StreamResult streamResult = new StreamResult(file);
		
		transform(domSource, streamResult);

	}

	/**
	 * Each writeTo method wraps the element and its target and defers to transform.
	 */
	public void writeToFile(Element element, File file)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		StreamResult streamResult = new StreamResult(file);

		transform(domSource, streamResult);
	}

	public void writeToStream(Element element, OutputStream outputStream)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);

		StreamResult streamResult = new StreamResult(outputStream);

		transform(domSource, streamResult);
	}

	public void writeToWriter(Element element, Writer writer)
			throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		
		StreamResult streamResult = new StreamResult(writer);

		transform(domSource, streamResult);
	}
	
	/**
	 * Creates a fresh transformer on every call and declares GBK as the output encoding before
	 * serializing; exceptions are not caught here.
	 */
	public void transform(DOMSource source, StreamResult result)
			throws TransformerException {
		
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		
		Transformer transformer = transformerFactory.newTransformer();
		
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		
		transformer.transform(source, result);
		
		return;
	}

}
