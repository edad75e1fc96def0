/*
 * Builds, parses, searches, re-indents and writes W3C DOM trees. Parsing goes through newParser,
 * which turns off external entity and DTD loading where the parser allows it, and returns the root
 * element rather than the Document. The search helpers walk direct children through getFirstChild
 * and getNextSibling, and findElement and the attribute search then descend depth-first. Every
 * public static method is synchronized on the class, so they run one at a time, and failures are
 * mostly printed or swallowed and reported as null. The instance write methods all go through
 * transform, which writes GBK-encoded output.
 */
package com.lf.util5;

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

public class XmlUtil {
    /**
     * Returns an empty Document with no root element, or null if no builder can be made; the error
     * is not reported.
     */
    static synchronized public Document newDocument(){
        Document doc=null;
        try {
            doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception ex) {
        }
        return doc;
    }    
    
    /**
     * The element is the document element of a fresh Document; callers reach that Document through
     * getOwnerDocument.
     */
    static synchronized public Element newRootElement(){
        Element root=null;
        try {
            Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("root"));
            root=doc.getDocumentElement();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }
    
    /**
     * Null or empty names and open errors all give null; parseStream catches its own errors, so
     * close is reached whenever the file opened.
     */
    static synchronized public Element parseFile(String filename) {
        if(filename==null || filename.length()==0)
            return null;
        try{
            InputStream  is=new FileInputStream(filename);
            Element root=null;
            root=parseStream(is);
            is.close();
            return root;
        }catch(Exception e){
        }
        return null;
    }
    
    // builder that does not load external entities or DTDs from parsed input
    static private DocumentBuilder newParser() throws ParserConfigurationException {
        // A new factory on each call, so the disabled features do not carry over to other
        // DocumentBuilderFactory instances.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        return factory.newDocumentBuilder();
    }
    
