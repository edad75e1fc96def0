/*
 * Static helpers for DOM work: building empty documents, parsing files, streams and sources into
 * their root element, navigating children and descendants, reading and setting attributes quietly,
 * and turning an element into indented text. The public static methods are synchronized, so calls
 * from different threads run one at a time on the class lock. parseFile delegates to parseStream,
 * and both parse methods first turn off external entities and external DTD loading. Pretty
 * printing inserts whitespace text nodes into the tree before serializing, so it changes the
 * element passed in. The write methods are instance methods that serialize with a fixed output
 * encoding.
 */
package com.lf.util4;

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

public class XmlUtil2 {

    /**
     * Returns an empty Document with no root element, or null if no DocumentBuilder can be
     * created.
     */
    public static synchronized Document newDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.newDocument();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a new document whose only element is root and returns that element; the document
     * itself is reachable through getOwnerDocument.
     */
    public static synchronized Element newEmptyRoot() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            document.appendChild(document.createElement("root"));
            return document.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null or empty name, a file that cannot be opened or a parse failure;
     * parseStream returns null instead of throwing, so a failed parse still reaches close.
     */
    public static synchronized Element parseFile(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        try {

            InputStream f = null;
            f = new FileInputStream(fileName);
            Element elem = parseStream(f);
            f.close();
            return elem;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds a fresh factory per call and returns the document element, or null on null input or
     * any parse error after printing the stack trace; the stream is left open for the caller.
     */
    public static synchronized Element parseStream(InputStream is) {
        if (is == null) {
            return null;
        }
        Element elem = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            elem = document.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return elem;
    }

    /**
     * Same as parseStream but from an InputSource, which can supply a character stream, system id
     * or encoding instead of raw bytes.
     */
    public static synchronized Element parseSource(InputSource inputSource) {
        if (inputSource == null) {
            return null;
        }
        Element elem = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputSource);
            elem = document.getDocumentElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return elem;
    }

    //关闭外部实体和外部DTD的加载,解析器不支持的特性忽略
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Each feature is set separately, so a parser that rejects one of them still receives the
        // others.
        setFeatureQuietly(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureQuietly(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureQuietly(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    private static void setFeatureQuietly(DocumentBuilderFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (Exception e) {
            // 不支持该特性
        }
    }

    /**
     * Only direct children that are elements, in document order; text, comments and other nodes
     * are skipped. Returns an empty array, not null, when there are none; null only for a null
     * parent.
     */
    public static synchronized Element[] childElements(Element parentElem) {
        if (parentElem == null) {
            return null;
        }
        Vector vctor = new Vector();
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Element) {
                vctor.add((Element) cur);
            }
        }

        Element elems[] = new Element[vctor.size()];
        vctor.toArray(elems);
        return elems;
    }

    /**
     * Matches getNodeName exactly, so a prefixed name such as ns:item must be passed with its
     * prefix.
     */
    public static synchronized Element[] childElementsByName(Element parentElem, String name) {
        if (parentElem == null || name == null || name.length() == 0) {
            return null;
        }
        Vector vctor = new Vector();
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Element) {
                if (cur.getNodeName().equals(name)) {
                    vctor.add((Element) cur);
                }
            }
        }
        Element elems[] = new Element[vctor.size()];
        vctor.toArray(elems);
        return elems;
    }

    /**
     * Like childElements but keeps every node type, including whitespace text between elements.
     */
    public static synchronized Node[] childNodes(Node parentNode) {
        if (parentNode == null) {
            return null;
        }
        Vector vctor = new Vector();
        for (Node cur = parentNode.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            vctor.add(cur);
        }
        Node nodes[] = new Node[vctor.size()];
        vctor.toArray(nodes);
        return nodes;
    }

