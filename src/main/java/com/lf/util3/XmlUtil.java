/*
 * Static DOM helpers for building, parsing, walking, formatting and writing XML. Parsing from a
 * path, stream or InputSource goes through newParserFactory, which turns off external entity and
 * DTD loading where the parser allows. Lookups walk direct children in document order, and the
 * find methods descend level by level. Formatting inserts whitespace text nodes into the tree and
 * then serializes it. Every public static method is synchronized on the class, so no two of them
 * run at once. The instance write methods are not synchronized, and all of them funnel into
 * transform, which declares GBK encoding.
 */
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

public class XmlUtil
{
    public static synchronized Document newDocument()
    {
        Document doc = null;

        // Errors are swallowed silently, so a null return is the only sign of failure. This
        // factory gets none of the settings from newParserFactory, which only matter for parsing.
        try
        {
            DocumentBuilder db = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();

            doc = db.newDocument();
        }
        catch (Exception e)
        {
        }

        return doc;
    }

    public static synchronized Element newEmptyRootElement()
    {
        Element rootElem = null;

        try
        {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            // The new document's single root element is named root. Callers reach the document
            // through getOwnerDocument.
            doc.appendChild(doc.createElement("root"));

            rootElem = doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (rootElem);
    }

    public static synchronized Element parseFile(String path)
    {
        // A null or empty path gives null, as does any failure to open the file. Parse errors come
        // back as null from parseStream rather than as an exception.
        if ((path == null) || (path.length() == 0))
        {
            return (null);
        }

        try
        {
            InputStream is = null;
            is = new FileInputStream(path);

            Element elem = parseStream(is);
            // parseStream leaves the stream open, so it is closed here.
            is.close();

            return (elem);
        }
        catch (Exception e)
        {
            return (null);
        }
    }

    public static synchronized Element parseStream(InputStream is)
    {
        if (is == null)
        {
            return (null);
        }

        // The caller keeps ownership of is, and it is not closed here. Errors are printed and give
        // null.
        Element root = null;

        try
        {
            DocumentBuilder db = newParserFactory().newDocumentBuilder();
            Document doc = db.parse(is);

            root = doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (root);
    }

    public static synchronized Element parseSource(InputSource source)
    {
        if (source == null)
        {
            return (null);
        }

        Element root = null;

        try
        {
            // Same as parseStream, but reads from an InputSource, which can carry a reader, a
            // system id or an encoding.
            DocumentBuilder db = newParserFactory().newDocumentBuilder();
            Document doc = db.parse(source);

            root = doc.getDocumentElement();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (root);
    }

    // 解析用的工厂，尽量关闭外部实体的加载
    private static DocumentBuilderFactory newParserFactory()
    {
        // A new factory is built per call, so the disabled features never reach the plain
        // factories in newDocument and newEmptyRootElement. Namespace awareness stays at the
        // factory default (off), so node names keep any prefix.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        disableFeature(factory,
                "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory,
                "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory,
                "http://apache.org/xml/features/nonvalidating/load-external-dtd");

        return factory;
    }

    // 不支持该特性的解析器忽略即可
    private static void disableFeature(DocumentBuilderFactory factory,
            String feature)
    {
        try
        {
            // Catching Throwable keeps an unsupported feature from stopping the parse. That
            // feature then keeps the parser's own default.
            factory.setFeature(feature, false);
        }
        catch (Throwable e)
        {
        }
    }

    public static synchronized Element[] childElements(Element elem)
    {
        if (elem == null)
        {
            return (null);
        }

        Element[] array = null;

        Vector v = new Vector();

        // Only direct children are collected, in document order. Text, comment and other
        // non-element nodes are skipped, and a childless element yields an empty array, never
        // null.
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                v.add((Element) n);
            }
        }

        array = new Element[v.size()];
        v.toArray(array);

        return (array);
    }

