/*
 * Provides static DOM helpers: creating empty documents, parsing files, streams and sources into
 * their root element, walking direct children by type or name, searching descendants by tag name
 * or attribute value, and reading text and attributes. format pretty-prints by inserting
 * whitespace text nodes into the tree itself and then serializing it. The write methods are
 * instance methods that send an element through a Transformer that declares GBK output encoding.
 * Almost every static method is synchronized on the class, so concurrent callers run them one at a
 * time, and most return null on null or empty arguments instead of throwing.
 */
package com.lf.util4;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
	 * Creates a new empty document.
	 * 
	 * @return the new document, or null if it could not be created
	 */
	public synchronized static Document newDocument() {
		// Exceptions are swallowed without output, so a null return is the only sign of failure.
		Document retVal = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			retVal = builder.newDocument();
		} catch (Exception e) {
		}

		return retVal;
	}

	/**
	 * Returns the root element of a newly created empty document.
	 * 
	 * @return the document element, or null if the document cannot be created
	 */
	public synchronized static Element newRootElement() {
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			// The new element becomes the document element, so the returned root already belongs
			// to a document and can create and own children.
			document.appendChild(document.createElement("root"));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}

	/**
	 * Creates a parser factory that does not resolve external entities.
	 */
	private static DocumentBuilderFactory newParserFactory() {
		// The factory asks the parser not to load external entities or external DTDs. A parser
		// that rejects a feature leaves the remaining calls skipped and the factory otherwise
		// usable.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		return factory;
	}

	/**
	 * Returns null for a null or empty path, a file that cannot be opened, or a parse failure.
	 */
	public synchronized static Element parseFile(String file) {
		if (file == null || file.length() == 0)
			return null;

		try {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			// parseStream handles its own parse errors, so the catch here mostly covers opening
			// and closing the file.
			Element retVal = parseStream(fis);
			fis.close();
			return retVal;
		} catch (Exception e) {
		}

		return null;
	}

	public synchronized static Element parseStream(InputStream is) {
		if (is == null)
			return null;

		Element retVal = null;
		try {
			// A new factory and builder are created for each call, so no parser state carries over
			// between calls.
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(is);
			retVal = d.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public synchronized static Element parseSource(InputSource is) {
		if (is == null)
			return null;

		Element retVal = null;
		try {
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(is);
			retVal = d.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Only direct Element children, in document order. The array is empty, not null, when there
	 * are none; null is returned only for a null element.
	 */
	public synchronized static Element[] childElements(Element element) {
		if (element == null)
			return null;

		Vector data = new Vector();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				data.add((Element) n);

		Element retVal[] = new Element[data.size()];
		data.toArray(retVal);

		return retVal;
	}

	public synchronized static Element[] childElements(Element p, String name) {
		if (p == null || name == null || name.length() == 0)
			return null;
		Vector data = new Vector();
		Node node;
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			node = n;
			// getNodeName returns the qualified tag name, so a prefixed element such as a:item
			// matches only the name "a:item".
			if (node instanceof Element && node.getNodeName().equals(name))
				data.add((org.w3c.dom.Element) n);
		}

		org.w3c.dom.Element array[] = new org.w3c.dom.Element[data.size()];
		data.toArray(array);
		return array;
	}

	/**
	 * Returns every direct child of any node type, including text, comments and whitespace.
	 */
	public synchronized static Node[] childNodes(Node node) {
		if (node == null)
			return null;

		Vector data = new Vector();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			data.add(n);

		Node retVal[] = new Node[data.size()];
		data.toArray(retVal);

		return retVal;
	}

	/**
	 * Only direct children are checked, and the first one in document order wins; the result is
	 * null when none matches.
	 */
	public synchronized static Element firstChildNamed(Element p, String name) {
		if (p == null || name == null || name.length() == 0)
			return null;

		Element retval = null;
		Node node;
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			node = n;
			if (node instanceof Element && node.getNodeName().equals(name)) {
				retval = (Element) n;
				break;
			}

		}

		return retval;
	}

	public synchronized static Element firstChildElement(Element p) {
		if (p == null)
			return null;

		Element retval = null;
		Node node;
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			node = n;
			if (node instanceof Element) {
				retval = (Element) n;
				break;
			}

		}

		return retval;
	}

	/**
	 * Collects the values of direct Text children only, whitespace included, so text inside nested
	 * elements is not returned.
	 */
	public synchronized static String[] textValues(Element element) {
		if (element == null)
			return null;

		Vector data = new Vector();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Text)
				data.add(((Text) n).getNodeValue());

		String retVal[] = new String[data.size()];
		data.toArray(retVal);

		return retVal;
	}

	public synchronized static String getText(Element p) {
		if (p == null)
			return null;

		String retval = null;

		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Text) {
				String temp = ((Text) n).getNodeValue();
				// Whitespace-only nodes such as indentation are skipped, but the value that is
				// returned is not trimmed: "  abc " comes back as is.
				if (temp != null && temp.length() != 0 && temp.trim().length() != 0) {
					retval = temp;
					break;
				}
			}
		}

		return retval;
	}

	public synchronized static Element findDescendant(Element p, String name) {
		if (p == null || name == null || name.length() == 0)
			return null;

		// Checks all direct children before going deeper, then searches each child's subtree in
		// turn. A direct child therefore beats any deeper match, and p itself is never tested.
		Element retVal = null;
		Element children[] = childElements(p);
		for (int i = 0; i < children.length; i++) {
			if (name.equals(children[i].getNodeName())) {
				retVal = children[i];
				break;
			}

		}

		if (retVal == null)
			for (int i = 0; i < children.length; i++) {
				retVal = findDescendant(children[i], name);
				if (retVal != null)
					break;
			}

		return retVal;
	}

	public synchronized static Element findByAttribute(Element parent, String attributeName, String attributeValue) {
		return findByAttribute(parent, attributeName, attributeValue, true);
	}

	public synchronized static Element findByAttribute(Element p, String attrName, String attrValue, boolean deep) {
		// The empty-value check means an absent attribute never matches: DOM getAttribute returns
		// "" for an absent attribute, which can never equal the value sought.
		if (p == null || attrName == null || attrName.length() == 0 || attrValue == null || attrValue.length() == 0)
			return null;

		Element retVal = null;
		Element children[] = childElements(p);
		for (int i = 0; i < children.length; i++) {
			if (attrValue.equals(children[i].getAttribute(attrName))) {
				retVal = children[i];
				break;
			}
		}

		if (retVal == null && deep)
			for (int i = 0; i < children.length; i++) {
				// The recursive call uses the three-argument overload, so below the first level
				// the search is always deep; deep=false limits the search to direct children.
				retVal = findByAttribute(children[i], attrName, attrValue);
				if (retVal != null)
					break;
			}

		return retVal;
	}

	/**
	 * The element's tree is modified before it is serialized: calling this twice on the same
	 * element adds a second layer of indentation.
	 */
	public synchronized static String format(Element e) {
		return formatIndented(e, 0);
	}

	public synchronized static String formatIndented(Element p, int level) {
		level++;
		// Indentation is inserted before each existing child; nodes inserted before n are not
		// visited again, because the loop moves forward from n.
		for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
			insertIndentBefore(p, n, level);
			if (n instanceof Element)
				formatIndented((Element) n, level);
		}
		level--;
		// Adds the closing indent one level shallower, so the end tag lines up with the start tag.
		// At the top call this level is 0 and adds just "\n".
		appendIndent(p, level);
		try {
			StringWriter sw = new StringWriter();
			// The Transformer has no output properties set, so the output keeps the default XML
			// declaration and encoding.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(p), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	private synchronized static void insertIndentBefore(Element p, Node before, int level) {
		Document doc = p.getOwnerDocument();
		// Level 0 adds a bare newline. For level n ≥ 1 the result is "\n\t" followed by n-1 tabs;
		// for example, level 2 gives a newline and two tabs.
		if (level == 0) {
			Text node = doc.createTextNode("\n");
			p.insertBefore(node, before);
		}
		for (int i = 0; i < level; i++) {
			if (i == 0) {
				Text node = doc.createTextNode("\n\t");
				p.insertBefore(node, before);
			} else {
				Text node = doc.createTextNode("\t");
				p.insertBefore(node, before);
			}

		}

	}

	private synchronized static void appendIndent(Element p, int level) {
		Document doc = p.getOwnerDocument();
		if (level == 0) {
			Text node = doc.createTextNode("\n");
			p.appendChild(node);
		}
		for (int i = 0; i < level; i++) {
			if (i == 0) {
				Text node = doc.createTextNode("\n\t");
				p.appendChild(node);
			} else {
				Text node = doc.createTextNode("\t");
				p.appendChild(node);
			}
		}

	}

	public synchronized static void setAttribute(Element p, String name, String value) {
		// Null or empty values are ignored, so this cannot set an attribute to the empty string.
		if (p == null || name == null || name.length() == 0 || value == null || value.length() == 0)
			return;
		p.setAttribute(name, value);
	}

	public synchronized static String getAttribute(Element p, String name) {
		return getAttributeOrDefault(p, name, null);
	}

	public synchronized static String getAttributeOrDefault(Element p, String name, String def) {
		String retval = def;
		// The default is returned only for a null element or a null or empty name. For an absent
		// attribute, DOM getAttribute returns "", so def is not used in that case.
		if (p == null || name == null || name.length() == 0)
			return retval;

		retval = p.getAttribute(name);

		return retval;
	}

	/**
	 * Builds a File from the path and delegates to transform, which creates the file's contents.
	 */
	public void writeToFile(Element element, String file) throws TransformerException {
		DOMSource source = new DOMSource(element);
		File f = new File(file);
		StreamResult result = new StreamResult(f);
		transform(source, result);
	}

	public void writeToFile(Element element, File file) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		StreamResult sr = new StreamResult(file);
		transform(domSource, sr);
	}

	public void writeToStream(Element element, OutputStream stream) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		StreamResult sr = new StreamResult(stream);
		transform(domSource, sr);
	}

	public void writeToWriter(Element element, Writer writer) throws TransformerException {
		DOMSource domSource = new DOMSource(element);
		StreamResult sr = new StreamResult(writer);
		transform(domSource, sr);
	}

	/**
	 * A new Transformer is made for each call. The encoding property sets the XML declaration to
	 * GBK; byte targets such as files and streams are written in that encoding, while a Writer
	 * target receives characters.
	 */
	public void transform(DOMSource domSource, StreamResult sr) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer t = factory.newTransformer();
		t.setOutputProperty("encoding", "GBK");
		t.transform(domSource, sr);
	}

}