    /**
     * Unsupported features are ignored, so the builder is still created by parsers that lack one
     * of them.
     */
    static private void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception ex) {
            // the parser does not know this feature
        }
    }
    
    /**
     * The caller keeps ownership of the stream, which is not closed here; parse errors print a
     * stack trace and give null.
     */
    static synchronized public Element parseStream(InputStream is){
        if(is == null) return null;
        Element root=null;
        try {
            root=newParser().parse(is).getDocumentElement();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }
    
    /**
     * Same as parseStream, but for an InputSource, which can carry a reader, system id or
     * encoding.
     */
    static synchronized public Element parseSource(InputSource iSource){
        if(iSource == null) return null;
        Element root=null;
        try {
            root=newParser().parse(iSource).getDocumentElement();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }
    
    /**
     * Direct Element children only, in document order; an element without any yields an empty
     * array, unlike the null for a null argument.
     */
    static synchronized public Element[] childElements(Element ele) {
        if(ele == null) return null;
        Vector results = new Vector();
        Node currentNode = ele.getFirstChild();

        while (currentNode != null) {
            if (currentNode instanceof Element) {
                results.add(currentNode);
            }
            currentNode = currentNode.getNextSibling();
        }

        Element[] children = new Element[results.size()];
        results.toArray(children);
        return children;
    }
    
    /**
     * Matches getNodeName exactly, so a prefixed element such as ns:item only matches its full
     * qualified name.
     */
    static synchronized public Element[] childElementsNamed(Element ele,String cName) {
        if(ele == null || cName == null || cName.length()==0) return null;
        
        Vector results = new Vector();
        Node currentNode = ele.getFirstChild();
        while (currentNode != null) {
            if ((currentNode instanceof Element) 
                    && (currentNode.getNodeName().equals(cName) ) ) {
                results.add(currentNode);
            }
            currentNode = currentNode.getNextSibling();
        }

        Element[] children = new Element[results.size()];
        results.toArray(children);
        return children;
    }
    
    /**
     * Every child node, including text, whitespace and comments.
     */
    static synchronized public Node[] childNodes(Node node) {
        if(node == null) return null;
        Vector results = new Vector();
        Node currentNode = node.getFirstChild();

        while (currentNode != null) {
            results.add(currentNode); 
            currentNode = currentNode.getNextSibling();
        }

        Node[] nodes = new Node[results.size()];
        results.toArray(nodes);
        return nodes;
    }
    
    /**
     * Returns the first direct child with that name, or null.
     */
    static synchronized public Element firstChildNamed(Element ele,String cName) {
        if(ele == null || cName == null || cName.length()==0) return null;
        
        Element retEle = null;
        Node currentNode = ele.getFirstChild();
        while (currentNode != null) {
            if ((currentNode instanceof Element) 
                    && (currentNode.getNodeName().equals(cName) ) ) {
                retEle = (Element)currentNode;
                break;
            }
            currentNode = currentNode.getNextSibling();
        }
        return retEle;
    }
    
    /**
     * Skips leading text or comment nodes; returns null when the element has no element children.
     */
    static synchronized public Element firstChildElement(Element ele) {
        if(ele == null) return null;
        
        Element retEle = null;
        Node currentNode = ele.getFirstChild();
        while (currentNode != null) {
            if ((currentNode instanceof Element) ) {
                retEle = (Element)currentNode;
                break;
            }
            currentNode = currentNode.getNextSibling();
        }
        return retEle;
    }
    
    /**
     * Each direct Text child's value, whitespace-only ones included; CDATA sections are Text and
     * are included, while text inside nested elements is not.
     */
    static synchronized public String[] textValues(Element ele) {
        if(ele == null) return null;
        
        Vector results = new Vector();
        Node currentNode = ele.getFirstChild();

        while (currentNode != null) {
            if (currentNode instanceof Text) {
                results.add(((Text)currentNode).getNodeValue());
            }
            currentNode = currentNode.getNextSibling();
        }

        String[] texts = new String[results.size()];
        results.toArray(texts);
        return texts;
    }
    
    // first text child that is not blank, or null
    static synchronized public String textValue(Element ele) {
        if(ele == null) return null;
        
        String  result=null;
        Node currentNode = ele.getFirstChild();

        while (currentNode != null) {
            if (currentNode instanceof Text) {
                String value = ((Text)currentNode).getNodeValue();
                // The value is returned untrimmed, e.g. "\n  abc " keeps its whitespace; blank
                // nodes between elements are skipped.
                if(value != null && value.length()!=0 && value.trim().length()!=0)
                    return value;
            }
            currentNode = currentNode.getNextSibling();
        }
        return result;
    }
    
    /**
     * Checks all direct children before descending, then searches each child's subtree in order,
     * so a direct child wins over a deeper match under an earlier sibling; ele itself is never
     * compared. Returns null when nothing matches.
     */
    static synchronized public Element findElement(Element ele,String elementName){
        if(ele== null || elementName==null || elementName.length()==0)
            return null;
        Element retEle = null;
        Element[] eles = XmlUtil.childElements(ele);
        for(int i=0;i<eles.length;i++){
            if(elementName.equals(eles[i].getNodeName()) ){
                retEle = eles[i];
                break;
            }
        }
        if(retEle!=null)
            return (retEle);
        for(int i=0;i<eles.length;i++){
            retEle = findElement(eles[i],elementName);
            if(retEle!=null)
                break;
        }
        return retEle;
    }

    static synchronized public Element findElementByAttribute(Element ele,String attrName,String attrValue){
        return findElementByAttributeRecursive(ele, attrName, attrValue,true);
    }
    
    /**
     * getAttribute returns an empty string for an absent attribute, so rejecting an empty
     * attrValue means elements lacking the attribute never match. With recursive false only direct
     * children are checked; when true, deeper levels go through findElementByAttribute and so
     * always recurse.
     */
    static synchronized public Element findElementByAttributeRecursive(Element ele,String attrName,String attrValue,boolean recursive){
        if(ele==null || attrName==null || attrName.length()==0
                || attrValue==null || attrValue.length()==0)
            return null;
        Element retEle = null;
        Element[] eles = XmlUtil.childElements(ele);
        for(int i=0;i<eles.length;i++){
            if(attrValue.equals(eles[i].getAttribute(attrName)) ){
                retEle = eles[i];
                break;
            }
        }
        if(retEle!=null)
            return (retEle);
        if(recursive){
            for(int i=0;i<eles.length;i++){
                retEle = findElementByAttribute(eles[i],attrName,attrValue);
                if(retEle!=null)
                    break;
            }
        }
        return retEle;
    }
    
    /**
     * Changes the tree in place by adding whitespace text nodes, so each call adds another layer
     * of them.
     */
    static synchronized public String formatXml(Element ele) {
        return indentToString(ele,0);
    }
    
    // inserts newline and tab text nodes so the tree prints indented
    static synchronized public String indentToString(Element ele, int count) {
        // count becomes the depth of ele's children. Example from formatXml(root) with a child <a>
        // holding <b>: "\n\t" goes before <a>, "\n\t\t" before <b>, then "\n\t" is appended inside
        // <a> and "\n" inside root, so each closing tag starts its own line.
        count++;
        Node child = ele.getFirstChild();
        while (child != null) {
            // The inserted nodes land before child, so getNextSibling still moves past child and
            // never revisits them.
            insertIndent(ele, child, count);
            // Only Element children are indented recursively; comments, CDATA sections and
            // processing instructions are left as they are.
            if (child instanceof Element) {
                indentToString((Element) child, count);
            }
            child = child.getNextSibling();
        }

        count--;
        appendIndent(ele, count);
        return elementToString(ele);
    }

    /**
     * Serializes with a default Transformer, so output properties such as encoding and indenting
     * stay at their defaults; returns null on failure.
     */
    static private String elementToString(Element ele) {
        StringWriter sw = new StringWriter();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(ele), new StreamResult(sw));
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
        return sw.toString();
    }

    /**
     * count 0 gives a lone newline; count n gives a newline plus n tabs spread over n text nodes,
     * e.g. 3 gives "\n\t", "\t", "\t".
     */
    static synchronized private void insertIndent(Element ele, Node child, int count) {
        Document doc = ele.getOwnerDocument();
        if(count==0)
            ele.insertBefore(doc.createTextNode("\n"), child);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                ele.insertBefore(doc.createTextNode("\n\t"), child);
            } else {
                ele.insertBefore(doc.createTextNode("\t"), child);
            }
        }
    }

    /**
     * Same text as insertIndent, but added after the last child so the closing tag lines up with
     * its opening tag.
     */
    static synchronized private void appendIndent(Element ele, int count) {
        Document doc = ele.getOwnerDocument();
        if(count==0)
            ele.appendChild(doc.createTextNode("\n"));
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                ele.appendChild(doc.createTextNode("\n\t"));
            } else {
                ele.appendChild(doc.createTextNode("\t"));
            }
        }
    }
    
    /**
     * A null or empty name or value is ignored, so this cannot set an attribute to an empty
     * string.
     */
    static synchronized public void setAttributeValue(Element ele,String attributeName,String attributeValue){
        if(ele==null||attributeName==null||attributeName.length()==0||
           attributeValue==null||attributeValue.length()==0)
            return ;
        ele.setAttribute(attributeName, attributeValue);
    }
    
    static synchronized public String getAttributeValue(Element ele,String attributeName){
        return getAttributeOrDefault(ele, attributeName, null);
    }
    
    /**
     * The default is used only when ele or the name is missing; an absent attribute yields
     * getAttribute's empty string, not the default.
     */
    static synchronized public String getAttributeOrDefault(Element ele,String attributeName,String defAttributeValue){
        if(ele==null||attributeName==null||attributeName.length()==0)
            return defAttributeValue;
        return ele.getAttribute(attributeName);
    }
    
    /**
     * Unlike the static helpers these are instance methods and not synchronized; each wraps its
     * target in a StreamResult and writes through transform.
     */
    public void saveToFile(Element root, String fileName) throws TransformerException {
        DOMSource source = new DOMSource(root);
        File file = new File(fileName);
        StreamResult result = new StreamResult(file);
        transform(source, result);
    }
    
    public void writeToFile(Element root,File file) throws TransformerException {
        DOMSource source = new DOMSource(root);
        StreamResult result = new StreamResult(file);
        transform(source, result);
    }
    
    public void writeToStream(Element root,OutputStream out) throws TransformerException {
        DOMSource source = new DOMSource(root);
        StreamResult result = new StreamResult(out);
        transform(source, result);
    }
    
    public void writeToWriter(Element root,Writer w) throws TransformerException {
        DOMSource source = new DOMSource(root);
        StreamResult result = new StreamResult(w);
        transform(source, result);
    }

    /**
     * Makes a new factory and Transformer on each call; only the encoding is set, so no indenting
     * is added, since formatXml does that by changing the tree.
     */
    public void transform(DOMSource source, StreamResult result) throws TransformerException {
        TransformerFactory tff = TransformerFactory.newInstance();
        Transformer tf = tff.newTransformer();
        // Declares GBK in the output and encodes with it for file and stream targets; a Writer
        // target receives characters, so the writer's own encoding applies.
        tf.setOutputProperty(OutputKeys.ENCODING, "GBK");
        tf.transform(source, result);
    }
    
}
