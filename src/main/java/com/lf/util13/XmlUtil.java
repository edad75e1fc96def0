/*
 * Static helpers build, parse, walk, search, pretty-print and read attributes of DOM trees, and
 * instance methods serialize an element to a file, stream or writer. Parsing goes through a
 * factory with external entity and external DTD loading switched off and returns the root element;
 * callers reach the Document through getOwnerDocument. Navigation helpers walk only direct
 * children via getFirstChild and getNextSibling, and the find methods recurse on top of
 * getChildElements. Every public static method is synchronized on the class, so those calls run
 * one at a time across threads. formatElement changes the tree it formats, and all write methods
 * share transform's GBK output.
 */
package com.lf.util13;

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
 * XML文件处理类
 */
public class XmlUtil{
    /**
     * 	新建空文档
     * @return Document -新文档(失败返回null)
     */
    public static synchronized Document newDocument(){
    	Document doc=null;
        // Unlike newRootElement, a failure here is swallowed without a trace, so null is the only
        // sign of it.
        try {
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            DocumentBuilder dbd=dbf.newDocumentBuilder();
            doc=dbd.newDocument();
        } catch (Exception e) {
        }
        return doc;
    }


    /**
     * 	取新建空文档的根元素
     * @return Element -根元素
     */
    public static synchronized Element newRootElement(){
    	Element ret=null;
        try {
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            DocumentBuilder dbd=dbf.newDocumentBuilder();
            Document doc=dbd.newDocument();
            // The new document holds one element named root; the caller keeps only that element
            // and reaches the Document through getOwnerDocument.
            doc.appendChild(doc.createElement("root"));
            ret=doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 	取XML文件(文档)
     * @param String -XML文件路径
     * @return Element -根元素
     */
    public static synchronized Element parseFile(String file){
        Element ret=null;
    	if(file==null || file.length()==0) return null;
        try {
            InputStream stm = null;
            // A failure to open returns null with no trace; parseStream catches its own errors, so
            // close still runs after a failed parse.
            stm = new FileInputStream(file);
            ret=parseStream(stm);
            stm.close();
        } catch (Exception e) {
           return null;
        }
        return ret;
    }

    /**
     * 	取流(文档)
     * @param InputStream -XML输入流
     * @return Element -根元素
     */
    public static synchronized Element parseStream(InputStream in){
        Element ret=null;
        // in is not closed here. On a parse failure the stack trace is printed and null is
        // returned.
        if(in==null) return null;
        try {
            DocumentBuilderFactory dbf=newSecureFactory();
            DocumentBuilder dbd=dbf.newDocumentBuilder();
            Document doc=dbd.parse(in);
            ret=doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 	取输入源(文档)
     * @param InputSource -XML输入源
     * @return Element -根元素
     */
    public static synchronized Element parseSource(InputSource source){
        Element ret=null;
        if(source==null) return null;
        try {
            // Same flow as parseStream, but the InputSource can carry a reader or a system id as
            // well as a byte stream.
            DocumentBuilderFactory dbf=newSecureFactory();
            DocumentBuilder dbd=dbf.newDocumentBuilder();
            Document doc=dbd.parse(source);
            ret=doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 	新建不加载外部实体的解析工厂(不支持的特性忽略)
     */
    private static DocumentBuilderFactory newSecureFactory(){
        DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
        // disableFeature drops any feature the implementation rejects, so the factory ends up with
        // whichever of these three switches it accepts, and no exception reaches the caller.
        disableFeature(dbf,"http://xml.org/sax/features/external-general-entities");
        disableFeature(dbf,"http://xml.org/sax/features/external-parameter-entities");
        disableFeature(dbf,"http://apache.org/xml/features/nonvalidating/load-external-dtd");
        return dbf;
    }

    private static void disableFeature(DocumentBuilderFactory dbf,String feature){
        try {
            dbf.setFeature(feature,false);
        } catch (Exception e) {
        }
    }

    /**
     * 	取出所有子元素
     * @param Element -父元素
     * @return Element[] -子元素数组
     */
    public static synchronized Element[] getChildElements(Element pElem){
        // Only direct children are collected, in document order; text, comment and other nodes are
        // skipped, and a parent with no element children gives an empty array, not null.
        if(pElem==null) return null;
        Vector temps=new Vector();
        Node child=pElem.getFirstChild();
        while(child!=null){
            if(child instanceof Element){
                temps.add(child);
            }
            child=child.getNextSibling();
        }
        Element[] ret=new Element[temps.size()];
        temps.toArray(ret);
        return ret;
    }

    public static synchronized Element[] getChildElementsByName(Element pElem,String name){
        if(pElem==null || name==null || name.length()==0) return null;
        Vector temps=new Vector();
        Node child=pElem.getFirstChild();
        while(child!=null){
            // getNodeName is the qualified name, so a child written x:item does not match item;
            // the comparison is exact and case-sensitive.
            if((child instanceof Element) && (child.getNodeName().equals(name))){
                temps.add(child);
            }
            child=child.getNextSibling();
        }
        Element[] ret=new Element[temps.size()];
        temps.toArray(ret);
        return ret;
    }

    /**
     * 	取出所有子节点
     * @param Node -父节点
     * @return Node[] -子节点数组
     */
    public static synchronized Node[] getChildNodes(Node pNode){
        if(pNode==null) return null;
        Vector temps=new Vector();
        Node child=pNode.getFirstChild();
        while(child!=null){
            // Unlike getChildElements, every node type is kept, including whitespace text between
            // elements.
            temps.add(child);
            child=child.getNextSibling();
        }
        Node[] ret=new Node[temps.size()];
        temps.toArray(ret);
        return ret;
    }

    /**
     * 	获取指定名称的第一个子元素(*主要用于针对下级唯一子元素时使用)
     * @param Element -父元素
     * @param String -子元素名称
     * @return Element -返回子元素
     */
    public static synchronized Element getChildElement(Element pElem,String elemName){
        if(pElem==null || elemName==null || elemName.length()==0) return null;
        Node child=pElem.getFirstChild();
        Element ret=null;
        while(child!=null){
            // Stops at the first match in document order; later children with the same name are
            // ignored.
            if((child instanceof Element) && (child.getNodeName().equals(elemName))){
            	ret=(Element)child;
            	break;
            }
            child=child.getNextSibling();
        }
        return ret;
    }

    /**
     * 	获取第一个子元素(*主要用于针对下级唯一子元素时使用)
     * @param Element -父元素
     * @return Element -返回子元素
     */
    public static synchronized Element getFirstChildElement(Element pElem){
        if(pElem==null) return null;
        Node child=pElem.getFirstChild();
        Element ret=null;
        while(child!=null){
            // Skips leading text and comment nodes; the result is null when pElem has no element
            // child.
            if((child instanceof Element)){
            	ret=(Element)child;
            	break;
            }
            child=child.getNextSibling();
        }
        return ret;
    }

    /**
     * 	取所有文本子节点的内容
     * @param Element -父元素
     * @return String[] -文本内容数组
     */
    public static synchronized String[] getTextValues(Element pElem){
        if(pElem==null) return null;
        Vector temps=new Vector();
        Node child=pElem.getFirstChild();
        while(child!=null){
            // CDATA sections are Text nodes too, so their content is included; whitespace-only
            // text is kept, and text inside nested elements is not.
            if(child instanceof Text){
                Text cText=(Text)child;
                temps.add(cText.getNodeValue());
            }
            child=child.getNextSibling();
        }
        String[] ret=new String[temps.size()];
        temps.toArray(ret);
        return ret;
    }

    /**
     * 	取出父节点的第一个非空白文本内容
     * @param Element -父元素
     * @return String -文本内容(没有返回null)
     */
    public static synchronized String getText(Element pElem){
        if(pElem==null) return null;
        String ret=null;
        Node child=pElem.getFirstChild();
        while(child!=null){
            if(child instanceof Text){
                Text cText=(Text)child;
                String value=cText.getNodeValue();
                // Whitespace-only nodes are skipped, but the chosen value is returned untrimmed:
                // children "\n  " and " ab " give " ab ".
                if(value!=null && value.length()!=0 && value.trim().length()!=0) return value;
            }
            child=child.getNextSibling();
        }
        return ret;
    }

    /**
     * 	查找元素(返回第一个查找到的元素)
     * @param Element -父元素
     * @param String -查找TAG名称
     * @return Element -查找到的子元素(如果没有返回null)
     */
    public static synchronized Element findElement(Element pElem,String findName){
        if(pElem==null || findName==null || findName.length()==0) return null;
        Element ret=null;
        // pElem itself is never tested. All direct children are checked first, then each child's
        // subtree in turn, so the result need not be the shallowest match: with children A and B,
        // where A holds C holding X and B holds X directly, the X under C is returned.
        Element[] elems=getChildElements(pElem);
        for(int i=0;i<elems.length;i++){
            if(findName.equals(elems[i].getNodeName())){
                ret=elems[i];
                return ret;
            }
        }
        for(int i=0;i<elems.length;i++){
           ret=findElement(elems[i],findName);
           if(ret!=null) break;
        }
        return ret;
    }

    /**
     * 	查找元素(返回第一个查找到的元素)，以元素属性值为查询条件，递归查找子元素
     */
    public static synchronized Element findElementByAttribute(Element pElem,String attrKey,String attrValue){
    	return findElementByAttribute(pElem,attrKey,attrValue,true);
    }

    /**
     * 	查找元素(返回第一个查找到的元素)，以元素属性值为查询条件
     * @param Element -父元素
     * @param String -属性名称
     * @param String -属性值
     * @param boolean -是否递归查找子元素
     * @return Element -查找到的子元素(如果没有返回null)
     */
    public static synchronized Element findElementByAttribute(Element pElem,String attrKey,String attrValue,boolean recursive){
        if(pElem==null || attrKey==null || attrKey.length()==0 || attrValue==null || attrValue.length()==0) return null;
        Element ret=null;
        Element[] elems=getChildElements(pElem);
        for(int i=0;i<elems.length;i++){
            // Every direct child is checked before any descent, in the same order as findElement.
            if(attrValue.equals(elems[i].getAttribute(attrKey))){
                ret=elems[i];
                return ret;
            }
        }
        if(recursive){
        	for(int i=0;i<elems.length;i++){
        		// The recursive call goes through the three-argument overload, which passes true,
        		// so deeper levels keep searching too.
        		ret=findElementByAttribute(elems[i],attrKey,attrValue);
        		if(ret!=null) break;
        	}
        }
        return ret;
    }

    /**
     * 	格式化元素(将其子元素以缩进结构进行处理)
     * @param Element -父元素
     * @return String -元素的XML字符串
     */
    public static synchronized String toXmlString(Element pElem){

        // Formatting inserts text nodes into pElem's own subtree, so the caller's tree is changed,
        // not copied.
        return formatElement(pElem, 0);
    }

    /**
     * 	格式化元素(将其子元素以缩进结构进行处理)
     * @param Element -父元素
     * @param int -缩进层级
     * @return String -元素的XML字符串
     */
    public static synchronized String formatElement(Element pElem,int level){
        // Changes the tree by inserting whitespace text nodes before every child and at the end of
        // each element, so formatting the same tree twice indents it further. Every child that
        // is an Element is formatted in turn.
        ++level;
        // Indents go before child, so getNextSibling from child skips past them and the loop never
        // visits text it added. Example: <root><a/></root> becomes <root>, newline, tab, <a>,
        // newline, tab, </a>, newline, </root>, since the empty a gets an indent appended at level
        // 1 and root gets a bare newline at level 0.
        Node child=pElem.getFirstChild();
        while (child!=null) {
            insertIndent(pElem,child,level);
            if (child instanceof Element) {
                formatElement((Element)child, level);
            }
            child = child.getNextSibling();
        }
        --level;
        // level is back at this element's own depth, so its closing tag lines up with its opening
        // tag.
        appendIndent(pElem,level);
        try {
            StringWriter sw=new StringWriter();
            // A fresh transformer serializes pElem with no XML declaration; this runs at every
            // recursion level, but the recursive calls above discard their strings.
            Transformer trans=TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
            trans.transform(new DOMSource(pElem), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException e) {
            // The fallback is whatever the DOM implementation's toString gives, which need not be
            // XML.
            return pElem.toString();
        }
    }

    /**
     * 	插入缩进字符串
     * @param Element -父元素
     * @param Node -在该节点前插入
     * @param int -缩进层级
     */
    private static synchronized void insertIndent(Element pElem,Node nextChild,int level){
        Document doc=pElem.getOwnerDocument();
        // Level 0 inserts a bare newline; level n inserts a newline and n tabs as n separate text
        // nodes, e.g. level 3 gives "\n\t", "\t", "\t".
        if(level==0) pElem.insertBefore(doc.createTextNode("\n"), nextChild);
        for(int i=0;i<level;i++){
            if(i==0)
                pElem.insertBefore(doc.createTextNode("\n\t"), nextChild);
            else
                pElem.insertBefore(doc.createTextNode("\t"), nextChild);
        }
    }

    /**
     * 	追加缩进字符串
     * @param Element -父元素
     * @param int -缩进层级
     */
    private static synchronized void appendIndent(Element pElem,int level){
        Document doc=pElem.getOwnerDocument();
        // Same layout as insertIndent, added as the element's last children.
        if(level==0) pElem.appendChild(doc.createTextNode("\n"));
        for(int i=0;i<level;i++){
            if(i==0)
                pElem.appendChild(doc.createTextNode("\n\t"));
            else
                pElem.appendChild(doc.createTextNode("\t"));
        }
    }
    /**
     * 	添加一个属性(名称或值为空时不处理)
     * @param Element -元素
     * @param String -属性名称
     * @param String -属性值
     */
    public static synchronized void setAttribute(Element ele,String key,String value){
        // An empty value is ignored like a null one, so this cannot set an attribute to the empty
        // string.
        if(ele==null||key==null || key.length()==0|| value==null || value.length()==0) return;
        ele.setAttribute(key,value);
    }

    /**
     * 	取一个属性值
     * @param Element -元素
     * @param String -属性名称
     */
    public static synchronized String getAttribute(Element ele,String key){
       // null is passed as the default, so null here means a missing element or key, not a missing
       // attribute.
       return getAttributeOrDefault(ele,key,null);
    }

    /**
     * 	取一个属性值，元素或名称为空时返回默认值
     * @param Element -元素
     * @param String -属性名称
     * @param String -默认值
     */
    public static synchronized String getAttributeOrDefault(Element ele,String key,String defValue){
        if(ele==null||key==null || key.length()==0) return defValue;
        // For an absent attribute, DOM getAttribute returns an empty string, so defValue is not
        // used in that case.
        return ele.getAttribute(key);
    }

    /**
     * 	保存元素到本地文件
     * @param Element -XML元素
     * @param String -XML文件路径
     */
    public void saveToFile(Element el,String fileName)throws TransformerException{
        // The write methods are instance methods and not synchronized, so they need an XmlUtil
        // object and do not take the class lock held by the static helpers.
        DOMSource 			domSrc = new DOMSource(el);
        File 				f=new File(fileName);
        StreamResult 		result = new StreamResult(f);
        transform(domSrc,result);
    }

    /**
     * 	保存元素到本地文件
     * @param Element -XML元素
     * @param File -XML文件
     */
    public void writeToFile(Element el,File file)throws TransformerException{
        DOMSource 			domSrc = new DOMSource(el);
        StreamResult 		result = new StreamResult(file);
        transform(domSrc,result);
    }

    /**
     * 	写出元素到输出流
     * @param Element -XML元素
     * @param OutputStream -输出流
     */
	public void writeToStream(Element el,OutputStream out)throws TransformerException{
        DOMSource 			domSrc = new DOMSource(el);
        StreamResult 		result = new StreamResult(out);
        transform(domSrc,result);
    }

    /**
     * 	写出元素到写入流
     * @param Element -XML元素
     * @param Writer -写入流
     */
    public void writeToWriter(Element el,Writer out)throws TransformerException{
        DOMSource 			domSrc = new DOMSource(el);
        StreamResult 		result = new StreamResult(out);
        transform(domSrc,result);
    }

    /**
     * 	内部转换(以GBK编码输出)
     * @param DOMSource -DOM资源
     * @param StreamResult -输出结果
     */
    public void transform(DOMSource domSrc,StreamResult result)throws TransformerException{
        TransformerFactory 	transFac = TransformerFactory.newInstance();
        Transformer 		trans = transFac.newTransformer();
        // No stylesheet is given, so the transformer copies the tree as is; the encoding is GBK
        // for every write method, and since the declaration is not omitted, the output starts with
        // one naming it.
        trans.setOutputProperty(OutputKeys.ENCODING,"GBK");
        trans.transform(domSrc, result);
    }
}
