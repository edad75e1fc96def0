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

/**
 * Utility class of XML : Convert between XML and string, Parsing XML tree, Append
 * XML element and other related methods that are used to deal with XMLString.
 *
 * @describe :
 * @{Conduct exception handling in parsing XML here.}
 */
public class XmlUtil {

	/**
	 * Returns null if no DocumentBuilder can be created. Like every static method here, it is
	 * synchronized on XmlUtil.class, so calls from different threads run one at a time.
	 */
	public synchronized static Document newDocument() {
		Document doc;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		}catch(Exception e){
			doc = null;
		}
		return doc;
	}

	/**
	 * Returns the root element of one new Document instance.
	 */
	public synchronized static Element newRootElement() {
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

	/**
	 * Parses XML file, and returns the root element.
	 */
	public static synchronized Element parseFile(String filePath) {
		// Returns null for an empty path, a missing file or an unparsable document. parseStream
		// reports parse errors itself instead of throwing.
		if (filePath == null || filePath.length() == 0) {
			return null;
		}
		Element element = null;
		try {
			FileInputStream stream = null;
			stream = new FileInputStream(filePath);
			element = parseStream(stream);
			stream.close();
		} catch (Exception ex) {
			element = null;
		}

		return element;
	}

	/**
	 * Turns off resolution of external entities where the parser supports it.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		// Each feature is set in its own try, so a parser that rejects one still gets the other.
		// An unsupported feature stays at the parser's default.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
			// Feature not supported by this parser.
		}
		try {
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Feature not supported by this parser.
		}
	}

	/**
	 * Parses XML InputStream, and returns the root element.
	 */
	public synchronized static Element parseStream(InputStream stream) {
		// The stream is not closed here; the caller owns it. Returns null after printing the trace
		// on any parse error.
		if (stream == null) {
			return null;
		}
		Element element = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);

			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * Parses XML InputSource, and returns the root element.
	 */
	public synchronized static Element parseSource(InputSource source) {
		// Same rules as parseStream. The source is not closed here.
		if (source == null) {
			return null;
		}
		Element element = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);

			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(source);

			element = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return element;
	}

	/**
	 * Gets all the child elements of one element, and collects them one by one (except Text node) into a array and returns it.  注意：空则返回size为0的数组，不是null
	 */
	public synchronized static Element[] childElements(Element element) {
		// Null input gives null, while an element with no child elements gives an empty array.
		// Document order is kept. Text, comment and other non-element nodes are skipped.
		if (element == null){
			return null;
		}

		Vector results = new Vector();
		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element) {
				results.add((Element) node);
			}
			node = node.getNextSibling();
		}

		Element[] childs = new Element[results.size()];
		results.toArray(childs);
		return childs;
	}

	/**
	 * Collect child elements with name of @name, and return a array, which will not be null if there is no element.
	 * 注意：空则返回size为0的数组，不是null
	 */
	public synchronized static Element[] childElementsByName(Element element, String name) {
		if (element == null || name == null || name.length() == 0){
			return null;
		}

		Vector results = new Vector();
		Node node = element.getFirstChild();

		while (node != null) {
			// getNodeName is the qualified name, so a prefixed "x:item" does not match "item".
			// Only direct children are compared.
			if (node instanceof Element && node.getNodeName().equals(name)) {
				results.add((Element) node);
			}
			node = node.getNextSibling();
		}

		Element[] childs = new Element[results.size()];
		results.toArray(childs);
		return childs;
	}

	public synchronized static Node[] childNodes(Node node) {
		if (node == null){
			return null;
		}

		Vector results = new Vector();
		Node childNode = node.getFirstChild();
		while (childNode != null) {
			// Every child node type is kept, including whitespace text.
			results.add(childNode);
			childNode = childNode.getNextSibling();
		}

		Node[] childs = new Node[results.size()];
		results.toArray(childs);
		return childs;
	}

	/**
	 * Gets the first child element of @element with the name of @name.
	 */
	public synchronized static Element firstChildByName(Element element, String name) {
		// Direct children only. Returns null when none match.
		if (element == null || name == null || name.length() == 0) {
			return null;
		}
		Element result = null;
		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				result = (Element) node;
				break;
			}
			node = node.getNextSibling();
		}
		return result;
	}

	/**
	 * Gets the first child element of @element.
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
	 * Collects all the Text node of @element, and returns an array. Array.size is 0 if no Text is found.
	 */
	public synchronized static String[] textValues(Element element) {
		if (element == null) {
			return null;
		}
		Vector results = new Vector();
		Node node = element.getFirstChild();

		while (node != null) {
			// CDATA sections are Text nodes too, so they are included, as are whitespace-only
			// nodes.
			if (node instanceof Text) {
				results.add(node.getNodeValue());
			}
			node = node.getNextSibling();
		}
		String[] values = new String[results.size()];
		results.toArray(values);
		return values;
	}

	/**
	 * Gets the first non-blank Text node value of @element.
	 */
	public synchronized static String textValue(Element element) {
		if (element == null) {
			return null;
		}
		String result = null;

		Node node = element.getFirstChild();

		while (node != null) {
			if (node instanceof Text) {
				String ret = node.getNodeValue();
				// Whitespace-only nodes are skipped, but the value returned is not trimmed.
				if (ret != null && ret.length() != 0 && ret.trim().length() != 0) {
					result = ret;
					break;
				}
			}
			node = node.getNextSibling();
		}

		return result;
	}

	/**
	 * Searches all the child elements of @root, until an element of the name @tagName is found.
	 * @return If no element is found, null is returned.
	 */
	public synchronized static Element findElement(Element root, String tagName) {
		if (root == null || tagName == null || tagName.length() == 0) {
			return null;
		}

		Node node = null;

		// The root itself is never matched. All direct children are compared before descending.
		// Then each child's subtree is searched in order, so a match under an earlier child wins
		// even when it is deeper than one under a later child.
		Element[] childs = childElements(root);
		for (int i = 0; i < childs.length; i++) {
			if (tagName.equals(childs[i].getNodeName())) {
				return childs[i];
			}
		}
		for (int i = 0; i < childs.length; i++) {
			Node resultNode = (Node) findElement(childs[i], tagName);
			if (resultNode != null) {
				return (Element) resultNode;
			}
		}
		return (Element) node;
	}

	/**
	 * Searches all the child elements of @root, until an Element with attribute value of @attrValue of the attribute of @attrName is found.
	 * @return If no element is found, null is returned.
	 */
	public synchronized static Element findElementByAttribute(Element root, String attrName,
			String attrValue) {
		return findElementByAttributeRecursive(root, attrName, attrValue, true);
	}

	/**
	 * Searches all the child elements of @root, until an Element with attribute value of @attrValue of the attribute of @attrName is found.
	 * @return If no element is found, null is returned.
	 */
	public synchronized static Element findElementByAttributeRecursive(Element root, String attrName,
			String attrValue,boolean recursive) {
		if (root == null || attrName == null || attrName.length() == 0
				|| attrValue == null || attrValue.length() == 0) {
			return null;
		}
		Node node = null;
		Element[] childs = childElements(root);
		for(int i=0; i < childs.length; i++){
			// getAttribute returns an empty string for an absent attribute, and an empty attrValue
			// was rejected above, so elements without the attribute never match.
			if (attrValue.equals(childs[i].getAttribute(attrName))) {
				return childs[i];
			}
		}
		if(recursive){
			for(int i=0; i < childs.length; i++){
				// Deeper levels go through findElementByAttribute, which always recurses. So
				// recursive only decides whether to go below root's children.
				Node resultNode = (Node) findElementByAttribute(childs[i], attrName, attrValue);
				if (resultNode != null) {
					return (Element) resultNode;
				}
			}
		}
		return (Element) node;
	}

	/**
	 * Gets XML content string of element @root.
	 */
	public synchronized static String toXmlString(Element root) {
		// Adds whitespace text nodes to the live tree. Calling it again on the same element adds
		// the indentation again.
		return formatXml(root, 0);
	}

	/**
	 * The internal method which is used to format XML.
	 */
	public synchronized static String formatXml(Element root, int depth) {
		int dep = depth;
		dep++;

		// Only Element children are descended into; comment, CDATA and
		// processing-instruction children just get indentation.
		Node node = root.getFirstChild();
		while (node != null) {
			// Whitespace is inserted before node, so node.getNextSibling() below still reaches the
			// next original child. Example: a child at depth 2 gets "\n\t" then "\t".
			insertIndent(root, node, dep);

			if (node instanceof Element){
				formatXml((Element) node, dep);
			}
			node = node.getNextSibling();
		}

		dep--;
		// This runs even when root had no children, so an empty element gains whitespace content.
		appendIndent(root, dep);
		try {
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The internal method which is used to correct the indent of front each line.
	 */
	private synchronized static void insertIndent(Element root, Node node, int depth) {
		Document d = root.getOwnerDocument();
		if (depth == 0){
			root.insertBefore(d.createTextNode("\n"), node);
		}
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				root.insertBefore(d.createTextNode("\n\t"), node);
			} else {
				root.insertBefore(d.createTextNode("\t"), node);
			}
		}
	}

	/**
	 * The internal method which is used to correct the indent of front each line.
	 */
	private synchronized static void appendIndent(Element root, int depth) {
		Document d = root.getOwnerDocument();
		// Only the outermost level, reached from toXmlString, has depth 0; its closing tag gets a
		// plain newline.
		if (depth == 0){
			root.appendChild(d.createTextNode("\n"));
		}
		for (int i = 0; i < depth; i++) {
			if (i == 0) {
				root.appendChild(d.createTextNode("\n\t"));
			} else {
				root.appendChild(d.createTextNode("\t"));
			}
		}
	}

	public synchronized static void setAttribute(Element element, String name, String value) {
		// Empty names and empty values are ignored silently, so this cannot set an attribute to
		// "".
		if (element == null || name == null || name.length() == 0
				|| value == null || value.length() == 0){
			return;
		}
		element.setAttribute(name, value);
	}

	public synchronized static String getAttribute(Element element, String name) {
		return getAttributeOrDefault(element, name, null);
	}


	/** Returns @defaultValue only when @element or @name is missing. */
	public synchronized static String getAttributeOrDefault(Element element, String name, String defaultValue) {
		if (element == null || name == null || name.length() == 0){
			return defaultValue;
		}
		// An absent attribute yields an empty string here, not defaultValue.
		return element.getAttribute(name);
	}



	/**
	 * Writes the XML data specified in XML Document instance to a file with file name of @fileName.
	 * @throws TransformerException
	 */
	public void writeToFile(Element root, String fileName) throws TransformerException {
		// Unlike the rest of this class, the writers are instance methods. All of them go through
		// transform() and so produce GBK output.
		DOMSource domSource = new DOMSource(root);
		File file = new File(fileName);
		StreamResult streamResult = new StreamResult(file);

		transform(domSource, streamResult);
	}

	/**
	 * Writes the XML data specified in XML Document instance to a file with File instance of @file.
	 * @throws TransformerException
	 */
	public void writeToFile(Element root, File file) throws TransformerException {

		DOMSource domSource = new DOMSource(root);
		StreamResult streamResult = new StreamResult(file);

		transform(domSource, streamResult);
	}

	/**
	 * Writes the XML data specified in XML Document instance to output stream of @os.
	 * @throws TransformerException
	 */
	public void writeToStream(Element root, OutputStream os) throws TransformerException {

		DOMSource domSource = new DOMSource(root);
		StreamResult streamResult = new StreamResult(os);

		transform(domSource, streamResult);
	}

	/**
	 * Writes the XML data specified in XML Document instance to output Writer of @writer.
	 * @throws TransformerException
	 */
	public void writeToWriter(Element root, Writer writer) throws TransformerException {

		DOMSource domSource = new DOMSource(root);
		StreamResult streamResult = new StreamResult(writer);

		transform(domSource, streamResult);
	}

	public void transform(DOMSource domSource, StreamResult streamResult) throws TransformerException {
		//使用一个Transformer转换器，其中包装了XML数据
		Transformer serializer = TransformerFactory.newInstance().newTransformer();
		// A new TransformerFactory is made per call, and only the encoding property is set, so
		// readers of the output must accept GBK.
		serializer.setOutputProperty(OutputKeys.ENCODING,"GBK");
		serializer.transform(domSource, streamResult);
	}

}
