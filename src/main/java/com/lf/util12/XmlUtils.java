/*
 * Static helpers over the W3C DOM: build or parse documents into their root Element, walk direct
 * children or search descendants by name or attribute, read text and attributes with null-tolerant
 * defaults, insert whitespace for indentation and serialize. Parsing goes through
 * newParserFactory, which switches off the listed external-entity features before each parse;
 * creating an empty document uses a plain factory. Most static methods are synchronized, so they
 * share the class lock and run one at a time. The save methods are instance methods and all end in
 * transform, which writes GBK-encoded output.
 */
package com.lf.util12;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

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
     * Each feature is switched off in newParserFactory before parsing.
     */
    private static final String[] EXTERNAL_ENTITY_FEATURES = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
    };

    /**
     * 创建关闭了外部实体加载的解析工厂；解析器不支持的特性忽略。
     */
    private static DocumentBuilderFactory newParserFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        for (String feature : EXTERNAL_ENTITY_FEATURES) {
            // Each feature is tried on its own, so one the parser rejects does not stop the others
            // from being set.
            try {
                dbf.setFeature(feature, false);
            } catch (Exception e) {
                // 解析器不支持该特性
            }
        }
        return dbf;
    }

    /**
     * 创建一个空文档。
     * 失败时返回 null。
     */
    public synchronized static Document newDocument() {
        // Returns null on failure without printing anything, unlike newRootElement.
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
            return dbf.newDocumentBuilder().newDocument();         
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 创建一个空文档并返回 root Element。
     */
    public synchronized static Element newRootElement() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
            Document doc = dbf.newDocumentBuilder().newDocument();         
            // The root is always named "root"; its document is reachable through getOwnerDocument.
            doc.appendChild(doc.createElement("root"));
            return doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从指定 path 读入一个文件并把它转换为 DOM 对象。
     * 若 path 为 null 或无效，则返回 null。
     */
    public synchronized static Element parseFile(String path) {
        // A missing file or a parse failure also yields null: open errors are swallowed here and
        // parseStream returns null after printing.
        if (path == null || path.length() == 0) {
            return null;
        }

        try {
            FileInputStream fis = null;
            fis = new FileInputStream(path);
            Element root = parseStream(fis);
            fis.close();
            return root;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 从指定输入流读入数据并把它转换为 DOM 对象。
     * 若 stream 为 null 则返回 null。
     */
    public synchronized static Element parseStream(InputStream stream) {
        // Returns the document element; the stream is not closed here, so the caller does that.
        // Any parse or configuration error is printed and gives null.
        if (stream == null) {
            return null;
        }
        Element root = null;
        try {
            DocumentBuilderFactory dbf = newParserFactory();  
            Document doc = dbf.newDocumentBuilder().parse(stream);         
            root = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    } 
    
    /**
     * 从指定输入源读入数据并把它转换为 DOM 对象。
     * 若 source 为 null 则返回 null。
     */
    public synchronized static Element parseSource(InputSource source) {
        // Same as parseStream but from an InputSource.
        if (source == null) {
            return null;
        }
        Element root = null;
        try {
            DocumentBuilderFactory dbf = newParserFactory();  
            Document doc = dbf.newDocumentBuilder().parse(source);         
            root = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    } 
    
    /**
     * 从指定 element 中返回所有子节点的 Elements
     */
    public synchronized static Element[] getChildElements(Element ele) {
        // Only direct children, in document order; no element children give an empty array, a null
        // ele gives null.
        if (ele == null) {
            return null;
        }
        Vector v = new Vector();
        Node child =  ele.getFirstChild();
        while (child != null) {
            if (child instanceof Element){
                v.add((Element)child);
            }
            child = child.getNextSibling();
        }
        Element[] result = new Element[v.size()];
        v.toArray(result);
        return result;
    }

    /**
     * 从指定 element 中返回符合指定名字的所有子节点的 Elements。
     */
    public synchronized static Element[] getChildElementsByName(Element ele, String name) {
        if (ele == null || name == null || name.length() == 0) {
            return null;
        }
        Vector v = new Vector();
        Node child =  ele.getFirstChild();
        while (child != null) {
            // getNodeName is compared exactly, including any namespace prefix.
            if (child instanceof Element && child.getNodeName().equals(name)) {
                v.add((Element)child);
            }

            child = child.getNextSibling();
        }
        Element[] result = new Element[v.size()];
        v.toArray(result);
        return result;
    }

    /**
     * 从指定 node 中返回所有子节点
     */
    public synchronized static Node[] getChildNodes(Node node) {
        if (node == null) {
            return null;
        }
        Vector v = new Vector();
        Node child =  node.getFirstChild();
        // Every child type is kept, including text and comment nodes.
        while (child != null) {
            v.add(child);
            child = child.getNextSibling();
        }
        Node[] result = new Node[v.size()];
        v.toArray(result);
        return result;
    }

    /**
     * 返回指定节点名中第一个子节点 
     */
    public synchronized static Element getChildByName(Element ele, String name) {
        if (ele == null || name == null || name.length() == 0) {
            return null;
        }
        Element result = null;
        Node child =  ele.getFirstChild();

        while (child != null) {
            // Stops at the first direct child whose name matches; grandchildren are not searched.
            if (child instanceof Element && child.getNodeName().equals(name)) {
                result = (Element)child;
                break;
            }
            child = child.getNextSibling();
        }
        return result;
    }

    /**
     * 返回指定 element 的 first child Element。
     */
    public synchronized static Element getFirstChildElement(Element ele) {
        if (ele == null) {
            return null;
        }
        Element result = null;
        Node child =  ele.getFirstChild();

        while (child != null) {
            if (child instanceof Element) {
                result = (Element)child;
                break;
            }
            child = child.getNextSibling();
        }
        return result;
    }

    /**
     * 返回指定元素中所有文本子节点的值 
     */
    public synchronized static String[] getTextNodes(Element ele) {
        if (ele == null) {
            return null;
        }
        Vector v = new Vector();
        Node child =  ele.getFirstChild();
        while (child != null) {
            // CDATA sections are Text nodes too, and whitespace-only text is included.
            if (child instanceof Text){
                v.add(child.getNodeValue());
            }
            child = child.getNextSibling();
        }
        String[] result = new String[v.size()];
        v.toArray(result);
        return result;
    }
    
    /**
     * 返回指定 element 中第一个非空白的文本
     * Returns the first text node from the specified element.
     */
    public synchronized static String getText(Element ele) {
        if (ele == null) {
            return null;
        }
        String result = null;
        Node child =  ele.getFirstChild();
        while (child != null) {
            if (child instanceof Text){
                String text = child.getNodeValue();
                // Skips empty or whitespace-only nodes but returns the chosen text untrimmed: "\n
                // " is skipped, " a " is returned as is.
                if (text != null && text.length() != 0 && text.trim().length() != 0) {
                    result = text;
                    break;
                }
            }
            child = child.getNextSibling();
        }
        return result;
    }

    
    /**
     * 按指定名字查找第一个元素
     * Searches recursively for the first element with the specified name.
     */
    public synchronized static Element findElement(Element ele, String name) {
        if (ele == null || name == null || name.length() == 0) {
            return null;
        }
        Element result = null;

        // ele itself is never matched. All direct children are checked before recursing, then each
        // child's subtree is searched in turn, so a match in the first child's subtree wins over a
        // deeper match under the second.
        Element[] elements = getChildElements(ele);
        for (int i = 0; i < elements.length; i++) {
            if (name.equals(elements[i].getNodeName())) {
                return elements[i];
            }
        }
        for (int i = 0; i < elements.length; i++) {
            result = findElement(elements[i], name);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * 按指定属性查找第一个元素
     * Searches recursively for the first element with the specified attribute value.
     */
    public synchronized static Element findElementByAttribute(Element ele, String attr, String value) {
        return findElementByAttributeDeep(ele, attr, value, true);
    }

    public synchronized static Element findElementByAttributeDeep(Element ele, String attr, String value, boolean deep) {
        // An empty value is rejected, and DOM getAttribute gives "" for an absent attribute, so
        // elements lacking the attribute never match.
        if (ele == null || attr == null || attr.length() == 0 || value == null || value.length() == 0) {
            return null;
        }
        Element result = null;

        Element[] elements = getChildElements(ele);
        for (int i = 0; i < elements.length; i++) {
            if (value.equals(elements[i].getAttribute(attr))) {
                return elements[i];
            }
        }
        
        if (deep) {
            for (int i = 0; i < elements.length; i++) {
                // Recursion goes through findElementByAttribute, which is always deep, so deep
                // only decides whether to look below the direct children.
                result = findElementByAttribute(elements[i], attr, value);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
    
    /**
     * 为 xml 插入缩进文本节点并返回字符串
     */
    public synchronized static String toPrettyString(Element ele) {
        // Changes the element in place by adding whitespace text nodes, so calling it twice
        // indents twice.
        return toIndentedString(ele, 0);
    }

    /**
     * 以指定级别确定缩进。
     */
    public synchronized static String toIndentedString(Element ele, int level) {

        // Children at this depth get level tabs. Example: top call with 0 puts "\n\t" before each
        // child and "\n" at the end; a child element then gets "\n\t\t" before its children and
        // "\n\t" at its end.
        level++;
        for (Node child = ele.getFirstChild(); child != null; 
                    child = child.getNextSibling()) {
            // Indent nodes go before child, so moving on with getNextSibling from child never
            // revisits them; every child, text nodes included, gets one.
            insertIndent(ele, child, level);
            if (child instanceof Element) {
                toIndentedString((Element)child, level);
            }
        }
        level--;
        appendIndent(ele, level);

        // Every nested call also serializes its own subtree; only the outermost string reaches the
        // caller.
        return toXmlString(ele);
    }

    private static String toXmlString(Element ele) {
        try {
            StringWriter writer = new StringWriter();
            // Default transformer with no output properties; any TransformerException yields null.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.transform(new DOMSource(ele), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            return null;
        }
    }
   
    private synchronized static void insertIndent(Element ele, Node before, int level) {

        Document doc = ele.getOwnerDocument();
        // From toIndentedString level is at least 1 here, giving one newline and level tabs.
        if (level == 0) {
            ele.insertBefore(doc.createTextNode("\n"), before);
        }
        for (int i = 0; i < level; i++) {
            if (i == 0) {
                ele.insertBefore(doc.createTextNode("\n\t"), before);
            } else {
                ele.insertBefore(doc.createTextNode("\t"), before);
            }
        }
    }
    
    private synchronized static void appendIndent(Element ele, int level) {
        Document doc = ele.getOwnerDocument();
        // Level 0 ends the element with a bare newline; higher levels end with a newline and
        // level-1... tabs matching the parent's depth.
        if (level == 0) {
            ele.appendChild(doc.createTextNode("\n"));
        }
        for (int i = 0; i < level; i++) {
            if (i == 0) {
                ele.appendChild(doc.createTextNode("\n\t"));
            } else {
                ele.appendChild(doc.createTextNode("\t"));
            }
        }
    }

    /**
     * 在一个 Element 中设置属性名和属性值。
     * Sets the name/value pair in the specified element.
     */
    public synchronized static void setAttributeValue(Element e, String name, String value) {
        // An empty value is ignored, so this cannot set an attribute to the empty string.
        if (e == null || name == null || name.length() == 0 || value == null || value.length() == 0) {
            return; 
        }
        e.setAttribute(name, value);
    }

    /**
     * 返回指定 Element 中属性名的值。
     * 若参数无效，则返回 null。
     */
    public synchronized static String getAttribute(Element ele, String attrName) {
        return getAttributeWithDefault(ele, attrName, null);
    }

    /**
     * 返回指定 Element 中属性名的值。
     * 若参数无效，则返回 def。
     */
    public synchronized static String getAttributeWithDefault(Element ele, String attrName, String def) {
        if (ele == null || attrName == null || attrName.length() == 0) {
            return def; 
        }
        // def is returned only for invalid arguments; a missing attribute gives DOM's empty
        // string, not def.
        return ele.getAttribute(attrName);
    }
    
    /**
     * 保存指定的文档到 path。
     * 指定文档包括指定节点下的所有子节点。
     * @param path 文档要保存的目的文件。
     */
    public void saveToPath(Element ele, String path) throws TransformerException {
        DOMSource source = new DOMSource(ele);
        File file = new File(path);
        StreamResult result = new StreamResult(file);
        // Output goes through transform, so the file is GBK-encoded.
        transform(source, result);
    }
    
    /**
     * 保存指定的文档到 file。
     * 指定文档包括指定节点下的所有子节点。
     * @param file 要保存的目的文件。 
     */
    public void saveToFile(Element ele, File file) throws TransformerException {
        DOMSource source = new DOMSource(ele);
        StreamResult result = new StreamResult(file);
        transform(source, result);
    }
    
    /**
     * 保存指定的文档到 stream。
     * 指定文档包括指定节点下的所有子节点。
     * @param stream 要保存的目的流。 
     */
    public void writeToStream(Element ele, OutputStream stream) throws TransformerException {
        DOMSource source = new DOMSource(ele);
        StreamResult result = new StreamResult(stream);
        transform(source, result);
    }
    
    /**
     * 保存指定的文档到 writer。
     * 指定文档包括指定节点下的所有子节点。
     * @param writer 要保存的目的 writer。 
     */
    public void writeToWriter(Element ele, Writer writer) throws TransformerException {
        DOMSource source = new DOMSource(ele);
        StreamResult result = new StreamResult(writer);
        transform(source, result);
    }
    
    /**
     * 将输入的 source 以 GBK 编码输出到指定的结果。
     * @param source 转化的输入源。
     * @param result 输出的结果。
     */
    public void transform(DOMSource source, StreamResult result) throws TransformerException {
        Transformer t = TransformerFactory.newInstance().newTransformer();        
        // Declares and writes GBK; a new transformer is made on each call.
        t.setOutputProperty(OutputKeys.ENCODING, "GBK");
        t.transform(source, result);
    }
}
