/*
 * Wraps JAXP DOM calls in static helpers for building empty documents, parsing a file, stream or
 * InputSource into its root element, walking and searching child elements, reading and setting
 * attributes, and re-indenting a tree before turning it into a string. The static methods are
 * synchronized on the class, so no two of them run at the same time. Most of them return null when
 * an argument is null or empty or a parse fails, rather than throwing. The instance methods
 * serialize an element through the shared transform method and do throw TransformerException.
 */
package com.lf.util7;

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

/**单纯为方便操作JAXP的DOM API而封装的一些方法集合
 */
public class XmlUtils {
	

	/**
	 * 根据默认的参数设置创建一个空的Document对象
	 * @return 如果成功则返回Document对象，失败则返回null
	 */
	public synchronized static Document newDocument(){
		// A ParserConfigurationException is swallowed and null is returned without a stack trace,
		// whereas newEmptyRoot prints one.
		try{
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = dbf.newDocumentBuilder();
	        return builder.newDocument();
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 创建一个空的dom树，并返回其根元素
	 */
	public synchronized static Element newEmptyRoot(){
		Element element = null;
		try{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.newDocument();
			// The document element only exists once it is appended, so getDocumentElement returns
			// this fixed-name root; on failure element stays null.
			document.appendChild(document.createElement("root"));
			element = document.getDocumentElement();
		}catch(Exception e){
			e.printStackTrace();
		}
		return element;
	}
	
	/**
	 * 根据指定的文件URL，解析其中的xml文件内容
	 * @param path 文件的path，当前使用的是本地资源文件
	 * @return 返回该XML解析后，其根节点的Element对象
	 */
	public synchronized static Element parseFile(String path){
		if(path==null || path.length()==0)
			return null;
		Element rootElement = null;
		
		try{
			InputStream inputStream = null;
			
	        // parseStream catches its own parse errors and returns null, so a malformed file still
	        // reaches close and yields null; only opening or closing errors land in the catch
	        // below.
	        inputStream = new FileInputStream(path);
	    	rootElement = parseStream(inputStream);
	    	inputStream.close();
		}catch(Exception e){
			return null;
		}
		
		return rootElement;
	}
	
	
	/**
	 * 根据指定的输入流，解析XML文件内容
	 * @param inputStream 包含XML文件内容的输入流
	 * @return 返回该XML解析后，其根节点的Element对象
	 */
	public synchronized static Element parseStream(InputStream inputStream){
		if(inputStream==null){
			return null;
		}
		
		Element rootElement = null;
		
		try{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体（解析器不支持时忽略）
			try{
				// Turning these SAX features off stops the parser from loading external entity
				// content that the XML refers to. A factory that does not recognise a feature
				// throws ParserConfigurationException, which is ignored so parsing still goes
				// ahead.
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// On any parse or I/O failure the stack trace is printed and rootElement stays null,
			// which is what the caller gets back.
			Document document = builder.parse(inputStream);
			rootElement = document.getDocumentElement();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return rootElement;
	}

	
	
	/**
	 * 根据指定的输入源，解析XML文件内容
	 * @param source 包含XML文件内容的源
	 * @return 返回该XML解析后，其根节点的Element对象
	 */
	public synchronized static Element parseSource(InputSource source){
		if(source==null){
			return null;
		}
		
		Element rootElement = null;
		try{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体（解析器不支持时忽略）
			try{
				// Same entity settings as parseStream, applied here to an InputSource, which may
				// carry a byte stream, a character stream or a system id.
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(source);
			rootElement = document.getDocumentElement();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return rootElement;
	}
	
	
	/**
	 * 获取指定根元素下的所有节点
	 * @param rootElement 根元素
	 * @return 返回根元素下的所有节点
	 */
	public synchronized static Element[] childElements(Element rootElement) {
		if(rootElement == null){
			return null;
		}
		
    	// Only direct Element children are kept, in document order. Text, comments and processing
    	// instructions are skipped. A leaf element gives a zero-length array, not null.
    	Vector vec = new Vector();
    	Node firstNode = rootElement.getFirstChild();
    	
    	while (firstNode != null) {
    		if (firstNode instanceof Element) {
    			vec.add( (Element) firstNode);
    		}
    		firstNode = firstNode.getNextSibling();
    	}
    	
    	Element[] elements = new Element[vec.size()];
    	vec.toArray(elements);
    	return elements;
    }
	
	
	/**
	 * 根据指定的元素名称，获取指定根元素下的所有子节点
	 * @param rootElement 根元素
	 * @return 返回根元素下的所有节点
	 */
	public synchronized static Element[] childElementsByName(Element rootElement,String elementName){
		// getNodeName returns the qualified name, so a prefixed child such as "a:item" does not
		// match "item".
		if(rootElement == null || elementName==null || elementName.length()==0){
			return null;
		}
		Vector vector = new Vector();
		for(Node firstNode=rootElement.getFirstChild();firstNode!=null;firstNode=firstNode.getNextSibling()){
			if(firstNode instanceof Element && firstNode.getNodeName().equals(elementName)){
				vector.add(firstNode);
			}
		}
		Element[] elements = new Element[vector.size()];
		vector.toArray(elements);
		return elements;
	}
	
	
	/**
	 *@Description 将指定的节点的所有子节点按照正序放到数组中
	 *@param nodeParent
	 *@return
	 */
	public synchronized static Node[] childNodes(Node nodeParent){
		if(nodeParent == null){
			return null;
		}
		Vector vector = new Vector();
		// Unlike childElements, this keeps every node type, including whitespace-only text between
		// elements.
		for(Node nodeTemp=nodeParent.getFirstChild();nodeTemp!=null;nodeTemp=nodeTemp.getNextSibling()){
			vector.add(nodeTemp);
		}
		Node[] nodes = new Node[vector.size()];
		vector.toArray(nodes);
		return nodes;
	}
	
	
	
	/**
	 * 根据指定的节点名称，获取指定根元素的第一个子节点
	 * @param rootElement 根节点
	 * @param childName 子节点名称
	 * @return 返回指定的子节点
	 */
	public synchronized static Element firstChildByName(Element rootElement,String childName){
		if(rootElement==null || childName==null || childName.length()==0)
			return null;
		Element element=null;
    	// Only direct children are examined, and the first match in document order wins. Deeper
    	// descendants are never reached.
    	for(Node firstNode=rootElement.getFirstChild();firstNode!=null;firstNode=firstNode.getNextSibling()){
    		if(firstNode instanceof Element){
    			String nodeName = firstNode.getNodeName();
    			if(nodeName.equals(childName)){
    				element = (Element)firstNode;
    				break;
    			}
    		}
    	}
    	return element;
	}
	
	
	/**
	 * 获取根元素的第一个子元素，如果有，则返回，否则返回null
	 * @param rootElement 要获取子元素的根元素
	 * @return 返回第一个子元素，如果有的话，否则返回null
	 */
	public synchronized static Element firstChildElement(Element rootElement){
		if(rootElement==null){
			return null;
		}
		Element element = null;
		Node firstNode = rootElement.getFirstChild();
		while(firstNode!=null){
			if(firstNode instanceof Element){
				element = (Element)firstNode;
				break;
			}
			firstNode = firstNode.getNextSibling();
		}
		return element;
	}
	
	
	
	/**
	 * 获取指定根元素的文本值
	 * @param rootElement 根元素
	 * @return 返回文本值数组，该数组的长度为该根元素中子文本节点的文本个数。
	 */
	public synchronized static String[] textValues(Element rootElement) {
		if(rootElement == null){
			return null;
		}
		
		Vector vec = new Vector();
		// CDATA sections are Text nodes too, so their content is included, along with
		// whitespace-only text nodes that firstTextValue skips.
		for(Node firstNode = rootElement.getFirstChild();firstNode!=null;firstNode=firstNode.getNextSibling()){
			if(firstNode instanceof Text){
				String value = firstNode.getNodeValue();
				vec.add(value);
			}
		}
		String[] strings = new String[vec.size()];
		vec.toArray(strings);
		return strings;
	}
	
	
	
	/**
	 * 获取指定根元素下的第一个文本值
	 * @param rootElement 根元素
	 * @return 返回该节点下的第一个文本值
	 */
	public synchronized static String firstTextValue(Element rootElement) {
		if(rootElement == null){
			return null;
		}
		
		String result=null;
		for(Node firstNode = rootElement.getFirstChild();firstNode!=null;firstNode=firstNode.getNextSibling()){
			if(firstNode instanceof Text){
				String value = firstNode.getNodeValue();
				// Null, empty and whitespace-only text nodes are skipped, so for "<a>\n
				// <b/>hi</a>" the result is "hi". The value is returned untrimmed.
				if(value!=null && value.length()!=0 && value.trim().length()!=0){
					result = value;
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 在指定的根元素节点中查找指定名称的节点，找到第一个匹配的则返回，否则返回Null
	 * @param rootElement 根元素
	 * @param searchName 想要找到的节点名称
	 * @return 返回第一个匹配的节点，若无则返回null
	 */
	public synchronized static Element findElementByName(Element rootElement, String searchName) {
		if(rootElement == null || searchName==null || searchName.length()==0){
			return null;
		}
		Element searchElement=null;
		// All direct children are compared before any recursion, so a child-level match beats a
		// deeper one. After that, each child's whole subtree is searched in order. The root itself
		// is never compared.
		Element[] children = childElements(rootElement);
    	for (int cnt = 0; cnt < children.length; cnt++) {
    		if (searchName.equals(children[cnt].getNodeName())) {
    			searchElement=children[cnt];
    			break;
    		}
    	}
    	
    	if(searchElement==null){
	    	for (int cnt = 0; cnt < children.length; cnt++) {
	    		searchElement = findElementByName(children[cnt], searchName);
	    		if(searchElement!=null)
	    			break;
	    	}
    	}
    	
    	return searchElement;
    }

	
	
	/**
	 * Always passes true, so the whole subtree is searched.
	 */
	public synchronized static Element findByAttribute(Element rootElement,String attributeName,String attributeValue){
		return findByAttributeWithRecursion(rootElement,attributeName,attributeValue,true);
	}
	
	
	
	/**
	 *@Description 在指定元素下查找指定属性名，及属性值的元素，找到第一个匹配的则返回，否则返回null
	 *@param rootElement 根元素
	 *@param attributeName 属性名
	 *@param attributeValue 属性值
	 *@return 返回第一个匹配的元素，若无则返回null
	 */
	public synchronized static Element findByAttributeWithRecursion(Element rootElement,String attributeName,String attributeValue,boolean isRecursion){
		if(rootElement == null || attributeName==null || attributeName.length()==0
				|| attributeValue==null || attributeValue.length()==0){
			return null;
		}
		Element searchElement=null;
		Element[] children = childElements(rootElement);
    	for (int cnt = 0,len=children.length; cnt < len; cnt++) {
    		// getAttribute yields an empty string for an absent attribute, and empty
    		// attributeValue was rejected above, so elements lacking the attribute never match.
    		if (attributeValue.equals(children[cnt].getAttribute(attributeName))) {
    			searchElement=children[cnt];
    			break;
    		}
    	}
    	
    	if(searchElement==null && isRecursion){
	    	for (int cnt = 0; cnt < children.length; cnt++) {
	    		// The recursion goes through findByAttribute, which always recurses. With
	    		// isRecursion false, only direct children are checked.
	    		searchElement = findByAttribute(children[cnt], attributeName, attributeValue);
	    		if(searchElement!=null)
	    			break;
	    	}
    	}
    	return searchElement;
    }
	
	
	/**
	 * 获取以缩进格式表示的根元素树形结果的字符串
	 * @param rootElement 要获取的根元素
	 * @return 缩进格式表示的根元素树形结构字符串
	 */
    public synchronized static String toIndentedString(Element rootElement) {
    	// The tree is changed in place by adding whitespace text nodes, so calling this twice on
    	// the same element adds a second layer of indentation.
    	formatIndented(rootElement, 0);
    	try{
    		StringWriter writer = new StringWriter();
    		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(rootElement), new StreamResult(writer));
    		return writer.toString();
    	}catch(TransformerException e){
    		e.printStackTrace();
    		return null;
    	}
    }

	
    /**
     * 通过递归的方式，将元素内容设置成缩进的格式
     * @param rootElement 指定的根元素
     * @param rootLevel 指定的根元素的缩进级别
     * @return
     */
    public synchronized static String formatIndented(Element rootElement, int rootLevel) {
    	// Raising the level first gives the children of a level-0 root one tab. Trace for
    	// <root><a/></root>: "\n\t" is inserted before a; the recursion appends "\n\t" inside the
    	// now non-empty a; finally "\n" is appended to root, giving
    	// "<root>\n\t<a>\n\t</a>\n</root>".
    	rootLevel++;
        Node tempNode=null;
    	for (tempNode = rootElement.getFirstChild();tempNode!=null;tempNode=tempNode.getNextSibling()) {
    		// insertBefore places the new nodes ahead of tempNode, so getNextSibling moves past
    		// them and they are never revisited. Whitespace that was already present is kept
    		// alongside the new indentation.
    		insertIndent(rootElement, tempNode, rootLevel);
    		
    		// Only Element children are formatted recursively. Text, comments and CDATA sections
    		// are left as they are.
    		if(!(tempNode instanceof Element)){
    			
    		}else{
    			formatIndented((Element)tempNode,rootLevel);
    		}
    	}
    	// rootLevel-1 lines the closing tag up with the opening tag's own indent.
    	appendIndent(rootElement,rootLevel-1);
    	
        // Element.toString is implementation-defined and is not the serialized XML.
        // toIndentedString ignores this value.
        return rootElement.toString();
    }

    
    /**
     * 向某元素中插入缩进的换行文本节点
     * @param rootElement 目标元素
     * @param insertNode 在此节点前进行插入
     * @param level 缩进级别
     */
    private synchronized static void insertIndent(Element rootElement,Node insertNode, int level) {
    	Document doc = rootElement.getOwnerDocument();
    	// Level 0 inserts a lone newline. Level n inserts "\n\t" followed by n-1 separate "\t"
    	// nodes, so level 3 becomes three text nodes reading newline plus three tabs.
    	if(level == 0 ){
    		rootElement.insertBefore(doc.createTextNode("\n"),insertNode);
    	}
    	for (int cnt = 0; cnt < level; cnt++) {
    		if(cnt == 0){
    			rootElement.insertBefore(doc.createTextNode("\n\t"),insertNode);
    		}else{
    			rootElement.insertBefore(doc.createTextNode("\t"),insertNode);
    		}
    	}
    }
    
    
    /**
     * 向某元素末尾追加缩进的换行文本节点
     * @param rootElement 目标元素
     * @param level 缩进级别
     */
    private synchronized static void appendIndent(Element rootElement,int level) {
    	Document doc = rootElement.getOwnerDocument();
    	// Same node pattern as insertIndent, but appended after the last child instead of placed
    	// before a given node.
    	if(level == 0 ){
    		rootElement.appendChild(doc.createTextNode("\n"));
    	}
    	for (int cnt = 0; cnt < level; cnt++) {
    		if(cnt == 0){
    			rootElement.appendChild(doc.createTextNode("\n\t"));
    		}else{
    			rootElement.appendChild(doc.createTextNode("\t"));
    		}
    	}
    }
    
    

    /**
     * 设置指定元素的属性，如果属性不存在，则添加属性，如果存在，则修改属性值；
     * 如果元素为空、属性名或属性值为空，则不做任何操作
     * @param element 需要设置属性的元素
     * @param attributeName 属性名称
     * @param attributeValue 属性值
     */
    public synchronized static void setAttribute(Element element,String attributeName,String attributeValue){
    	// Because an empty value is rejected, this can neither set an attribute to "" nor clear
    	// one.
    	if(element == null || attributeName==null || attributeName.length()==0
    			|| attributeValue==null || attributeValue.length()==0){
    		return ;
    	}
    	element.setAttribute(attributeName,attributeValue);
    }
    
    /**
     *@Description 根据指定的属性名称以及指定的元素，获取该元素上相应的属性值
     *@param element 要获取属性值的元素对象
     *@param attributeName 属性的名称
     *@return 返回属性值，如果元素为空或属性名为空，则返回null
     */
    public synchronized static String getAttribute(Element element,String attributeName){
    	return getAttributeOrDefault(element,attributeName,null);
    }
    
    
    
    /**
     * 根据指定属性名称以及指定的元素，获取其属性值
     * @param element 要获取属性的元素
     * @param attributeName 属性名称
     * @param defaultValue 元素为空或属性名为空时返回的默认值
     * @return 返回属性值，如果元素为空或属性名为空，则返回defaultValue
     */
    public synchronized static String getAttributeOrDefault(Element element,String attributeName,String defaultValue){
    	// defaultValue covers only a null element or an empty name. A missing attribute returns
    	// getAttribute's empty string, so getAttribute gives null only for bad arguments.
    	if(element==null || attributeName==null || attributeName.length()==0)
    		return defaultValue;
		return element.getAttribute(attributeName);
    }
    
    
    
    
    /**
     * These four instance methods need an XmlUtils object and are not synchronized. Each wraps its
     * target in a StreamResult and goes through transform, so all share its encoding.
     */
    public void saveToPath(Element rootElement,String filePath) throws TransformerException{
    	DOMSource domSource = new DOMSource(rootElement);
		File file = new File(filePath);
		StreamResult result = new StreamResult(file);
		transform( domSource , result );
    }
    
    
    public void saveToFile(Element rootElement,File file )throws TransformerException{
    	DOMSource domSource = new DOMSource( rootElement );
		StreamResult result = new StreamResult( file );
		transform(domSource , result);
    }
    
  
    
    public void writeToStream( Element rootElement , OutputStream out )throws TransformerException{
    	DOMSource domSource = new DOMSource( rootElement );
		StreamResult result = new StreamResult( out );
		transform(domSource , result);
    }
    
    
    public void writeToWriter( Element rootElement , Writer writer )throws TransformerException{
    	DOMSource domSource = new DOMSource( rootElement );
		StreamResult result = new StreamResult( writer );
		transform(domSource , result);
    }
    
    
    
    public void transform(DOMSource domSource,StreamResult result)throws TransformerException{
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// A fresh identity Transformer is built on every call. GBK sets the declared encoding and
		// the bytes written to files and streams, but a Writer target writes characters in the
		// Writer's own charset.
		transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
		transformer.transform( domSource , result );
	}
}
