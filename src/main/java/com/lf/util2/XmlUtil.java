/*
 * Static helpers build, parse, walk, search and print DOM trees. Parsing runs from parseFile into
 * parseStream, and stream and source parsing switch off external entities on the factory before a
 * builder exists; each returns the root element, whose getOwnerDocument reaches the document.
 * Navigation and search only read the tree, while toXml first runs formatXml, which changes it,
 * then serializes. Every static method is synchronized on the class, so only one runs at a time;
 * the instance methods all write through transform.
 */
package com.lf.util2;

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
    /**
     * Returns an empty document, or null if no builder can be made; the exception is dropped
     * without a trace.
     */
    public static synchronized Document createDocument()
    {
        Document doc = null;
        DocumentBuilderFactory docFactory;
        try
        {
            docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
        }
        catch (Exception exception)
        {
        }
        return doc;
    }

    /**
     * Creates a fresh document whose only element is named root and returns that element; null if
     * the builder fails.
     */
    public static synchronized Element createDocumentElement()
    {
        Document doc = null;
        try
        {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
            doc.appendChild(doc.createElement("root"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return doc.getDocumentElement();
    }

    /**
     * Returns null for a null or empty name, a file that cannot be opened or a failed close. A
     * parse error inside parseStream is printed there and yields null, and the stream is still
     * closed.
     */
    public static synchronized Element parseFile(String filename)
    {
        if(filename == null || filename.length() == 0)
            return null;
        try
        {
            FileInputStream in = null;
            in = new FileInputStream(filename);
            Element element = parseStream(in);
            in.close();
            return element;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static synchronized Element parseStream(InputStream in)
    {
        Document doc = null;
        DocumentBuilderFactory docFactory;
        if(in == null)
            return null;
        try
        {
            docFactory = DocumentBuilderFactory.newInstance();
            // Features must be set before newDocumentBuilder, since the builder takes its settings
            // from the factory when created.
            disableExternalEntities(docFactory);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(in);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return doc.getDocumentElement();
    }

    /**
     * Same as parseStream, but an InputSource can carry a reader, a system id or an encoding as
     * well as a byte stream.
     */
    public static synchronized Element parseSource(InputSource source)
    {
        Document doc = null;
        DocumentBuilderFactory docFactory;
        if(source == null)
            return null;
        try
        {
            docFactory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(docFactory);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(source);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return doc.getDocumentElement();
    }

    // Turns off external entities where the parser supports these features
    private static void disableExternalEntities(DocumentBuilderFactory docFactory)
    {
        String features[] = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities"
        };
        // Each feature gets its own try, so a parser that rejects one still has the other turned
        // off.
        for(String feature : features)
        {
            try
            {
                docFactory.setFeature(feature, false);
            }
            catch(Exception e)
            {
            }
        }
    }


    /**
     * Returns direct Element children in document order, skipping text, comments and other nodes;
     * an empty array when there are none, and null only for a null node.
     */
    public static synchronized Element[] childElements(Element node)
    {
    	if(node == null)return null;
    	Node cNode;
        Vector elementList = new Vector();
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if(cNode instanceof Element)
                elementList.add(cNode);
        Element elements[] = new Element[elementList.size()];
        elementList.toArray(elements);
        return elements;
    }

    /**
     * Compares getNodeName exactly and case-sensitively, so a prefixed element such as x:item
     * matches only the name with its prefix.
     */
    public static synchronized Element[] childElementsByName(Element node, String name)
    {
    	if(node == null || name == null || name.length() == 0)return null;
    	Node cNode;
        Vector elementList = new Vector();
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if(cNode instanceof Element && cNode.getNodeName().equals(name))
                elementList.add(cNode);
        Element elements[] = new Element[elementList.size()];
        elementList.toArray(elements);
        return elements;
    }

    /**
     * Unlike childElements, keeps every node type, including whitespace text nodes such as those
     * formatXml adds.
     */
    public static synchronized Node[] childNodes(Node node)
    {
    	if(node == null)return null;
    	Node cNode;
        Vector elementList = new Vector();
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
        	elementList.add(cNode);
        Node elements[] = new Node[elementList.size()];
        elementList.toArray(elements);
        return elements;
    }

    /**
     * Stops at the first direct Element child with that name; null if none matches or an argument
     * is null or empty.
     */
    public static synchronized Element firstChildByName(Element node, String name)
    {
    	if(node == null || name == null || name.length() == 0)return null;
    	Node cNode;
        Element childNode = null;
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if((cNode instanceof Element) && cNode.getNodeName().equals(name))
            {
                childNode = (Element)cNode;
                break;
            }

        return childNode;
    }

    public static synchronized Element firstChildElement(Element node)
    {
    	if(node == null)return null;
    	Node cNode;
        Element childNode = null;
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if(cNode instanceof Element)
            {
                childNode = (Element)cNode;
                break;
            }

        return childNode;
    }

    /**
     * Collects the values of direct Text children, whitespace-only ones and CDATA sections
     * included, since CDATASection extends Text; text inside nested elements is not gathered.
     */
    public static synchronized String[] textValues(Element node)
    {
    	if(node == null)return null;
    	Node cNode;
        Vector stringList = new Vector();
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if(cNode instanceof Text)
                stringList.add(cNode.getNodeValue());

        String strings[] = new String[stringList.size()];
        stringList.toArray(strings);
        return strings;
    }

    /**
     * Returns the first direct text child that is not blank, untrimmed, or null when all are empty
     * or whitespace. For <a>\n\t<b/>hi</a> it skips the indent and returns hi.
     */
    public static synchronized String textValue(Element node)
    {
    	if(node == null)return null;
    	Node cNode;
        String stringNode = null;
        for(cNode = node.getFirstChild(); cNode != null; cNode = cNode.getNextSibling())
            if(cNode instanceof Text)
            {
                String nodeValue = cNode.getNodeValue();
                if(nodeValue != null && nodeValue.length() != 0 && nodeValue.trim().length() != 0)
                    return nodeValue;
            }

        return stringNode;
    }

    /**
     * Checks all direct children before descending, then searches each child's whole subtree in
     * turn. A matching child beats any deeper match, but a great-grandchild under the first child
     * is found before a grandchild under the second; parent itself is never matched.
     */
    public static synchronized Element findDescendant(Element parent, String name)
    {
    	if(parent == null || name == null || name.length() == 0)return null;
    	Element result = null;
        Element children[] = childElements(parent);
        for(int i = 0; i < children.length; i++)
            if(name.equals(children[i].getNodeName()))
                return children[i];

        for(int i = 0; i < children.length; i++)
        {
            result = findDescendant(children[i], name);
            if(result != null)
                return result;
        }

        return null;
    }

    public static synchronized Element findByAttribute(Element parent, String attrName, String attrValue)
    {
        return findByAttribute(parent, attrName, attrValue, true);
    }

    /**
     * Element.getAttribute gives an empty string for a missing attribute, and an empty attrValue
     * is rejected up front, so elements lacking the attribute never match. The search order is
     * that of findDescendant.
     */
    public static synchronized Element findByAttribute(Element parent, String attrName, String attrValue, boolean deep)
    {
    	if(parent == null || attrName == null || attrName.length() == 0 || attrValue == null || attrValue.length() == 0)return null;
    	Element result = null;
        Element children[] = childElements(parent);
        for(int i = 0; i < children.length; i++)
            if(attrValue.equals(children[i].getAttribute(attrName)))
                return children[i];

        if(deep)
        {
            for(int i = 0; i < children.length; i++)
            {
                // The three-argument form passes deep as true, so every level below is searched
                // once deep is set.
                result = findByAttribute(children[i], attrName, attrValue);
                if(result != null)
                    return result;
            }

        }
        return null;
    }


    /**
     * Modifies element: formatXml inserts whitespace nodes first, so calling toXml twice on one
     * tree doubles the indentation. The string comes from an identity transformer writing into a
     * StringWriter, or null on TransformerException.
     */
    public static synchronized String toXml(Element element)
    {
        formatXml(element, 0);
        StringWriter writer = new StringWriter();
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
            return null;
        }
        return writer.toString();
    }
    /**
     * Changes the tree itself by inserting whitespace text nodes. Each child gets a newline plus
     * one tab per level, and the end tag gets a closing newline and tabs. Running it twice adds
     * the indentation twice. Only Element children are formatted recursively.
     */
    public static synchronized String formatXml(Element node, int num)
    {
        // Children sit one level deeper than node; num is taken back after the loop so the end tag
        // lines up with node's start.
        num++;
        Node cNode = node.getFirstChild();
        // Indent nodes go in before cNode, so getNextSibling moves past them to the next original
        // child, and they are never indented themselves.
        for(; cNode != null; cNode = cNode.getNextSibling())
        {
            insertIndent(node, cNode, num);
            if(cNode instanceof Element)
                formatXml((Element)cNode, num);
        }

        num--;
        // Example from toXml with num 0: a root holding one empty child a ends with the children
        // \n\t, a, \n, and a itself gains the text \n\t, since every Element, even an empty one,
        // gets a closing indent.
        appendIndent(node, num);
        return node.toString();
    }

    /**
     * num 0 inserts a lone newline; otherwise one \n\t node and num - 1 further \t nodes, so num 3
     * gives a newline and three tabs as three separate text nodes.
     */
    private static synchronized void insertIndent(Element node, Node target, int num)
    {
        Document doc = node.getOwnerDocument();
        if(num == 0)
            node.insertBefore(doc.createTextNode("\n"), target);
        for(int i = 0; i < num; i++)
            if(i == 0)
                node.insertBefore(doc.createTextNode("\n\t"), target);
            else
                node.insertBefore(doc.createTextNode("\t"), target);

    }

    /**
     * Same counts as insertIndent, but appended as node's last children, just before the end tag.
     */
    private static synchronized void appendIndent(Element node, int num)
    {
        Document doc = node.getOwnerDocument();
        if(num == 0)
            node.appendChild(doc.createTextNode("\n"));
        for(int i = 0; i < num; i++)
            if(i == 0)
                node.appendChild(doc.createTextNode("\n\t"));
            else
                node.appendChild(doc.createTextNode("\t"));

    }

    /**
     * Silently ignores a null element, an empty name or an empty value, so it cannot set an
     * attribute to the empty string.
     */
    public static synchronized void setAttribute(Element element, String name, String value)
    {
        if (element == null || name == null || name.length() == 0
				|| value == null || value.length() == 0) {
			return;
		}
        
        element.setAttribute(name, value);
    }

    /**
     * Returns null only for a null element or an empty name; a missing attribute yields the DOM's
     * empty string.
     */
    public static synchronized String getAttribute(Element element, String name)
    {
        return getAttributeOrDefault(element, name, null);
    }

    /**
     * defaultValue comes back only for a bad element or name, not when the attribute is absent,
     * which gives an empty string.
     */
    public static synchronized String getAttributeOrDefault(Element element, String name, String defaultValue)
    {
        if(element == null || name == null || name.length() == 0)
            return defaultValue;
        return element.getAttribute(name);
    }


    //保存节点
    public void saveToPath(Element element, String path) throws TransformerException {
    	// A relative path resolves against the working directory; only the element and its subtree
    	// are written.
    	DOMSource domSource = new DOMSource(element);
    	File saveFile = new File(path);
    	StreamResult result = new StreamResult(saveFile);
    	transform(domSource, result);
    }

    public void saveToFile(Element element, File file) throws TransformerException {
    	transform(new DOMSource(element), new StreamResult(file));
    }

    /**
     * The stream is not closed here; the caller keeps it.
     */
    public void writeToStream(Element element, OutputStream out) throws TransformerException {
    	transform(new DOMSource(element), new StreamResult(out));
    }
    
    /**
     * With a Writer the transformer hands over characters, so GBK names the declared encoding
     * while the bytes depend on how the writer encodes.
     */
    public void writeToWriter(Element element, Writer writer) throws TransformerException {
    	transform(new DOMSource(element), new StreamResult(writer));
    }
    /**
     * 实际的操作过程
     * @param source   数据来源
     * @param result   输出目的
     */
    public void transform(DOMSource source, StreamResult result) throws TransformerException {
    	// A new factory and transformer per call, so calls share no state; GBK sets the encoding
    	// for byte output and the one named in the declaration.
    	TransformerFactory transFactory = TransformerFactory.newInstance();
    	Transformer transformer = null;
        transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "GBK");
        transformer.transform(source, result);
    }

}
