/*
 * Static helpers for building, parsing, searching, indenting and writing W3C DOM trees, plus four
 * instance methods that serialize an Element. Parsing goes through one factory setup that turns
 * off external entities. Most static methods are synchronized, so they share the class lock and no
 * two of them run at once. Most failures are caught and reported as null, empty arrays or default
 * values rather than exceptions. formatIndented is the one helper that changes the tree it is
 * given.
 */
package com.lf.util3;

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

/**
 * Collection of useful methods when dealing with XML.
 */
public class XmlUtils {

	/**创建文档*/
	public static synchronized Document newDocument(){
		Document d = null;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			builder = factory.newDocumentBuilder();
			d = builder.newDocument();
		}catch(Exception e){}
		return d;
	}

	/**创建空的Element*/
	public static synchronized Element newRootElement(){
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.newDocument();
			// Gives the element the tag name root; its Document can be reached later through
			// getOwnerDocument.
			d.appendChild(d.createElement("root"));
			root = d.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**解析用的factory, 不加载外部实体*/
	private static DocumentBuilderFactory newParserFactory(){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// If the parser rejects a feature, the exception is ignored and the factory is
			// returned with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		return factory;
	}

	/**从文件加载Element*/
	public static synchronized Element loadFile(String path){
		if(path == null || path.length() == 0) return null;
		try{
			InputStream is = null;
			is = new FileInputStream(path);
			// parseStream catches its own errors and returns null, so parse failures also come
			// back here as null.
			Element root = parseStream(is);
			is.close();
			return root;
		}catch(Exception e){
			return null;
		}
	}

	/**从InputStream解析Element*/
	public static synchronized Element parseStream(InputStream is){
		if(is == null) return null;
		Element root = null;
		try {
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(is);
			root = d.getDocumentElement();
		} catch (Exception e) { e.printStackTrace();}
		return root;
	}	

	public static synchronized Element parseSource(InputSource is){
		if(is == null) return null;
		Element root = null;
		try {
			DocumentBuilderFactory factory = newParserFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(is);
			root = d.getDocumentElement();
		} catch (Exception e) { e.printStackTrace();}
		return root;
	}

	/** 得到子Element */
	public static synchronized Element[] getChildElements(Element e){
		if(e == null) return null;
		Vector v = new Vector();
		Node n;
		// Only direct children are listed, in document order; text and comment nodes are skipped.
		// No children give an empty array, not null.
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Element)
				v.add((Element) n);
		}		
		Element children[] = new Element[v.size()];
		v.toArray(children);
		return children;
	}

	/**得到指定名字的子Element*/
	public static synchronized Element[] getChildElementsByName(Element e, String name){
		if(e == null || name == null || name.length() == 0) return null;		
		Vector v = new Vector();
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				v.add((Element) n);

		Element children[] = new Element[v.size()];
		v.toArray(children);
		return children;
	}

	/** 得到子Node */
	public static synchronized Node[] getChildNodes(Node n){
		if(n == null) return null;
		Vector vector;
		Node child;
		vector = new Vector();
		child = n.getFirstChild();
		Node next;
		// Keeps every node type, text and comments included.
		for(; child != null; child = next){
			vector.add(child);
			next = child.getNextSibling();
		}
		Node nodes[] = new Node[vector.size()];
		vector.toArray(nodes);
		return nodes;
	}

	/**得到指定名字的第一个子Element*/
	public static synchronized Element getFirstChildByName(Element e, String name){
		if(e == null || name == null || name.length() == 0) return null;
		Element child = null;
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Element && n.getNodeName().equals(name)) 
			{ child = (Element) n;break; }
		}
		return child;
	}

	/**得到第一个子Element*/
	public static synchronized Element getFirstChildElement(Element e){
		if(e == null) return null;
		Element ele = null;
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Element)
			{ ele = (Element) n;break; }
		}
		return ele;
	}

	/**得到当前Element下的字符串数组*/
	public static synchronized String[] getTextValues(Element e){
		if(e == null) return null;		
		Vector v = new Vector();
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Text)
				v.add(n.getNodeValue());

		String texts[] = new String[v.size()];
		v.toArray(texts);
		return texts;
	}

	/**得到第一个值*/
	public static synchronized String getText(Element e){
		if(e == null) return null;		
		String text = null, value = null;
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Text){
				value = n.getNodeValue();
				// Skips Text children that are empty or only whitespace, but returns the chosen
				// one untrimmed. For "\n  " followed by " abc ", the result is " abc ".
				if (value != null && value.length() != 0 && value.trim().length() != 0)
				{ text = value; break;}
			}
		}
		return text;
	}

	/**按名字获取下面的Element*/
	public static synchronized Element findDescendantByName(Element e, String name){
		if(e == null || name == null || name.length() == 0) return null;		
		Element children[] = null;
		// e itself is never compared; only its descendants are.
		children = getChildElements(e);
		// Checks all direct children before going deeper, then searches each child's subtree in
		// turn, so a match in an early subtree wins over one in a later subtree.
		for (int i = 0; i < children.length; i++){
			if (name.equals(children[i].getNodeName()))
				return children[i];
		}
		for (int j = 0; j < children.length; j++){
			Element found = null;
			found = findDescendantByName(children[j], name);
			if (found != null)
				return found;
		}
		return null;
	}

	/**按属性找Element - 默认递归*/
	public static synchronized Element findDescendantByAttribute(Element 
			e, String attName, String value){
		return findByAttribute(e, attName, value, true);
	}

	/**按属性找Element - recursive为true时递归*/
	public static synchronized Element findByAttribute(Element 
			e, String attName, String value, boolean recursive){	
		if(e == null || attName == null || attName.length() == 0 ||
				value == null || value.length() == 0) return null;		
		Element children[] = null;
		children = getChildElements(e);
		for (int i = 0; i < children.length; i++){
			// DOM getAttribute returns an empty string for a missing attribute, and value must be
			// non-empty, so elements without the attribute never match.
			if (value.equals(children[i].getAttribute(attName)))	return children[i];
		}
		// The deeper levels always recurse, whatever recursive is.
		if(recursive)
		for (int j = 0; j < children.length; j++){
			Element found = null;
			found = findDescendantByAttribute(children[j], attName, value);
			if (found != null) return found;
		}
		return null;
	}

	/**格式化字串*/
	public static synchronized String toFormattedString(Element e){
		return formatIndented(e, 0);
	}

	/**格式化字串*/
	public static synchronized String formatIndented(Element e, int depth){
		// This adds whitespace text nodes to the tree itself, so calling it twice indents twice.
		// Only Element children are formatted recursively. A child at level depth gets "\n" followed
		// by depth tabs, and the closing tag gets one tab less.
		depth++;
		Node secondChild;
		for (Node child = e.getFirstChild(); child != null;) {
			// The indent is inserted before child, so the loop never sees those new nodes again.
			// Existing text children also get indents.
			insertIndent(e, child, depth);
			if (child instanceof Element) {
				formatIndented((Element)child, depth);
			}
			secondChild = child.getNextSibling();
			child = secondChild;
		}
		depth--;
		// After depth-- this is the parent's level, so the closing tag lines up with the opening
		// tag.
		appendIndent(e, depth);
		return toXmlString(e);
	}

	private static String toXmlString(Element e){
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The result holds only the element's markup, with no XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			transformer.transform(new DOMSource(e), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static synchronized void insertIndent(Element e, Node currentChild, int depth) {
		Document d = e.getOwnerDocument();
		// Example: depth 0 inserts one "\n"; depth 2 inserts "\n\t" then "\t" as two separate text
		// nodes.
		if (depth == 0)
			e.insertBefore(d.createTextNode("\n"), currentChild);
		for (int i = 0; i < depth; i++){
			if (i == 0){
				e.insertBefore(d.createTextNode("\n\t"), currentChild);
			}
			else{
				e.insertBefore(d.createTextNode("\t"), currentChild);
			}
		}
	}

	private static synchronized void appendIndent(Element e, int depth){	
		Document d = e.getOwnerDocument();
		if (depth == 0) e.appendChild(d.createTextNode("\n"));
		for (int i = 0; i < depth; i++){
			if (i == 0){
				e.appendChild(d.createTextNode("\n\t"));
			}else{
				e.appendChild(d.createTextNode("\t"));
			}
		}
	}

	/** 设置属性 */
	public static synchronized void setAttribute(Element e, String name, String value){
		if(e == null || name == null || name.length() == 0 || 
		value == null || value.length() == 0) return;		
		e.setAttribute(name, value);
	}

	/** 得到属性 */
	public static synchronized String getAttribute(Element e, String name){
		return getAttributeOrDefault(e, name, null);
	}

	/**从给出的element获得属性，element或属性名为空时返回default值*/
	public static synchronized String getAttributeOrDefault(Element e, String
			name, String defVal){
		// The default covers only a null element or empty name; a missing attribute still returns
		// the empty string from DOM getAttribute.
		if(e == null || name == null || name.length() == 0) return defVal;
		return e.getAttribute(name);
	}

	/**
	 * Unlike the static helpers, the four writers below need an XmlUtils instance and pass
	 * TransformerException to the caller.
	 */
	public void saveToPath(Element e, String path) throws TransformerException{	
		DOMSource source = new DOMSource(e);
		File file = new File(path);
		StreamResult result = new StreamResult(file);
		serialize(source, result);
	}

	/**把Element写入到文件*/
	public void saveToFile(Element e, File f) throws TransformerException{	
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(f);
		serialize(source, result);
	}	

	public void writeToStream(Element e, OutputStream os) throws TransformerException{	
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(os);
		serialize(source, result);
	}

	public void writeToWriter(Element e, Writer w) throws TransformerException{		
		DOMSource source = new DOMSource(e);
		StreamResult result = new StreamResult(w);
		serialize(source, result);
	}	 

	public void serialize(DOMSource domsource, StreamResult sr) throws TransformerException{		
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
	    // Output is declared and encoded as GBK whatever the source document used.
	    transformer.setOutputProperty("encoding", "GBK");
		transformer.transform(domsource, sr);
	}
}
