/*
 * Static helpers for building, parsing, searching, formatting and reading attributes of DOM trees,
 * plus instance methods that serialise an element to a file, stream or writer. Parsing goes
 * through newSafeFactory and returns the document element. The search helpers walk only direct
 * children through getFirstChild and getNextSibling, recursing where needed. Most static helpers
 * are synchronized on the class, so calls from different threads run one at a time. Build and
 * parse helpers print or swallow errors and return null, while the save methods let
 * TransformerException reach the caller.
 */
package com.lf.util14;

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

public class XmlUtil {

    /**
     * 建立XML空文件
     */
    public synchronized static Document newDocument() {
        // Stays null if no builder can be created, because the exception is discarded without a
        // trace.
        Document doc = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            doc = builder.newDocument();

        } catch (Exception e) {
        }
        return doc;
    }

    /**
     * 建立XML空域，返回根节点
     */
    public synchronized static Element newRootElement() {
        // The new document exists only to own this element; callers reach it through
        // getOwnerDocument. Returns null, after printing the error, if no builder can be made.
        Element rootElement = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // The tag name is always "root".
            doc.appendChild(doc.createElement("root"));
            rootElement = doc.getDocumentElement();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootElement;
    }

    /**
     * 根据xml路径，返回根节点
     */
    public synchronized static Element parseFile(String filepath) {
        // Any failure, including a missing file or malformed XML, yields null; parse errors are
        // also printed by parseStream.
        if (filepath == null || filepath.length() == 0)
            return null;

        Element rootElement = null;
        try {
            FileInputStream fis = null;
            fis = new FileInputStream(filepath);

            rootElement = parseStream(fis);
            fis.close();
        } catch (Exception e) {
        }
        return rootElement;
    }

    // Factory with external entity resolution turned off where the parser supports it
    private static DocumentBuilderFactory newSafeFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Each feature is set in its own try, so a parser that rejects the first one still
            // gets the second.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception e) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }
        return factory;
    }

    /**
     * 根据xml文件流，返回根节点
     */
    public synchronized static Element parseStream(InputStream stream) {
        // A null stream returns null before any parser is built. The stream is read but not closed
        // here, so the caller keeps ownership of it.
        if (stream == null)
            return null;
        Element rootElement = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = newSafeFactory();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document doc = builder.parse(stream);
            rootElement = doc.getDocumentElement();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootElement;
    }

    /**
     * 根据xml文件流，返回根节点
     */
    public synchronized static Element parseSource(InputSource source) {
        if (source == null)
            return null;
        Element rootElement = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = newSafeFactory();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            // Parse errors are printed and give null, the same as in parseStream.
            Document doc = builder.parse(source);
            rootElement = doc.getDocumentElement();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootElement;
    }

    /**
     * 获取根节点下的所有子节点，不包括文本、注释节点
     */
    public synchronized static Element[] childElements(Element dom) {
        // Collects direct Element children only, in document order; text, comments and
        // grandchildren are skipped. An element with no element children gives an empty array, not
        // null.
        if (dom == null)
            return null;
        Vector temp = new Vector();
        for (Node nd = dom.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            if (nd instanceof Element) {
                temp.add((Element) nd);
            }
        }
        Element[] result = new Element[temp.size()];
        temp.toArray(result);
        return result;
    }

    /**
     * 根据节点名字，返回所有该名字的节点
     *
     * @param dom  父节点
     * @param name 子节点名
     */
    public synchronized static Element[] childElementsByName(Element dom, String name) {
        // Matching uses getNodeName, which is exact and case-sensitive and includes any namespace
        // prefix. A null or empty name returns null rather than an empty array.
        if (dom == null || name == null || name.length() == 0)
            return null;

        Vector temp = new Vector();
        Node nd = dom.getFirstChild();
        while (nd != null) {
            if (nd instanceof Element) {
                if (nd.getNodeName().equals(name))
                    temp.add((Element) nd);
            }
            nd = nd.getNextSibling();
        }
        Element[] result = new Element[temp.size()];
        temp.toArray(result);
        return result;
    }

    /**
     * 根据dom节点，返回所有子节点
     */
    public synchronized static Node[] childNodes(Node dom) {
        // Unlike childElements, this keeps every child node, including text and comment nodes.
        if (dom == null)
            return null;
        Vector temp = new Vector();
        for (Node nd = dom.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            temp.add(nd);
        }
        Node[] result = new Node[temp.size()];
        temp.toArray(result);
        return result;
    }

    /**
     * 根据子节点名，返回第一个该名字的节点
     *
     * @param dom  父节点
     * @param name 子节点名
     */
    public synchronized static Element firstChildByName(Element dom, String name) {
        // Returns the first direct child with that name, or null; deeper descendants are not
        // searched.
        if (dom == null || name == null || name.length() == 0)
            return null;
        Element result = null;
        Node nd = dom.getFirstChild();
        while (nd != null) {
            if (nd instanceof Element) {
                if (nd.getNodeName().equals(name)) {
                    result = (Element) nd;
                    break;
                }
            }
            nd = nd.getNextSibling();
        }
        return result;
    }

    /**
     * 返回第一个子节点，不包括文本、注释节点
     *
     * @param dom 父节点
     */
    public synchronized static Element firstChildElement(Element dom) {
        if (dom == null)
            return null;
        Element result = null;
        Node nd = dom.getFirstChild();
        while (nd != null) {
            if (nd instanceof Element) {
                result = (Element) nd;
                break;
            }
            nd = nd.getNextSibling();
        }
        return result;
    }

    /**
     * 获取dom节点下所有的文本值
     */
    public synchronized static String[] textValues(Element dom) {
        // Only direct Text children count, so text inside nested elements is not included; values
        // are returned untrimmed.
        if (dom == null)
            return null;
        Vector temp = new Vector();
        for (Node nd = dom.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            if (nd instanceof Text) {
                temp.add(nd.getNodeValue());
            }
        }
        String[] result = new String[temp.size()];
        temp.toArray(result);
        return result;
    }

    /**
     * 获取dom节点下的第一个文本值（自动比较非空）
     */
    public synchronized static String firstTextValue(Element dom) {
        // Skips text children that are empty or only whitespace, but returns the match untrimmed:
        // for children "\n  " and " a " it returns " a ". Returns null when no such text exists.
        if (dom == null)
            return null;
        String result = null;
        for (Node nd = dom.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            if (nd instanceof Text) {
                String value = nd.getNodeValue();
                if (value != null && value.length() != 0) {
                    if (value.trim().length() != 0)
                        return value;
                }
            }
        }
        return result;
    }

    /**
     * 根据节点名称获取孙子节点（深度优先）
     */
    public synchronized static Element findDescendantByName(Element ele, String name) {
        // Checks all direct children before descending, then searches each child's subtree in
        // order. A matching child therefore wins over a deeper match under an earlier sibling. The
        // starting element itself is never compared.
        if (ele == null)
            return null;
        if (name == null || name.length() == 0)
            return null;
        Element result = null;
        Element[] children = childElements(ele);
        for (int i = 0; i < children.length; i++) {
            if (name.equals(children[i].getNodeName())) {
                result = children[i];
                break;
            }
        }
        if (result == null) {
            for (int i = 0; i < children.length; i++) {
                result = findDescendantByName(children[i], name);
                if (result != null)
                    break;
            }
        }
        return result;
    }

    /**
     * 根据属性，获取孙子节点（深度优先）
     */
    public synchronized static Element findByAttribute(Element ele, String property, String value) {
        return findByAttributeRecursive(ele, property, value, true);
    }

    public synchronized static Element findByAttributeRecursive(Element ele, String property, String value,
                                                                boolean recursive) {
        if (ele == null)
            return null;
        if (property == null || property.length() == 0)
            return null;
        if (value == null || value.length() == 0)
            return null;

        Element result = null;
        // getAttribute gives an empty string for a missing attribute, and value is known to be
        // non-empty, so elements without the attribute never match.
        Element[] children = childElements(ele);
        for (int i = 0; i < children.length; i++) {
            if (value.equals(children[i].getAttribute(property))) {
                result = children[i];
                break;
            }
        }
        // Deeper levels go through findByAttribute, so once recursion starts it continues to every
        // depth; with recursive false, only direct children are checked.
        if (result == null && recursive) {
            for (int i = 0; i < children.length; i++) {
                result = findByAttribute(children[i], property, value);
                if (result != null)
                    break;
            }
        }
        return result;
    }

    /**
     * 将Xml字符串转换成阅读体
     */
    public synchronized static String toPrettyString(Element element) {
        // Inserts whitespace nodes into the element's subtree, then returns the serialised
        // element.
        return toIndentedString(element, 0);
    }

    public synchronized static String toIndentedString(Element element, int depth) {
        // This method changes the tree by inserting whitespace text nodes, so calling it twice
        // indents twice. Only element children are formatted recursively.
        depth++;
        // New indent nodes are inserted before nd, so nd.getNextSibling still moves to the
        // original next sibling and the inserted nodes are never visited.
        Node nd = element.getFirstChild();

        while (nd != null) {
            // At depth 1 each child gets "\n\t" before it; at depth 2 it gets "\n\t" then "\t", so
            // the indent grows by one tab per level.
            insertIndent(element, nd, depth);
            if (nd instanceof Element) {
                toIndentedString((Element) nd, depth);
            }

            nd = nd.getNextSibling();
        }

        depth--;
        // Closes the element with a newline indented one level less, so its end tag lines up with
        // its start tag; at the top level this is a bare newline.
        appendIndent(element, depth);

        // Nested calls also serialise their elements, but only the outermost string is returned;
        // it comes from a default Transformer, so it may start with an XML declaration.
        return elementToString(element);
    }

    /**
     * Returns null, after printing the error, if serialisation fails.
     */
    private static String elementToString(Element element) {
        try {
            StringWriter sw = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(element), new StreamResult(sw));
            return sw.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts depth text nodes before node: a newline plus tab first, then one tab for each
     * further level; depth 0 inserts just a newline.
     */
    private synchronized static void insertIndent(Element ele, Node node, int depth) {
        Document doc = ele.getOwnerDocument();
        if (depth == 0) {
            ele.insertBefore(doc.createTextNode("\n"), node);
        }
        for (int i = 0; i < depth; i++) {
            if (i == 0)
                ele.insertBefore(doc.createTextNode("\n\t"), node);
            else
                ele.insertBefore(doc.createTextNode("\t"), node);
        }
    }

    /**
     * Same indent pattern as insertIndent, but appended as the element's last children.
     */
    private synchronized static void appendIndent(Element ele, int depth) {
        Document doc = ele.getOwnerDocument();
        if (depth == 0) {
            ele.appendChild(doc.createTextNode("\n"));
        }
        for (int i = 0; i < depth; i++) {
            if (i == 0)
                ele.appendChild(doc.createTextNode("\n\t"));
            else
                ele.appendChild(doc.createTextNode("\t"));
        }
    }

    /**
     * 设置节点属性
     */
    public synchronized static void setAttributeValue(Element ele, String property, String value) {
        // Null or empty values are ignored, so this cannot set an attribute to an empty string,
        // and an existing value then stays as it is.
        if (ele == null || property == null || property.length() == 0)
            return;
        if (value == null || value.length() == 0)//不允许设null值
            return;
        ele.setAttribute(property, value);
    }

    /**
     * 获取属性字符串值
     */
    public synchronized static String getAttribute(Element ele, String property) {
        // Passes null as the default, but a missing attribute still comes back from the DOM as an
        // empty string; null results only from a null element or an empty property name.
        return getAttributeOrDefault(ele, property, null);
    }

    /**
     * 获取属性字符串值（字符串可以省略）
     */
    public synchronized static String getAttributeOrDefault(Element ele, String property, String defaultValue) {
        // defaultValue is returned only for bad arguments, not when the attribute is absent.
        if (ele == null)
            return defaultValue;
        if (property == null || property.length() == 0)
            return defaultValue;
        return ele.getAttribute(property);
    }


    /**
     * 将XML写成文件
     *
     * @param element 根节点
     * @param savepath    文件地址
     */
    public void saveToPath(Element element, String savepath) throws TransformerException {
        // Unlike the parse helpers, the save methods need an instance and propagate
        // TransformerException to the caller.
        DOMSource domSource = new DOMSource(element);
        File savefile = new File(savepath);
        StreamResult xmlResult = new StreamResult(savefile);
        transform(domSource, xmlResult);
    }

    public void saveToFile(Element element, File savefile) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult xmlResult = new StreamResult(savefile);
        transform(domSource, xmlResult);
    }

    public void saveToStream(Element element, OutputStream out) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult xmlResult = new StreamResult(out);
        transform(domSource, xmlResult);
    }

    public void saveToWriter(Element element, Writer output) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult xmlResult = new StreamResult(output);
        transform(domSource, xmlResult);
    }

    /**
     * Every save method ends here: a fresh identity transformer copies the tree into the result
     * with GBK output encoding and no added indentation.
     */
    public void transform(DOMSource domSource, StreamResult xmlResult) throws TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "GBK"); // 字符集编号
        transformer.transform(domSource, xmlResult);
    }
}
