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
		// Any failure is swallowed and null returned.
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
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		return factory;
	}

	/**从文件加载Element*/
	public static synchronized Element loadFile(String path){
		// All failures give null. Parse errors already come back as a null root from parseStream.
		if(path == null || path.length() == 0) return null;
		try{
			InputStream is = null;
			is = new FileInputStream(path);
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
		// Direct children only, in document order. Returns an empty array when there are none, and
		// null only for a null element.
		if(e == null) return null;
		Vector v = new Vector();
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Element)
				v.add((Element) n);
		}		
		Element ves[] = new Element[v.size()];
		v.toArray(ves);
		return ves;
	}

	/**得到指定名字的子Element*/
	public static synchronized Element[] getChildElementsByName(Element e, String s){
		if(e == null || s == null || s.length() == 0) return null;		
		Vector v = new Vector();
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(s))
				v.add((Element) n);

		Element ves[] = new Element[v.size()];
		v.toArray(ves);
		return ves;
	}

	/** 得到子Node */
	public static synchronized Node[] getChildNodes(Node n){
		if(n == null) return null;
		Vector vector;
		Node node1;
		vector = new Vector();
		node1 = n.getFirstChild();
		Node n2;
		for(; node1 != null; node1 = n2){
			vector.add(node1);
			n2 = node1.getNextSibling();
		}
		Node ves[] = new Node[vector.size()];
		vector.toArray(ves);
		return ves;
	}

	/**得到指定名字的第一个子Element*/
	public static synchronized Element getFirstChildByName(Element e, String s){
		if(e == null || s == null || s.length() == 0) return null;
		Element child = null;
		Node n2;
		for (n2 = e.getFirstChild(); n2 != null; n2 = n2.getNextSibling()){
			if (n2 instanceof Element && n2.getNodeName().equals(s)) 
			{ child = (Element) n2;break; }
		}
		return child;
	}

	/**得到第一个子Element*/
	public static synchronized Element getFirstChildElement(Element e){
		if(e == null) return null;
		Element ele = null;
		Node n2;
		for (n2 = e.getFirstChild(); n2 != null; n2 = n2.getNextSibling()){
			if (n2 instanceof Element)
			{ ele = (Element) n2;break; }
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

		String ss[] = new String[v.size()];
		v.toArray(ss);
		return ss;
	}

	/**得到第一个值*/
	public static synchronized String getText(Element e){
		if(e == null) return null;		
		String s = null, s2 = null;
		Node n;
		for (n = e.getFirstChild(); n != null; n = n.getNextSibling()){
			if (n instanceof Text){
				s2 = n.getNodeValue();
				// Whitespace-only text nodes are skipped. The chosen text is returned untrimmed.
				if (s2 != null && s2.length() != 0 && s2.trim().length() != 0)
				{ s = s2; break;}
			}
		}
		return s;
	}

	/**按名字获取下面的Element*/
	public static synchronized Element findDescendantByName(Element e, String name){
		if(e == null || name == null || name.length() == 0) return null;		
		Element ves[] = null;
		ves = getChildElements(e);
		// Direct children are checked before any deeper level, so a direct child named X wins over
		// an X nested in an earlier sibling. Below that the search runs depth-first.
		for (int i = 0; i < ves.length; i++){
			if (name.equals(ves[i].getNodeName()))
				return ves[i];
		}
		for (int j = 0; j < ves.length; j++){
			Element ve = null;
			ve = findDescendantByName(ves[j], name);
			if (ve != null)
				return ve;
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
		// An absent attribute reads as "", which is why an empty value is rejected up front.
		if(e == null || attName == null || attName.length() == 0 ||
				value == null || value.length() == 0) return null;		
		Element ves[] = null;
		ves = getChildElements(e);
		for (int i = 0; i < ves.length; i++){
			if (value.equals(ves[i].getAttribute(attName)))	return ves[i];
		}
		// The deeper levels always recurse, whatever recursive is.
		if(recursive)
		for (int j = 0; j < ves.length; j++){
			Element ve = null;
			ve = findDescendantByAttribute(ves[j], attName, value);
			if (ve != null) return ve;
		}
		return null;
	}

	/**格式化字串*/
	public static synchronized String toFormattedString(Element e){
		return formatIndented(e, 0);
	}

	/**格式化字串*/
	public static synchronized String formatIndented(Element e, int l){
		// This adds whitespace text nodes to the tree itself, so calling it twice indents twice.
		// Only Element children are formatted recursively. A child at depth l gets "\n" followed
		// by l tabs, and the closing tag gets one tab less.
		l++;
		Node secondChild;
		for (Node child = e.getFirstChild(); child != null;) {
			insertIndent(e, child, l);
			if (child instanceof Element) {
				formatIndented((Element)child, l);
			}
			// Indent nodes go before child, so moving to child's next sibling never revisits them.
			secondChild = child.getNextSibling();
			child = secondChild;
		}
		l--;
		appendIndent(e, l);
		return toXmlString(e);
	}

	private static String toXmlString(Element e){
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			transformer.transform(new DOMSource(e), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static synchronized void insertIndent(Element e, Node currentChild, int l) {
		Document d = e.getOwnerDocument();
		if (l == 0)
			e.insertBefore(d.createTextNode("\n"), currentChild);
		for (int i = 0; i < l; i++){
			if (i == 0){
				e.insertBefore(d.createTextNode("\n\t"), currentChild);
			}
			else{
				e.insertBefore(d.createTextNode("\t"), currentChild);
			}
		}
	}

	private static synchronized void appendIndent(Element e, int l){	
		Document d = e.getOwnerDocument();
		if (l == 0) e.appendChild(d.createTextNode("\n"));
		for (int i = 0; i < l; i++){
			if (i == 0){
				e.appendChild(d.createTextNode("\n\t"));
			}else{
				e.appendChild(d.createTextNode("\t"));
			}
		}
	}

	/** 设置属性 */
	public static synchronized void setAttribute(Element e, String s, String s1){
		// A null or empty value is ignored and the existing attribute is left in place.
		if(e == null || s == null || s.length() == 0 || 
		s1 == null || s1.length() == 0) return;		
		e.setAttribute(s, s1);
	}

	/** 得到属性 */
	public static synchronized String getAttribute(Element e, String s){
		return getAttributeOrDefault(e, s, null);
	}

	/**从给出的element获得属性，element或属性名为空时返回default值*/
	public static synchronized String getAttributeOrDefault(Element e, String
			name, String defVal){
		// The default applies only to a null element or empty name. A missing attribute returns ""
		// instead.
		if(e == null || name == null || name.length() == 0) return defVal;
		return e.getAttribute(name);
	}

	public void saveToPath(Element e, String s) throws TransformerException{	
		DOMSource domsource1 = new DOMSource(e);
		File file = new File(s);
		StreamResult result = new StreamResult(file);
		serialize(domsource1, result);
	}

	/**把Element写入到文件*/
	public void saveToFile(Element e, File f) throws TransformerException{	
		DOMSource domsource1 = new DOMSource(e);
		StreamResult result = new StreamResult(f);
		serialize(domsource1, result);
	}	

	public void writeToStream(Element e, OutputStream os) throws TransformerException{	
		DOMSource domsource1 = new DOMSource(e);
		StreamResult result = new StreamResult(os);
		serialize(domsource1, result);
	}

	public void writeToWriter(Element e, Writer w) throws TransformerException{		
		DOMSource domsource1 = new DOMSource(e);
		StreamResult result = new StreamResult(w);
		serialize(domsource1, result);
	}	 

	public void serialize(DOMSource domsource, StreamResult sr) throws TransformerException{		
		// A new Transformer is made on each call. Output is written and declared as GBK.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
	    transformer.setOutputProperty("encoding", "GBK");
		transformer.transform(domsource, sr);
	}
}
