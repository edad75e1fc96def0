/*
 * Static DOM helpers: they create empty documents and parse XML from a file name, a stream or an
 * InputSource into its root element. Each parse gets an entity resolver that returns empty input
 * for every external reference. Other helpers walk an element's direct children by kind or name,
 * search subtrees by tag name or attribute value, and read or set attributes with null guards.
 * formatElement indents a tree in place by inserting text nodes and then serializes it. Most
 * failures turn into a null result rather than an exception. The static methods are synchronized
 * on the class, and the instance methods write a subtree through transform with GBK as the output
 * encoding.
 */
package com.lf.digestxml2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 该类作为Dom操作类
 */
public class XmlUtil2 {

    // 不加载外部实体和 DTD
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        // Returns an empty InputSource for every public or system id, so a referenced DTD or
        // external entity is read as empty content and is not fetched.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * 返回一个空的文档节点
     */
    public synchronized static Document newDocument() {
        // Any exception is swallowed without a trace, so callers must handle a null Document.
        Document doc=null;
        try {
            doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
        }
        return doc;
    }


    /**
     * 返回一个空的根节点
     */
    public synchronized static Element newRootElement() {

        // Builds a new document whose single child is an element named "root". Callers reach the
        // document through getOwnerDocument on the returned element.
        Document doc=null;
        Element root = null;
        try {
            doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("root"));

            root = doc.getDocumentElement();
          
        } catch (Exception ex) {
            ex.printStackTrace();
        };
        return root;
    }
    
    
    /**
     * 从一个文件解析，返回根节点（充当DOM解析）
     */
    public synchronized static Element parseFile(String fileName) {
        // Returns null for a null or empty name, an unopenable file or a parse error. parseStream
        // prints its own parse errors and returns null, so in.close is still reached in that case.
        if (fileName == null || fileName.length() == 0)
            return null;
        try {
            FileInputStream in = null;
            in = new FileInputStream(fileName);
            Element root = parseStream(in);
            in.close();
            return root;
        } catch (Exception ex) {
            return null;
        }
    }

    
    /**
     * 从输入流上解析，返回根节点（充当DOM解析）
     * @param is  输入流
     */
    public synchronized static Element parseStream(InputStream is) {
        // Creates a new factory and builder on each call and returns the document element. Returns
        // null when is is null or parsing fails, and prints the stack trace in the second case.
        if (is == null)
            return null;
        Document doc;
        Element root = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            doc = db.parse(is);

            root = doc.getDocumentElement();
           

        } catch (Exception ex) {
            ex.printStackTrace();
        };
        return root;
    }

    /**
     * 解析 XML InputSource，返回根节点
     * @param is InputSource
     */
    public synchronized static Element parseSource(InputSource is) {
        // Same as parseStream but takes an InputSource, so a caller can supply a Reader or a
        // system id.
        if (is == null)
            return null;
        Document doc;
        Element root = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            doc = db.parse(is);

            /* 得到根节点 */
            root = doc.getDocumentElement();
        } catch (

        Exception ex) {
            ex.printStackTrace();
        };
        return root;
    }

    /**
     * 返回该节点的子节点
     */
    public synchronized static Element[] childElements(Element element) {
        // Collects only Element children, in document order, and only one level deep. It returns
        // an empty array when there are none and null only for a null element.
        if (element == null)
            return null;
        Vector<Element> vector = new Vector<Element>();
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Element) {
                vector.add((Element) nodes);
            }
            nodes = nodes.getNextSibling();
        }

        Element elements[] = new Element[vector.size()];
        vector.toArray(elements);
        return elements;
    }

    /**
     * 返回该节点符合 name 的子节点
     */
    public synchronized static Element[] childElementsByName(Element element,
            String name) {
        // Compares getNodeName, which is the qualified name, so a prefixed child such as x:item
        // does not match "item".
        if (element == null || name == null || name.length() == 0)
            return null;

        Vector<Element> vector = new Vector<Element>();
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Element) {
                if (nodes.getNodeName().equals(name)) {
                    vector.add((Element) nodes);
                }
            }

            nodes = nodes.getNextSibling();
        }

        Element elements[] = new Element[vector.size()];
        vector.toArray(elements);
        return elements;
    }

    /**
     * 返回该节点的子节点
     */
    public synchronized static Node[] childNodes(Node node) {
        // Keeps every child node type, including whitespace text and comments.
        if (node == null)
            return null;

        Vector<Node> vector = new Vector<Node>();
        Node nodes = node.getFirstChild();
        while (nodes != null) {

            vector.add(nodes);

            nodes = nodes.getNextSibling();
        }

        Node elements[] = new Node[vector.size()];
        vector.toArray(elements);
        return elements;
    }


    /** 
     * 返回该节点符合 name的第一个子节点
    */
   public synchronized static Element firstChildByName(Element element,
            String name) {
        // Stops at the first direct child element whose name matches. It never looks deeper and
        // returns null when none matches.
        if (element == null || name == null || name.length() == 0)
            return null;

        Element child = null;
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Element) {
                if (nodes.getNodeName().equals(name)) {
                    child = (Element) nodes;
                    break;
                }
            }

            nodes = nodes.getNextSibling();
        }

        return child;
    }

    /** 
     * 返回第一个子节点
    */
   public synchronized static Element firstChildElement(Element element) {
        // Skips leading text and comment nodes and returns the first direct Element child, or
        // null.
        if (element == null)
            return null;

        Element firstChild = null;
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Element) {
                firstChild = (Element) nodes;
                break;
            }

            nodes = nodes.getNextSibling();
        }

        return firstChild;
    }

    /** 
     * 返回该节点下得所有文本值，存在数组中
    */
   public synchronized static String[] textValues(Element element) {
        // Takes only direct Text children; CDATA sections count because CDATASection extends Text.
        // Whitespace-only text is kept, so an indented element usually yields several entries.
        if (element == null)
            return null;

        Vector<String> vector = new Vector<String>();
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Text) {
                vector.add(nodes.getNodeValue());
            }

            nodes = nodes.getNextSibling();
        }

        String values[] = new String[vector.size()];
        vector.toArray(values);
        return values;
    }
    
    /*
     * 返回第一个非空白的文本值
     */
    public synchronized static String textValue(Element element) {
        if (element == null)
            return null;

        // Returns the first direct Text child with any non-whitespace character, untrimmed. For
        // example, "\n  abc \n" comes back with its spaces and newlines.
        String value = null;
        Node nodes = element.getFirstChild();
        while (nodes != null) {
            if (nodes instanceof Text) {
            	String text = nodes.getNodeValue();
            	if(text != null
            			&& text.length() != 0
            			&& text.trim().length() != 0){
            		value = text;
            		break;
            	}
            }
            nodes = nodes.getNextSibling();
        }

        return value;
    }

    /**
     * 由节点名找到对应的元素
    */
   public synchronized static Element findElementByName(Element node,
            String nodeName) {
        // The given node itself is never compared. All direct children are checked before any
        // descent, then each child's subtree is searched in turn. So a direct child match wins,
        // but a great-grandchild under the first child beats a grandchild under the second.
        if (node == null || nodeName == null || nodeName.length() == 0)
            return null;
        Element target = null;
        Element children[] = childElements(node);

        /*
         * 第一层深度遍历
         */
        for (int i = 0; i < children.length; i++) {
            if (nodeName.equals(children[i].getNodeName())) {
                return children[i];
            }
        }

        /*
         * 第二层深度遍历
         */
        for (int i = 0; i < children.length; i++) {
            Element temp = findElementByName(children[i], nodeName);
            if (temp != null) {
                target = temp;
                break;
            }

        }
        return target;
    }

    /**
     * Searches the whole subtree; it is the same as passing recursive = true.
     */
    public synchronized static Element findByAttribute(Element node,
            String attrName, String attrValue) {
        return findByAttribute(node, attrName, attrValue, true);
    }

    public synchronized static Element findByAttribute(Element node,
            String attrName, String attrValue, boolean recursive) {
        // An empty attrValue is rejected up front. Because getAttribute returns "" for an absent
        // attribute, elements lacking attrName can never match.
        if (node == null || attrName == null || attrName.length() == 0
                || attrValue == null || attrValue.length() == 0)
            return null;
        Element target = null;
        Element children[] = childElements(node);
        // Checks direct children first, with the same breadth-then-depth order as
        // findElementByName.
        for (int i = 0; i < children.length; i++) {
            if (attrValue.equals(children[i].getAttribute(attrName))) {
                return children[i];
            }
        }

        if (recursive) {
            for (int i = 0; i < children.length; i++) {
                // The 3-argument overload always searches deep. This line is reached only when
                // recursive is true.
                Element temp = findByAttribute(children[i], attrName, attrValue);
                if (temp != null) {
                    target = temp;
                    break;
                }

            }
        }
        return target;
    }

    /**
     * Starts at depth 0. Direct children get one tab and the root's closing tag goes on a new line
     * with no tab.
     */
    public synchronized static String toFormattedString(Element root) {
        return formatElement(root, 0);
    }

    /**
     * Changes the tree in place by adding whitespace text nodes, so formatting the same tree twice
     * adds the indentation twice. Only Element children are formatted recursively; other nodes are
     * left as they are.
     */
    public synchronized static String formatElement(Element root, int indentDepth) {
        // Existing whitespace text nodes are not removed, so indentation from the parser stays
        // alongside the inserted nodes. An empty child element also gains a closing indent: a
        // direct child <a/> of the formatted root ends up as <a>\n\t</a>.
        Node nodes = root.getFirstChild();

        indentDepth++;
        while (nodes != null) {
            // Inserting before nodes leaves its getNextSibling unchanged, so the walk is not
            // disturbed by the added nodes.
            insertIndent(root, nodes, indentDepth);
            if (nodes instanceof Element) {
                formatElement((Element) nodes, indentDepth);
            }

            nodes = nodes.getNextSibling();
        }

        indentDepth--;
        appendIndent(root, indentDepth);

        // Every recursive call serializes its own element, but only the outermost return value
        // reaches the caller.
        return elementToXml(root);
    }

    /**
     * Uses the default transformer settings apart from omitting the XML declaration. Returns null
     * after printing the error if serialization fails.
     */
    private static String elementToXml(Element root) {
        try {
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private synchronized static void insertIndent(Element root, Node node,
            int indentDepth) {
        // Adds the text nodes one at a time before node. For example, depth 3 gives "\n\t", "\t"
        // and "\t", which read as a newline and three tabs. Depth 0 gives only "\n".
        Document doc = root.getOwnerDocument();

        if (indentDepth == 0) {
            root.insertBefore(doc.createTextNode("\n"), node);
        }
        for (int i = 0; i < indentDepth; i++) {
            if (i == 0) {
                root.insertBefore(doc.createTextNode("\n\t"), node);
            } else {
                root.insertBefore(doc.createTextNode("\t"), node);
            }
        }
    }

    private synchronized static void appendIndent(Element root, int indentDepth) {
        // Same indent as insertIndent, but added after the last child so that the closing tag
        // lines up one level out.
        Document doc = root.getOwnerDocument();

        if (indentDepth == 0) {
            root.appendChild(doc.createTextNode("\n"));
        }
        for (int i = 0; i < indentDepth; i++) {
            if (i == 0) {
                root.appendChild(doc.createTextNode("\n\t"));
            } else {
                root.appendChild(doc.createTextNode("\t"));
            }
        }
    }

    public synchronized static void  setAttr(Element element,String name,String value){
        // Silently does nothing for a null element, or for a null or empty name or value, so this
        // cannot set an empty value.
        if(element != null && name != null && name.length() != 0 
                && value != null && value.length() != 0){
            element.setAttribute(name,value);
        }
    }
    
    public synchronized static String getAttr(Element element,String name){
        return getAttrOrDefault(element,name,null);
    }
    public synchronized static String getAttrOrDefault(Element element
            ,String name
            ,String defaultValue){
        // The default is returned only when element or name is missing. On a real element an
        // absent attribute gives "" from getAttribute, so getAttr returns "" there and null only
        // for bad arguments.
        String value = defaultValue;
        if(element != null 
                && name != null && name.length() != 0){
           value = element.getAttribute(name);
        }
        return value;
    }


    /***
     * write out a xml file
     * @param element xml root element
     * @param xmlFile xml file full path
     * @throws TransformerException 
     */ 
    public void saveToFile( Element element, String xmlFile ) throws TransformerException{
        
        // Writes only the given element's subtree, through transform, so the file gets GBK
        // encoding and an XML declaration.
        DOMSource ds = new DOMSource( element );
        File file = new File( xmlFile );
        
        transform( ds, new StreamResult( file ) );
    }
    
    /**
     * write out an XML file
     * @param element rootElement
     * @param file XMl File
     * @throws TransformerException
     */
    public void writeToFile( Element element, File file ) throws TransformerException{

        // Same as saveToFile but takes a File object.
        DOMSource ds = new DOMSource(element);

        transform( ds, new StreamResult(file) );
    }


    /**
     * write out a xml document
     * @param element rootELement
     * @param output  OutpusStream
     * @throws TransformerException
     */
    public void writeToStream( Element element, OutputStream output )throws TransformerException{

        // The bytes written to output are GBK-encoded.
        DOMSource domSource = new DOMSource( element );        
        transform(domSource, new StreamResult(output) );

    }
    
    /**
     * write out an XMl file
     * @param element rootELement
     * @param writer 
     * @throws TransformerException
     */
    public void writeToWriter( Element element, Writer writer )throws TransformerException{

        // Here the Writer does the character encoding itself, while the declaration still names
        // GBK.
        DOMSource domSource = new DOMSource( element );        
        transform(domSource, new StreamResult(writer) );

    }


    /**
     * Convert a DOMSource to a StreamResult
     * @param domSource
     * @param streamResult
     * @throws TransformerException
     */
    public void transform( DOMSource domSource, StreamResult streamResult )throws TransformerException{

        // Creates a new factory and transformer on each call. Only the encoding is set, so the XML
        // declaration is written, unlike in elementToXml.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
 
        transformer.transform( domSource, streamResult );
    }
}