    public static synchronized Element[] childElementsByName(Element elem,
            String name)
    {
        if ((elem == null) || (name == null) || name.length() == 0)
        {
            return (null);
        }

        Element[] array = null;
        Vector v = new Vector();

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                // Exact, case-sensitive match on the node name, so a prefixed name must include
                // its prefix, as in ns:item.
                if (n.getNodeName().equals(name))
                {
                    v.add((Element) n);
                }
            }
        }

        array = new Element[v.size()];
        v.toArray(array);

        return (array);
    }

    public static synchronized Node[] childNodes(Node node)
    {
        if (node == null)
        {
            return (null);
        }

        Node[] array = null;

        Vector v = new Vector();

        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Every child node type is kept, including whitespace text nodes such as those
            // formatIndented inserts.
            v.add(n);
        }

        array = new Node[v.size()];
        v.toArray(array);

        return (array);
    }

    public static synchronized Element firstChildByName(Element elem,
            String name)
    {
        if ((elem == null) || (name == null) || (name.length() == 0))
        {
            return (null);
        }

        Element firstChild = null;

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                if (n.getNodeName().equals(name))
                {
                    firstChild = (Element) n;
                    break;
                }
            }
        }

        // null when no direct child has that name.
        return (firstChild);
    }

    public static synchronized Element firstChildElement(Element elem)
    {
        if (elem == null)
        {
            return (null);
        }

        Element firstChild = null;

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                firstChild = (Element) n;
                break;
            }
        }

        return (firstChild);
    }

    public static synchronized String[] textValues(Element elem)
    {
        if (elem == null)
        {
            return (null);
        }

        String str[] = null;

        Vector v = new Vector();

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // CDATA sections are Text nodes too, so their contents are included. Whitespace-only
            // text between elements is kept as well.
            if (n instanceof Text)
            {
                v.add(((Text) n).getNodeValue());
            }
        }

        str = new String[v.size()];
        v.toArray(str);

        return (str);
    }

    public static synchronized String textValue(Element elem)
    {
        if (elem == null)
        {
            return (null);
        }

        String s = null;

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Text)
            {
                String txt = ((Text) n).getNodeValue();

                // Whitespace-only text nodes, such as indentation, are skipped. The chosen value
                // is returned untrimmed, so text of two spaces, hi and a space comes back exactly
                // as written.
                if ((txt != null) && (txt.length() != 0)
                        && (txt.trim().length() != 0))
                {
                    s = txt;
                    break;
                }
            }
        }

        return (s);
    }

    public static synchronized Element findElementByName(Element root,
            String name)
    {
        if ((root == null) || (name == null) || (name.length() == 0))
        {
            return (null);
        }

        Element ret = null;
        // All direct children are checked before any descent, and root itself is never matched.
        // For example, if root's first child A has a child named x and its second child B is named
        // x, B is returned.
        Element[] array = childElements(root);

        for (int i = 0; i < array.length; i++)
        {
            if (name.equals(array[i].getNodeName()))
            {
                ret = array[i];
                break;
            }
        }

        if (ret == null)
        {
            for (int i = 0; i < array.length; i++)
            {
                // Depth-first over the children in order, so the first subtree that holds a match
                // wins.
                Element child = findElementByName(array[i], name);

                if (child != null)
                {
                    ret = child;
                    break;
                }
            }
        }

        return (ret);
    }

    public static synchronized Element findByAttribute(Element root,
            String attrName, String attrValue)
    {
        // Defaults to searching the whole subtree.
        return (findByAttribute(root, attrName, attrValue, true));
    }

    public static synchronized Element findByAttribute(Element root,
            String attrName, String attrValue, boolean recurrence)
    {
        // An empty attrValue is rejected, and getAttribute returns an empty string for a missing
        // attribute, so elements that lack attrName never match.
        if ((root == null) || (attrName == null) || (attrName.length() == 0)
                || (attrValue == null) || (attrValue.length() == 0))
        {
            return (null);
        }

        Element ret = null;
        Element[] array = childElements(root);

        for (int i = 0; i < array.length; i++)
        {
            String test = array[i].getAttribute(attrName);

            if (attrValue.equals(test))
            {
                ret = array[i];
                break;
            }
        }

        if (recurrence && ret == null)
        {
            for (int i = 0; i < array.length; i++)
            {
                // Descent uses the three-argument overload, so below the first level the search
                // always recurses.
                Element child = findByAttribute(array[i], attrName, attrValue);

                if (child != null)
                {
                    ret = child;
                    break;
                }
            }
        }

        return (ret);
    }

    public static synchronized String toPrettyString(Element root)
    {
        // Starts at depth 0 and changes root in place before serializing it.
        return (formatIndented(root, 0));
    }

    /**
     * Mutates the tree by inserting whitespace text nodes, so calling it twice adds indentation
     * twice. Only element children are formatted recursively.
     */
    public static synchronized String formatIndented(Element elem, int indent)
    {
        // indent now counts the depth of elem's children, and a newline plus that many tabs is
        // inserted before each original child. The inserted nodes go before n, so
        // n.getNextSibling() still reaches the next original child and no inserted node is ever
        // visited.
        indent++;

        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            insertIndent(elem, n, indent);

            if (n instanceof Element)
            {
                // The recursive call also serializes the child, but only the outermost string is
                // returned.
                formatIndented((Element) n, indent);
            }
        }

        // The closing tag is preceded by a newline and elem's own depth in tabs. For example, for
        // root holding a, which holds text, the text gets a newline and two tabs, a's closing tag
        // gets a newline and one tab, and root's closing tag gets a bare newline.
        indent--;
        appendIndent(elem, indent);

        return (serialize(elem));
    }

    private static String serialize(Element elem)
    {
        try
        {
            // A default Transformer without transform's GBK setting writes into a StringWriter, so
            // the result is plain characters. Failure is printed and returns null.
            StringWriter sw = new StringWriter();
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(elem), new StreamResult(sw));
            return (sw.toString());
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
            return (null);
        }
    }

    private static synchronized void insertIndent(Element elem, Node node,
            int indent)
    {
        Document doc = elem.getOwnerDocument();

        // Depth 0 gets a bare newline. Depth k of 1 or more gets a newline plus one tab, then k-1
        // more tab nodes, each a separate text node.
        if (indent == 0)
        {
            elem.insertBefore(doc.createTextNode("\n"), node);
        }

        for (int i = 0; i < indent; i++)
        {
            if (i == 0)
            {
                elem.insertBefore(doc.createTextNode("\n\t"), node);
            }
            else
            {
                elem.insertBefore(doc.createTextNode("\t"), node);
            }
        }
    }

    private static synchronized void appendIndent(Element elem, int indent)
    {
        Document doc = elem.getOwnerDocument();

        // Same whitespace as insertIndent, appended as elem's last children so that it sits just
        // before the closing tag.
        if (indent == 0)
        {
            elem.appendChild(doc.createTextNode("\n"));
        }

        for (int i = 0; i < indent; i++)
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

    public static synchronized void setAttributeIfPresent(Element elem,
            String key, String value)
    {
        // Null or empty values are ignored, so this can neither set an empty attribute nor clear
        // one; an existing value is left as it was.
        if ((elem == null) || (key == null) || (key.length() == 0)
                || (value == null) || (value.length() == 0))
        {
            return;
        }

        elem.setAttribute(key, value);
    }

    public static synchronized String getAttributeOrEmpty(Element elem,
            String key)
    {
        // Passes null as the default, so bad arguments give null, while a missing attribute gives
        // the empty string from getAttribute.
        return (getAttributeOrDefault(elem, key, null));
    }

    public static synchronized String getAttributeOrDefault(Element elem,
            String key, String defaultValue)
    {
        // The default covers only null or empty arguments. An absent attribute still returns
        // getAttribute's empty string, not defaultValue.
        if ((elem == null) || (key == null) || (key.length() == 0))
        {
            return (defaultValue);
        }

        return (elem.getAttribute(key));
    }

    public void saveToPath(Element root, String path)
            throws TransformerException
    {
        DOMSource src = new DOMSource(root);
        // All four write methods wrap their target in a StreamResult and hand it to transform, so
        // encoding and output settings are set only there.
        File file = new File(path);

        StreamResult strResult = new StreamResult(file);

        transform(src, strResult);
    }

    public void writeToFile(Element root, File f) throws TransformerException
    {
        DOMSource src = new DOMSource(root);

        StreamResult result = new StreamResult(f);

        transform(src, result);
    }

    public void writeToStream(Element root, OutputStream os)
            throws TransformerException
    {
        DOMSource src = new DOMSource(root);
        StreamResult result = new StreamResult(os);

        transform(src, result);
    }

    public void writeToWriter(Element root, Writer writer)
            throws TransformerException
    {
        DOMSource src = new DOMSource(root);
        StreamResult result = new StreamResult(writer);

        transform(src, result);
    }

    public void transform(DOMSource src, StreamResult result)
            throws TransformerException
    {
        // A new Transformer is made per call with no indent setting, so the output keeps exactly
        // the whitespace nodes in the tree, such as those from formatIndented.
        Transformer tf = TransformerFactory.newInstance().newTransformer();

        // Bytes written to a file or stream are GBK-encoded, and the declaration names GBK. With a
        // Writer target, the Writer encodes the characters, while the declaration still names GBK.
        tf.setOutputProperty(OutputKeys.ENCODING, "GBK");

        tf.transform(src, result);
    }
}