    /**
     * Returns null both for bad arguments and when no child element has that name.
     */
    public static synchronized Element firstChildByName(Element parentElem, String name) {
        if (parentElem == null || name == null || name.length() == 0) {
            return null;
        }
        Element elem = null;
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Element) {
                if (cur.getNodeName().equals(name)) {
                    elem = (Element) cur;
                    break;
                }
            }
        }
        return elem;
    }

    public static synchronized Element firstChild(Element parentElem) {
        if (parentElem == null) {
            return null;
        }
        Element elem = null;
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Element) {
                elem = (Element) cur;
                break;
            }
        }
        return elem;
    }

    /**
     * Collects every Text child's value in order, including whitespace-only ones; CDATA sections
     * are included because they are Text nodes.
     */
    public static synchronized String[] textValues(Element parentElem) {
        if (parentElem == null) {
            return null;
        }
        Vector vctor = new Vector();
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Text) {
                vctor.add(((Text) cur).getNodeValue());
            }
        }
        String texts[] = new String[vctor.size()];
        vctor.toArray(texts);
        return texts;
    }

    /**
     * Returns the first non-blank Text child untrimmed, so children "\n  " then "abc " give "abc
     * ". Null when all text is blank or absent; text inside child elements is not examined.
     */
    public static synchronized String textValue(Element parentElem) {
        if (parentElem == null) {
            return null;
        }
        String text = null;
        for (Node cur = parentElem.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
            if (cur instanceof Text) {
                if (((Text) cur).getNodeValue() != null
                        && ((Text) cur).getNodeValue().length() != 0
                        && ((Text) cur).getNodeValue().trim().length() != 0) {
                    text = ((Text) cur).getNodeValue();
                    break;
                }
            }
        }
        return text;
    }

    /**
     * Checks all direct children before descending, then searches each child's subtree in order
     * and stops at the first hit. For r containing a (which holds x) and then x, it returns the
     * second, shallower x. The element itself is never compared.
     */
    public static synchronized Element findDescendantByName(Element elem, String name) {
        if (elem == null || name == null || name.length() == 0) {
            return null;
        }
        Element matchingElem = null;

        Element elems[] = childElements(elem);
        for (int i = 0; i < elems.length; i++) {
            if (name.equals(elems[i].getNodeName())) {
                return elems[i];
            }
        }

        //递归寻找
        for (int i = 0; i < elems.length; i++) {
            matchingElem = findDescendantByName(elems[i], name);
            if (matchingElem != null) {
                break;
            }
        }
        return matchingElem;
    }

    public static synchronized Element findElementByAttribute(Element elem, String attrName, String attrValue) {
        //默认查找后代
        return findElementByAttributeDeep(elem, attrName, attrValue, true);
    }

    /**
     * An absent attribute reads as the empty string and an empty attrValue is rejected up front,
     * so an element without the attribute never matches.
     */
    public static synchronized Element findElementByAttributeDeep(Element elem, String attrName, String attrValue, boolean recursive) {
        if (elem == null || attrName == null || attrName.length() == 0 || attrValue == null || attrValue.length() == 0) {
            return null;
        }
        Element result = null;

        Element elems[] = childElements(elem);
        //先找子节点
        for (int i = 0; i < elems.length; i++) {
            if (attrValue.equals(elems[i].getAttribute(attrName))) {
                return elems[i];
            }
        }

        // With recursive false only direct children are searched. With it true, the recursion
        // always goes deep.
        if (recursive) {
            //递归寻找后代
            for (int i = 0; i < elems.length; i++) {
                result = findElementByAttribute(elems[i], attrName, attrValue);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Starts formatting at depth 0, so top-level children get one tab; the element tree keeps the
     * added whitespace afterwards.
     */
    public static synchronized String toXmlString(Element elem) {
        return formatXml(elem, 0);
    }

    /**
     * Before each child, text or element alike, inserts a newline and tabs for the child's depth.
     * It recurses into element children, then appends the closing indent at this element's depth
     * and serializes. Inserting before cur leaves getNextSibling on the next original child, so
     * the new nodes are not revisited. Example: r holding an empty a becomes r, "\n\t", a
     * containing "\n\t", then "\n". Formatting the same tree again adds a second layer.
     */
    public static  synchronized String formatXml(Element elem, int indent) {
        indent++;
        Node cur = elem.getFirstChild();
        for (; cur != null; cur = cur.getNextSibling()) {
            insertIndent(elem, cur, indent);
            if (!(cur instanceof Element)) {
                continue;
            } else {
                formatXml((Element) cur, indent);
            }
        }
        indent--;
        appendIndent(elem, indent);
        return serialize(elem);
    }

    /**
     * Uses an identity Transformer with no indent properties, so the layout comes entirely from
     * the whitespace nodes; the XML declaration is omitted, and null is returned on a transform
     * error.
     */
    private static String serialize(Element elem) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(elem), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the indent as separate text nodes: "\n\t" first, then one "\t" per extra level, so
     * indent 3 gives "\n\t", "\t", "\t", while indent 0 gives a single "\n". The nodes are placed
     * before nextSibling and serialize as one run.
     */
    private static synchronized void insertIndent(Element parent, Node nextSibling, int indent) {
        Document document = parent.getOwnerDocument();
        if (indent == 0) {
            parent.insertBefore(document.createTextNode("\n"), nextSibling);
        }
        for (int i = 0; i < indent; i++) {
            if (i == 0) {
                Text indentNode = document.createTextNode("\n\t");
                parent.insertBefore(indentNode, nextSibling);
            } else {
                Text indentNode = document.createTextNode("\t");
                parent.insertBefore(indentNode, nextSibling);
            }
        }
    }

    /**
     * Same pattern as insertIndent but appends after the last child, giving the indent before the
     * closing tag.
     */
    private static synchronized void appendIndent(Element parent, int indent) {
        Document document = parent.getOwnerDocument();
        if (indent == 0) {
            parent.appendChild(document.createTextNode("\n"));
        }
        for (int i = 0; i < indent; i++) {
            if (i == 0) {
                Text indentNode = document.createTextNode("\n\t");
                parent.appendChild(indentNode);
            } else {
                Text indentNode = document.createTextNode("\t");
                parent.appendChild(indentNode);
            }
        }
    }
    //end 格式化xml使其易读

    /**
     * 静默的设定属性,name或value为空不出现异常
     *
     * @param element
     * @param name
     * @param value
     */
    public static synchronized void setAttribute(Element element, String name, String value) {
        // An empty value is treated like a missing one and nothing is set, so this cannot create
        // or overwrite an attribute with the empty string.
        if (element == null || name == null || name.length() == 0 || value == null || value.length() == 0) {
            return;
        }
        element.setAttribute(name, value);
    }

    /**
     * 静默获取属性,元素或名字为空才返回null(返回null不出错)
     *
     * @return null表明元素或名字为空
     */
    public static synchronized String getAttribute(Element element, String name) {
        return getAttributeOrDefault(element, name, null);
    }

    /**
     * 静默获取属性,元素或名字为空时返回defaultValue(不出错)
     *
     * @param defaultValue
     * @return 属性值,元素或名字为空时为defaultValue
     */
    public static synchronized String getAttributeOrDefault(Element element, String name, String defaultValue) {
        // defaultValue applies only to a null element or a missing name; an attribute absent from
        // the element comes back from the DOM as the empty string, not as defaultValue.
        if (element == null || name == null || name.length() == 0) {
            return defaultValue;
        }
        return element.getAttribute(name);
    }


    /**
     * Instance methods, unlike the static helpers, so a caller needs an XmlUtil2 object; each
     * wraps its target in a StreamResult and delegates to transformTo.
     */
    public void writeToFile(Element docElem, String file) throws TransformerException {
        DOMSource domSource = new DOMSource(docElem);
        File xmlfile = new File(file);
        StreamResult xmlResult = new StreamResult(xmlfile);
        transformTo(domSource, xmlResult);
    }

    public void writeToFile(Element docElem, File file) throws TransformerException {
        DOMSource domSource = new DOMSource(docElem);
        StreamResult xmlResult = new StreamResult(file);
        transformTo(domSource, xmlResult);
    }

    public void writeToStream(Element docElem, OutputStream out) throws TransformerException {
        DOMSource domSource = new DOMSource(docElem);
        StreamResult xmlResult = new StreamResult(out);
        transformTo(domSource, xmlResult);
    }

    public void writeToWriter(Element docElem, Writer writer) throws TransformerException {
        DOMSource domSource = new DOMSource(docElem);
        StreamResult xmlResult = new StreamResult(writer);
        transformTo(domSource, xmlResult);
    }

    /**
     * Unlike serialize, this keeps the XML declaration and adds no indentation; the layout is
     * whatever whitespace nodes the tree already has, such as those added by formatXml. A new
     * factory and transformer are made per call.
     */
    public void transformTo(DOMSource domSource, StreamResult xmlResult) throws TransformerException {
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        //编码 GBK
        transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
        transformer.transform(domSource, xmlResult);
    }
}
