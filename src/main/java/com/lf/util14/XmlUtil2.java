/*
 * DOM helpers: static methods create documents, parse XML from files, streams or InputSources,
 * walk and search child elements, read text and attributes, and pretty-print by inserting
 * whitespace nodes. Instance methods write an element out through a Transformer. Parsing goes
 * through parseStream or parseSource, which install NO_EXTERNAL_ENTITIES so external entities
 * resolve to empty content. Every static method is synchronized on the class, so concurrent
 * callers run one at a time; the instance writers are not. Most methods return null on null or
 * empty arguments or on failure, while the writers throw TransformerException.
 */
package com.lf.util14;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil2
{

    // Resolves external entities to empty content so parsed documents cannot pull in outside resources
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
    {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // A new empty reader per call, since a reader can be consumed only once.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Returns a new empty Document, or null if no builder can be created; the exception is dropped
     * without a trace.
     */
    public static synchronized Document newDocument()
    {
        try
        {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fac.newDocumentBuilder();
            return db.newDocument();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Builds a fresh document whose only content is an element named "root" and returns that
     * element; its Document is reachable through getOwnerDocument.
     */
    public static synchronized Element newDocumentElement()
    {
        try
        {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            db = fac.newDocumentBuilder();

            Document doc = db.newDocument();
            doc.appendChild(doc.createElement("root"));
            return doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    // 根据路径读xml文件
    public static synchronized Element loadXmlFile(String filePath)
    {
        // Null for a null or empty path, a file that cannot be opened, or, via parseStream,
        // content that fails to parse.
        if (filePath == null || filePath.length() == 0)
            return null;
        try
        {

            FileInputStream stream = null;
            stream = new FileInputStream(filePath);
            Element root = parseStream(stream);

            // parseStream catches its own errors, so the stream is closed here whether or not
            // parsing succeeded.
            stream.close();
            return root;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // 解析一个输入流 获取root elem
    public static synchronized Element parseStream(InputStream stream)
    {
        if (stream == null)
            return null;
        Element root = null;
        try
        {
            // A fresh factory with default settings per call; the resolver is set before parse so
            // it applies to this document.
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fac.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(stream);
            // Only the root element is returned; callers needing the Document call
            // getOwnerDocument on it.
            root = doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            root = null;
        }
        return root;
    }

    /**
     * Same as parseStream but takes an InputSource, e.g. one wrapping a StringReader to parse text
     * already in memory.
     */
    public static synchronized Element parseSource(InputSource source)
    {
        if (source == null)
            return null;
        Element root = null;
        try
        {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fac.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(source);
            root = doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            root = null;
        }
        return root;
    }

    /**
     * Direct element children only, in document order; text, comments and deeper descendants are
     * skipped. Returns an empty array when there are none and null only for a null parent.
     */
    public static synchronized Element[] childElements(Element parent)
    {
        if (parent == null)
            return null;
        Vector<Element> chldVec = new Vector<Element>();
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Element)
            {
                chldVec.add((Element) chld);
            }
            chld = chld.getNextSibling();
        }
        Element chlds[] = new Element[chldVec.size()];

        chldVec.toArray(chlds);
        return chlds;
    }

    /**
     * Compares getNodeName, which includes any namespace prefix, so an element written "x:item"
     * does not match "item".
     */
    public static synchronized Element[] childElementsByName(Element parent, String tagName)
    {
        if (parent == null || tagName == null || tagName.length() == 0)
            return null;
        Vector<Element> chldVec = new Vector<Element>();
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Element)
            {
                if (chld.getNodeName().equals(tagName))
                {
                    chldVec.add((Element) chld);
                }
            }
            chld = chld.getNextSibling();
        }
        Element chlds[] = new Element[chldVec.size()];

        chldVec.toArray(chlds);
        return chlds;
    }

    /**
     * Returns every direct child node of any type, including whitespace text and comments.
     */
    public static synchronized Node[] childNodes(Node parent)
    {
        if (parent == null)
            return null;
        Vector<Node> chldVec = new Vector<Node>();
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            chldVec.add(chld);
            chld = chld.getNextSibling();
        }
        Node chlds[] = new Node[chldVec.size()];
        chldVec.toArray(chlds);
        return chlds;
    }

    /**
     * First direct element child with that name, or null if there is none.
     */
    public static synchronized Element firstChildByName(Element parent, String childName)
    {
        if (parent == null || childName == null || childName.length() == 0)
            return null;
        Element ret = null;
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Element)
            {
                if (chld.getNodeName().equals(childName))
                {
                    ret = (Element) chld;
                    break;
                }
            }
            chld = chld.getNextSibling();
        }
        return ret;
    }

    /**
     * Skips leading text and comment nodes; null when parent has no element child.
     */
    public static synchronized Element firstChildElement(Element parent)
    {
        if (parent == null)
            return null;
        Element ret = null;
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Element)
            {
                ret = (Element) chld;
                break;
            }
            chld = chld.getNextSibling();
        }
        return ret;
    }

    /**
     * Raw values of the direct Text children, whitespace included; CDATA sections count because
     * CDATASection extends Text, while text inside child elements does not.
     */
    public static synchronized String[] textNodes(Element parent)
    {
        if (parent == null)
            return null;
        Vector<String> vec = new Vector<String>();
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Text)
            {
                vec.add(chld.getNodeValue());
            }
            chld = chld.getNextSibling();
        }
        String texts[] = new String[vec.size()];
        vec.toArray(texts);
        return texts;
    }

    // 获取xml元素text，如果获取不到，返回null
    public static synchronized String getText(Element parent)
    {
        if (parent == null)
            return null;
        String ret = null;
        Node chld = parent.getFirstChild();
        while (chld != null)
        {
            if (chld instanceof org.w3c.dom.Text)
            {
                String value = chld.getNodeValue();
                // Whitespace-only nodes such as indentation are passed over and the match is
                // returned untrimmed; e.g. children "\n  ", an element, then " hi" give " hi".
                if (value != null && value.length() != 0 && value.trim().length() != 0)
                {
                    return value;
                }
            }
            chld = chld.getNextSibling();
        }
        return ret;
    }

    /**
     * Checks all direct children before descending, then searches each child's subtree in order;
     * the parent itself is never matched. So a matching direct child wins over a deeper match
     * under an earlier sibling.
     */
    public static synchronized Element findElementByName(Element parent, String tagName)
    {
        if (parent == null || tagName == null || tagName.length() == 0)
            return null;
        Element ret = null;
        Element chlds[] = childElements(parent);
        for (int i = 0; i < chlds.length; i++)
        {
            if (tagName.equals(chlds[i].getNodeName()))
            {
                return chlds[i];
            }
        }
        // DFS
        for (int i = 0; i < chlds.length; i++)
        {
            ret = findElementByName(chlds[i], tagName);
            if (ret != null)
                return ret;
        }
        return null;
    }

    // 在xml文件中根据匹配特定属性值来确定xml element
    public static synchronized Element findElementByAttribute(Element parent, String attributeName, String attrValue)
    {
        return findElementByAttribute(parent, attributeName, attrValue, true);
    }

    /**
     * getAttribute yields an empty string for a missing attribute and attrValue must be non-empty,
     * so elements lacking the attribute never match. With recursive false only direct children are
     * checked.
     */
    public static synchronized Element findElementByAttribute(Element parent, String attributeName, String attrValue,
            boolean recursive)
    {
        if (parent == null || attributeName == null || attributeName.length() == 0 || attrValue == null
                || attrValue.length() == 0)
            return null;
        Element ret = null;
        Element chlds[] = childElements(parent);
        for (int i = 0; i < chlds.length; i++)
        {
            if (attrValue.equals(chlds[i].getAttribute(attributeName)))
            {
                return chlds[i];
            }
        }
        // DFS
        if (recursive)
        {
            for (int i = 0; i < chlds.length; i++)
            {
                // The three-argument overload passes recursive true, which matches this branch.
                ret = findElementByAttribute(chlds[i], attributeName, attrValue);
                if (ret != null)
                    return ret;
            }
        }
        return null;
    }

    public static synchronized String toFormattedString(Element elem)
    {
        return toFormattedString(elem, 0);
    }

    /**
     * Mutates the tree by inserting whitespace text nodes before each child and after the last, so
     * formatting twice adds indentation again. Only element children are formatted recursively.
     */
    public static synchronized String toFormattedString(Element elem, int level)
    {
        // Children are indented one level deeper than elem; after the loop level is back to elem's
        // own for its closing indent.
        level++;
        Node chld = elem.getFirstChild();
        while (chld != null)
        {
            // The indent goes before chld, so getNextSibling from chld never revisits the inserted
            // nodes.
            insertIndent(elem, chld, level);
            if (chld instanceof Element)
                toFormattedString((Element) chld, level);
            chld = chld.getNextSibling();
        }
        level--;
        appendIndent(elem, level);

        try
        {
            StringWriter sw = new StringWriter();
            // Serialises elem with a default Transformer, so the output includes the whitespace
            // just inserted.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(elem), new StreamResult(sw));
            return sw.toString();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Level 0 inserts one "\n"; level n inserts "\n\t" and then n-1 "\t" nodes, e.g. level 2 puts
     * a newline and two tabs before refChld.
     */
    private static synchronized void insertIndent(Element elem, Node refChld, int level)
    {
        Document doc = elem.getOwnerDocument();
        if (level == 0)
        {
            elem.insertBefore(doc.createTextNode("\n"), refChld);
        }
        for (int i = 0; i < level; i++)
        {
            if (i == 0)
            {
                elem.insertBefore(doc.createTextNode("\n\t"), refChld);
            }
            else
            {
                elem.insertBefore(doc.createTextNode("\t"), refChld);
            }
        }
    }

    /**
     * Same whitespace as insertIndent but appended as elem's last children, which puts its closing
     * tag on its own indented line.
     */
    private static synchronized void appendIndent(Element elem, int level)
    {
        Document doc = elem.getOwnerDocument();
        if (level == 0)
        {
            elem.appendChild(doc.createTextNode("\n"));
        }
        for (int i = 0; i < level; i++)
        {
            if (i == 0)
            {
                elem.appendChild(doc.createTextNode("\n\t"));
            }
            else
            {
                elem.appendChild(doc.createTextNode("\t"));
            }
        }
    }

    /*
     * 对Element 元素进行属性设置功能 参数一：需要设置属性的元素 参数二：属性名字 参数三：属性值
     */
    public static synchronized void setAttribute(Element elem, String attr, String val)
    {
        // Does nothing when any argument is null or empty, so this method cannot set an empty
        // value.
        if (elem == null || attr == null || attr.length() == 0 || val == null || val.length() == 0)
            return;
        else
            elem.setAttribute(attr, val);
    }

    /*
     * 对xml文件属性的获取功能 参数一：需要获取属性的元素 参数二：属性名字
     */
    public static synchronized String getAttribute(Element elem, String attrName)
    {
        return getAttributeOrDefault(elem, attrName, null);
    }

    /**
     * The default applies only to a null element or a null or empty name; otherwise the DOM value
     * is returned, which is an empty string when the attribute is absent.
     */
    public static synchronized String getAttributeOrDefault(Element elem, String attrName, String defaultVal)
    {
        if (elem == null || attrName == null || attrName.length() == 0)
            return defaultVal;
        return elem.getAttribute(attrName);
    }

    /**
     * saveToFile and writeToFile differ only in taking a path or a File; both, like the stream and
     * writer variants, go through transform.
     */
    public void saveToFile(Element root, String filePath) throws TransformerException
    {
        DOMSource source = new DOMSource(root);

        File f = new File(filePath);

        StreamResult sr = new StreamResult(f);

        transform(source, sr);
    }

    public void writeToFile(Element node, File file) throws TransformerException
    {
        DOMSource source = new DOMSource(node);
        StreamResult result = new StreamResult(file);
        transform(source, result);
    }

    public void writeToStream(Element node, OutputStream out) throws TransformerException
    {
        DOMSource source = new DOMSource(node);
        StreamResult result = new StreamResult(out);
        transform(source, result);
    }

    /**
     * For a Writer the transformer emits characters, so the GBK setting is only declared and the
     * writer decides the actual bytes.
     */
    public void writeToWriter(Element node, Writer writer) throws TransformerException
    {
        DOMSource source = new DOMSource(node);
        StreamResult result = new StreamResult(writer);
        transform(source, result);
    }

    /**
     * Creates a fresh Transformer per call and sets the output encoding to GBK, which governs the
     * bytes written to files and streams and the encoding named in the output.
     */
    public void transform(DOMSource source, StreamResult result) throws TransformerException
    {
        TransformerFactory tfmfac = TransformerFactory.newInstance();
        Transformer tran = tfmfac.newTransformer();

        tran.setOutputProperty(OutputKeys.ENCODING, "GBK");

        tran.transform(source, result);
    }
}
