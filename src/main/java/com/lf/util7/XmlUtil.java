/*
 * Static helpers for the DOM: they create documents, parse XML streams, read child elements and
 * text, search a tree by tag name or attribute, and pretty-print a tree. Parsing goes through
 * newParserFactory, which turns off loading of external entities and DTDs. Navigation walks each
 * element's first-child and next-sibling chain, so only direct children are seen unless a find
 * method recurses. formatIndented changes the tree by inserting whitespace text nodes before
 * serializing it. The instance save methods send an element to a file, stream or writer through
 * transform. The static methods are synchronized on the class, so concurrent calls run one at a
 * time.
 */
package com.lf.util7;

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

public class XmlUtil {
    /**
     * 新建空Document
     */
    public static synchronized Document newDocument() {
        Document doc = null;
        try {
            // Any failure is swallowed and null is returned, so callers must check the result.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
        }
        return doc;
    }

    /**
     * 新建根Element
     */
    public static synchronized Element newRootElement() {
        Element root = null;
        try {
            // Builds a new document with an element named "root" as its document element. The
            // returned element belongs to that document, and its getOwnerDocument gives access to
            // the document.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("root"));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 读取XML文件加载根Element
     */
    public static synchronized Element loadElementFromPath(String path) {
        // Returns null for a null or empty path, a missing file, or a document that fails to
        // parse.
        if (path == null || path.length() == 0) return null;
        try {
            FileInputStream in = null;
            in = new FileInputStream(path);
            // parseElement catches parse errors itself and returns null, so the close below is
            // still reached for a malformed file.
            Element result = parseElement(in);
            in.close();
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 禁止加载外部实体的解析器工厂,不支持的特性忽略
     */
    private static DocumentBuilderFactory newParserFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set in its own try, so a parser that rejects one feature still gets the
        // rest turned off.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (Exception e) {
            }
        }
        return factory;
    }

    /**
     * 将输入流解析为Element
     */
    public static synchronized Element parseElement(InputStream in) {
        // Returns null for null input or any parse failure, and prints the error in the latter
        // case.
        if (in == null) return null;
        Element element = null;
        try {
            Document doc = newParserFactory().newDocumentBuilder().parse(in);
            element = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * 将输入源解析为Element
     */
    public static synchronized Element parseElement(InputSource is) {
        // The same as the InputStream overload, for callers that already have an InputSource.
        if (is == null) return null;
        Element element = null;
        try {
            Document doc = newParserFactory().newDocumentBuilder().parse(is);
            element = doc.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return element;
    }

    /**
     * 获取所有子Element
     */
    public static synchronized Element[] getChildElements(Element element) {
        // Only direct children that are elements are returned, in document order. Text, comments
        // and other nodes are skipped. A childless element gives an empty array, and a null
        // element gives null.
        if (element == null) return null;
        Vector vector = new Vector();
        Node node = element.getFirstChild();
        while (node != null) {
            if (node instanceof Element) vector.add((Element) node);
            node = node.getNextSibling();
        }
        Element[] array = new Element[vector.size()];
        vector.toArray(array);
        return array;
    }

    /**
     * 获取和指定标签名一致的所有子Element
     */
    public static synchronized Element[] getChildElementsByName(Element element, String childElementName) {
        // Names are compared with getNodeName and are case-sensitive, so a prefixed tag such as
        // x:item only matches when the prefix is included.
        if (element == null || childElementName == null || childElementName.length() == 0)
            return null;
        Vector vector = new Vector();
        Node node = element.getFirstChild();
        while (node != null) {
            if (node instanceof Element) {
                if (node.getNodeName().equals(childElementName)) {
                    vector.add((Element) node);
                }
            }
            node = node.getNextSibling();
        }
        Element[] array = new Element[vector.size()];
        vector.toArray(array);
        return array;
    }

    /**
     * 获取所有子Node
     */
    public static synchronized Node[] getChildNodes(Node node) {
        // Unlike getChildElements, this keeps every node type, including whitespace text between
        // elements.
        if (node == null) return null;
        Vector vector = new Vector();
        Node tmp = node.getFirstChild();
        while (tmp != null) {
            vector.add(tmp);
            tmp = tmp.getNextSibling();
        }
        Node[] array = new Node[vector.size()];
        vector.toArray(array);
        return array;
    }

    /**
     * 根据名称获取一个子Element<br>
     * 类似Dom4j的element(elementName);获取子节点为一下子节点只返回第一个的情况
     */
    public static synchronized Element getChildElementByName(Element element,
                                                             String childElementName) {
        // Returns the first direct child element with this name in document order, or null if
        // there is none.
        if (element == null || childElementName == null || childElementName.length() == 0)
            return null;
        Element result = null;
        Node node = element.getFirstChild();
        while (node != null) {
            if (node instanceof Element) {
                if (node.getNodeName().equals(childElementName)) {
                    result = (Element) node;
                    break;
                }
            }
            node = node.getNextSibling();
        }
        return result;
    }

    /**
     * 获取第一个子Element
     */
    public static synchronized Element getFirstChildElement(Element element) {
        // Skips leading text and comment nodes. For example, in <a>\n  <b/></a> it returns b.
        if (element == null)
            return null;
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
     * 获取element下的所有文本值
     */
    public static synchronized String[] getTextValues(Element element) {
        // Collects only direct Text children, which in the DOM includes CDATA sections, and does
        // not descend into child elements.
        if (element == null)
            return null;
        Vector vector = new Vector();
        Node node = element.getFirstChild();
        while (node != null) {
            if (node instanceof Text) {
                vector.add(node.getNodeValue());
            }
            node = node.getNextSibling();
        }
        String[] array = new String[vector.size()];
        vector.toArray(array);
        return array;
    }

    /**
     * 获取element下第一个非空白的文本值
     */
    public static synchronized String getText(Element element) {
        // Skips text nodes that are empty or whitespace only and returns the first other one
        // untrimmed. For <a>\n  <b/>hi</a> that is "hi".
        if (element == null)
            return null;
        String result = null;
        Node node = element.getFirstChild();
        while (node != null) {
            if (node instanceof Text) {
                result = node.getNodeValue();
                if (result != null && (result.length() == 0 ||
                        result.trim().length() == 0))
                    result = null;
                if (result != null)
                    break;
            }
            node = node.getNextSibling();
        }
        return result;
    }

    /**
     * 根据名称查找Element
     */
    public static synchronized Element findElementByName(Element rootElement,
                                                         String elementName) {
        // The root itself is never compared. All direct children are checked before any deeper
        // level, so a matching child wins over a matching grandchild that comes earlier in
        // document order.
        if (rootElement == null || elementName == null || elementName.length() == 0)
            return null;
        Element result = null;
        Element[] allElements = getChildElements(rootElement);
        for (int i = 0; i < allElements.length; i++) {
            if (elementName.equals(allElements[i].getNodeName())) {
                result = allElements[i];
                break;
            }
        }
        if (result == null) {
            for (int i = 0; i < allElements.length; i++) {
                result = findElementByName(allElements[i], elementName);
                if (result != null)
                    break;
            }
        }
        return result;
    }

    /**
     * 根据属性值查找Element
     */
    public static synchronized Element findElementByAttribute(Element rootElement,
                                                              String attributeName, String attributeValue) {
        return findElementByAttributeRecursive(rootElement, attributeName, attributeValue, true);
    }

    /**
     * 根据属性值查找Element
     *
     * @param recursive      是否递归查找
     */
    public static synchronized Element findElementByAttributeRecursive(Element rootElement,
                                                                       String attributeName, String attributeValue, boolean recursive) {
        // A null or empty value gives null. The DOM returns "" for a missing attribute, so
        // elements without the attribute never match.
        if (rootElement == null || attributeName == null || attributeName.length() == 0
                || attributeValue == null || attributeValue.length() == 0)
            return null;
        Element result = null;
        Element[] allElements = getChildElements(rootElement);
        for (int i = 0; i < allElements.length; i++) {
            if (attributeValue.equals(allElements[i].getAttribute(attributeName))) {
                result = allElements[i];
                break;
            }
        }
        if (result == null) {
            // With recursive true, the deeper levels are searched through findElementByAttribute,
            // which always recurses. recursive=false limits the search to the direct children.
            if (recursive) {
                for (int i = 0; i < allElements.length; i++) {
                    result = findElementByAttribute(allElements[i], attributeName, attributeValue);
                    if (result != null)
                        break;
                }
            }
        }
        return result;
    }

    /**
     * The output starts at indent level 0: top-level children get one tab and the closing tag of
     * root ends up on a new line.
     */
    public static synchronized String toIndentedString(Element root) {
        return formatIndented(root, 0);
    }

    /**
     * 在子节点前插入换行和制表符缩进,递归处理非文本子节点
     */
    public static synchronized String formatIndented(Element root, int indent) {
        // Children are indented one level deeper than their parent, and the closing tag at the
        // parent's level. For <root><a><b/></a></root>, "\n\t" goes before a, "\n\t\t" before b,
        // "\n\t" at the end of a, and "\n" at the end of root.
        indent++;
        for (
                Node node = root.getFirstChild();
                node != null;
                node = node.getNextSibling()
        ) {
            // The text node is inserted before the current node, so getNextSibling still moves on
            // to the next original child and never revisits the new node.
            insertIndent(root, node, indent);
            // Only element children are descended into. Other node types, such as a comment or
            // CDATA section, are left as they are.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                formatIndented((Element) node, indent);
            }
        }
        indent--;
        // Adds the whitespace that puts the closing tag on its own indented line. The tree stays
        // changed, so formatting the same element twice adds whitespace again.
        appendIndent(root, indent);
        try {
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Only the declaration is omitted. No indent property is set, so all layout comes from
            // the text nodes inserted above.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(root), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For indent n of at least 1, inserts one "\n\t" node and n-1 "\t" nodes before node. Only
     * indent 0 produces a bare "\n".
     */
    private static synchronized void insertIndent(Element root, Node node,
                                                  int indent) {
        Document doc = root.getOwnerDocument();
        if (indent == 0) {
            Text foreline = doc.createTextNode("\n");
            root.insertBefore(foreline, node);
        }
        int j = 0;
        for (; j < indent; j++) {
            if (j == 0) {
                Text forelineAndTab = doc.createTextNode("\n\t");
                root.insertBefore(forelineAndTab, node);
            } else {
                Text tab = doc.createTextNode("\t");
                root.insertBefore(tab, node);
            }
        }
    }

    /**
     * Like insertIndent, but the whitespace is appended after the last child, just before the
     * element's closing tag.
     */
    private static synchronized void appendIndent(Element root, int indent) {
        Document doc = root.getOwnerDocument();
        if (indent == 0) {
            Text foreline = doc.createTextNode("\n");
            root.appendChild(foreline);
        }
        int j = 0;
        for (; j < indent; j++) {
            if (j == 0) {
                Text forelineAndTab = doc.createTextNode("\n\t");
                root.appendChild(forelineAndTab);
            } else {
                Text tab = doc.createTextNode("\t");
                root.appendChild(tab);
            }
        }
    }

    /**
     * 设置属性值
     */
    public static synchronized void setAttributeValue(Element element,
                                                      String attrName, String attrValue) {
        // A null or empty value is ignored without error, so this method cannot set an attribute
        // to "".
        if (element == null || attrName == null || attrName.length() == 0 ||
                attrValue == null || attrValue.length() == 0)
            return;
        element.setAttribute(attrName, attrValue);
    }

    /**
     * 取属性值
     */
    public static synchronized String getAttribute(
            Element element,
            String attrName
    ) {
        // Returns null only for invalid arguments. A missing attribute still gives the DOM's "".
        return getAttributeOrDefault(element, attrName, null);
    }

    /**
     * 取属性值
     *
     * @param def 参数无效时返回的默认值
     */
    public static synchronized String getAttributeOrDefault(
            Element element,
            String attrName,
            String def
    ) {
        // def is returned only when element or attrName is invalid. For a present element, a
        // missing attribute returns "" and not def.
        if (element == null || attrName == null || attrName.length() == 0)
            return def;
        return element.getAttribute(attrName);
    }

    /**
     * 保存Element到文件
     *
     * @throws TransformerException
     */
    public void saveToFile(Element element, String filePath) throws TransformerException {
        // The path is wrapped in a File, so it is resolved against the working directory in the
        // same way as any File path.
        DOMSource domSource = new DOMSource(element);
        File file = new File(filePath);
        StreamResult streamResult = new StreamResult(file);
        transform(domSource, streamResult);
    }

    /**
     * 保存Element到文件
     *
     * @throws TransformerException
     */
    public void saveToFile(Element element, File file) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult streamResult = new StreamResult(file);
        transform(domSource, streamResult);
    }

    /**
     * 将Element输出到流
     *
     * @throws TransformerException
     */
    public void saveToStream(Element element, OutputStream stream) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult streamResult = new StreamResult(stream);
        transform(domSource, streamResult);
    }

    /**
     * 将Element输出到writer
     *
     * @throws TransformerException
     */
    public void saveToWriter(Element element, Writer writer) throws TransformerException {
        DOMSource domSource = new DOMSource(element);
        StreamResult streamResult = new StreamResult(writer);
        transform(domSource, streamResult);
    }

    /**
     * Declares GBK as the output encoding. The XML declaration is not suppressed here, unlike in
     * formatIndented, and no indentation is added.
     */
    public void transform(DOMSource domSource, StreamResult streamResult) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
        transformer.transform(domSource, streamResult);
    }
}
