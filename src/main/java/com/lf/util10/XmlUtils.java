package com.lf.util10;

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
 * All static helpers are synchronized on the class, so calls from different threads run one at a
 * time. The save and write methods are instance methods and are not synchronized.
 */
public class XmlUtils {

    /**
     * Create a new Document
     * @return the document, or null on failure
     */
    public static synchronized Document newDocument() {
        Document doc = null;
        try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fact.newDocumentBuilder();
            doc = db.newDocument();
        } catch( Exception e ) {
            // failures yield null
        }
        return doc;
    }

    /**
     * Get a new empty document, and return its root element
     * @return the root element
     */
    public static synchronized Element newEmptyRootElement() {
        Element entry = null;
        try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = fact.newDocumentBuilder();
            Document doc = db.newDocument();
            doc.appendChild( doc.createElement( "root" ) );
            entry = doc.getDocumentElement();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Return the root element of an XML file
     * @param filename the filename
     * @return the root element
     */
    public static synchronized Element parseFile(String filename) {
        if( filename == null || filename.length() == 0 )
            return null;
        try {
            FileInputStream fis = null;
            // parseStream catches its own errors and returns null, so close is reached even for
            // malformed content. Only open and close failures reach the catch below.
            fis = new FileInputStream( filename );
            Element element = parseStream( fis );
            fis.close();
            return element;
        } catch( Exception e ) {
            // failures yield null
        }
        return null;
    }

    /**
     * Return the root element of an XML stream
     * @param xis the stream
     * @return the root element
     */
    public static synchronized Element parseStream(InputStream xis) {
        if( xis == null )
            return null;
        Element element = null;
        try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            // Features must be set before newDocumentBuilder; a builder takes the factory's
            // settings when it is created.
            disableExternalEntities( fact );
            DocumentBuilder db = fact.newDocumentBuilder();
            Document doc = db.parse( xis );
            element = doc.getDocumentElement();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return element;
    }

    public static synchronized Element parseSource(InputSource iSrc) {
        if( iSrc == null )
            return null;
        Element element = null;
        try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            disableExternalEntities( fact );
            DocumentBuilder db = fact.newDocumentBuilder();
            Document doc = db.parse(iSrc);
            element = doc.getDocumentElement();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return element;
    }

    // keeps the parser from resolving external entities; features the parser does not know are skipped
    private static void disableExternalEntities(DocumentBuilderFactory fact) {
        String features[] = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for( int i = 0; i < features.length; i++ ) {
            try {
                fact.setFeature( features[i], false );
            } catch( Exception e ) {
                // not supported by this parser
            }
        }
    }

    /**
     * Gets an array of child Elements of node
     * @param node the node
     * @return the Element array
     * @see #getChildNodes( Node node )
     * @see #getChildElement( Element node, String name )
     * @see #getFirstChildElement( Element node )
     */
    public static synchronized Element[] getChildElements(Element node) {
        // Returns null only for a null node. With no element children it returns an empty array;
        // other node types are skipped and document order is kept.
        if( node == null )
            return null;
        Vector v = new Vector();
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Element )
                v.add( n );
        }
        Element na[] = new Element[v.size()];
        v.toArray( na );
        return na;
    }

    /**
     * Returns an array of child Elements of node
     * named name
     * @param node the parent node
     * @param name the name to match
     * @return the array of matched Elements
     * @see #getChildNodes( Node node )
     * @see #getChildElement( Element node, String name )
     * @see #getFirstChildElement( Element node )
     */
    public static synchronized Element[] getChildElementsByName(Element node, String name) {
        if( node == null || name == null || name.length() == 0 )
            return null;
        Vector v = new Vector();
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            // getNodeName includes any namespace prefix, so "a:item" does not match "item".
            if( n instanceof Element && n.getNodeName().equals( name ) ) {
                v.add( n );
            }
        }
        Element na[] = new Element[v.size()];
        v.toArray( na );
        return na;
    }

    public static synchronized Node[] getChildNodes(Node node) {
        if( node == null )
            return null;
        Vector v = new Vector();
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() )
            v.add( n );
        Node na[] = new Node[v.size()];
        v.toArray( na );
        return na;
    }

    /**
     * Returns the first matching direct child. Grandchildren are not searched.
     */
    public static synchronized Element getChildElement(Element node, String name) {
        if( node == null || name == null || name.length() == 0 )
            return null;
        Element lastMatch = null;
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Element && n.getNodeName().equals( name ) ) {
                lastMatch = (Element)n;
                break;
            }
        }
        return lastMatch;
    }

    /**
     * Returns the first child Element of node
     * @param node the parent node
     * @return the first child Element, or null
     * @see #getChildNodes( Node node )
     * @see #getChildElements( Element node )
     * @see #getChildElement( Element node, String name )
     */
    public static synchronized Element getFirstChildElement(Element node) {
        if( node == null )
            return null;
        Element firstMatch = null;
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Element ) {
                firstMatch = (Element)n;
                break;
            }
        }
        return firstMatch;
    }

    /**
     * Includes whitespace-only text nodes and CDATA sections, which are Text too, in document
     * order. The values are neither trimmed nor joined.
     */
    public static synchronized String[] getTextValues(Element node) {
        if( node == null )
            return null;
        Vector v = new Vector();
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Text )
                v.add( n.getNodeValue() );
        }
        String na[] = new String[v.size()];
        v.toArray( na );
        return na;
    }

    /**
     * Gets the text value of an element; returns the first non-blank text value
     * @param node the element
     * @return the text value, or null
     */
    public static synchronized String getText(Element node) {
        if( node == null )
            return null;
        String lastMatch = null;
        for( Node n = node.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Text ) {
                String temp = n.getNodeValue();
                // Whitespace-only nodes are passed over. The chosen value comes back untrimmed,
                // and text inside child elements is never considered.
                if( temp != null && temp.length() != 0 && temp.trim().length() != 0 ) {
                    lastMatch = temp;
                    break;
                }
            }
        }
        return lastMatch;
    }

    /**
     * Searches the descendants of an element for the first Element with this tag name;
     * direct children are checked before deeper levels.
     * @param node the element
     * @param name the tag name
     * @return the element, or null
     */
    public static synchronized Element findElement(Element node, String name) {
        if( node == null || name == null || name.length() == 0 )
            return null;
        Element match = null;
        Element children[] = getChildElements( node );
        for( int i = 0; i < children.length; i++ )
            if( name.equals( children[i].getNodeName() ) )
                return children[i];
        // After the direct children the search goes depth-first, so a match anywhere under the
        // first child wins over a grandchild of a later child.
        for( int i = 0; i < children.length; i++ ) {
            match = findElement( children[i], name );
            if( match != null )
                return match;
        }
        return null;
    }

    /**
     * @see #findElementByAttribute( Element node, String matchAttr, String matchValue, boolean recurse )
     */
    public static synchronized Element findElementByAttribute(Element node, String matchAttr, String matchValue) {
        return findElementByAttribute( node, matchAttr, matchValue, true );
    }

    /**
     * Searches the descendants of an element for the Element whose attribute has this value.
     * @param node the element
     * @param attr the attribute name
     * @param value the attribute value
     * @param recursive whether to search deeper than the direct children
     * @return the element, or null
     */
    public static synchronized Element findElementByAttribute(Element node, String attr, String value, boolean recursive) {
        if( node == null || attr == null || attr.length() == 0 || value == null || value.length() == 0 )
            return null;
        Element match = null;
        Element children[] = getChildElements( node );
        for( int i = 0; i < children.length; i++ )
            if( value.equals( children[i].getAttribute( attr ) ) )
                return children[i];
        // The recursive call uses the three-argument overload, which always recurses. recursive therefore
        // chooses between direct children only and the full depth.
        if( recursive )
            for( int i = 0; i < children.length; i++ ) {
                match = findElementByAttribute( children[i], attr, value );
                if( match != null )
                    return match;
            }
        return null;
    }

    /**
     * Inserts indentation text nodes into the element's subtree
     * @param e the root element
     * @return the element as an XML string, or null if serialization fails
     */
    public static synchronized String toIndentedString(Element e) {
        indentChildren( e, 0 );
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            StringWriter writer = new StringWriter();
            transformer.transform( new DOMSource( e ), new StreamResult( writer ) );
            return writer.toString();
        } catch( TransformerException ex ) {
            return null;
        }
    }

    /**
     * Before every child it inserts a newline and level tabs, then appends a newline and (level-1)
     * tabs at the end. A root holding one empty <a/> becomes <root>\n\t<a>\n\t</a>\n</root>, so
     * leaf elements gain whitespace content. Calling it again adds a second set of nodes.
     */
    public static synchronized String indentChildren(Element n, int level) {
        level = level + 1;
        for( Node c = n.getFirstChild(); c != null; c = c.getNextSibling() ) {
            insertIndent( n, c, level );
            // Only Element children are indented in turn; every other child is passed over.
            if( c instanceof Element )
                indentChildren( (Element)c, level );
        }
        level = level - 1;
        appendIndent( n, level );
        // Returns whatever the DOM implementation's toString gives, which need not be the
        // serialized markup.
        return n.toString();
    }

    private static synchronized void insertIndent(Element root, Node insertBefore, int level) {
        Document doc = root.getOwnerDocument();
        // Level 0 adds a bare newline and the loop then runs zero times. Higher levels add "\n\t"
        // followed by single tabs, so level 3 inserts "\n\t", "\t", "\t".
        if( level == 0 ) {
            Text indent = doc.createTextNode( "\n" );
            root.insertBefore( indent, insertBefore );
        }
        Text text;
        for( int i = 0; i < level; i++ ) {
            if( i == 0 )
                text = doc.createTextNode( "\n\t" );
            else
                text = doc.createTextNode( "\t" );
            root.insertBefore( text, insertBefore );
        }
    }

    private static synchronized void appendIndent(Element root, int level) {
        Document doc = root.getOwnerDocument();
        if( level == 0 ) {
            Text indent = doc.createTextNode( "\n" );
            root.appendChild( indent );
        }
        Text text;
        for( int i = 0; i < level; i++ ) {
            if( i == 0 )
                text = doc.createTextNode( "\n\t" );
            else
                text = doc.createTextNode( "\t" );
            root.appendChild( text );
        }
    }


    public static synchronized void setAttributeIfPresent(Element e, String attrName, String attrValue) {
        // An empty value is treated like a missing one: nothing is set, and any existing attribute
        // stays unchanged.
        if( e == null || attrName == null || attrName.length() == 0 || attrValue == null || attrValue.length() == 0 )
            return;
        e.setAttribute( attrName, attrValue );
    }

    public static synchronized String getAttribute(Element e, String name) {
        return getAttributeOrDefault( e, name, null );
    }

    /**
     * defaultValue is returned only for a null element or an empty name. A missing attribute
     * yields DOM's empty string, not the default.
     */
    public static synchronized String getAttributeOrDefault(Element e, String name, String defaultValue) {
        if( e == null || name == null || name.length() == 0 )
            return defaultValue;
        return e.getAttribute( name );
    }

    // ************************************************************************
    // write out changes
    // ************************************************************************
    public void saveToPath(Element e, String path) throws TransformerException {
        DOMSource doms = new DOMSource( e );
        File file = new File( path );
        StreamResult streamResult = new StreamResult( file );
        transform( doms, streamResult );
    }

    public void saveToFile(Element e, File file) throws TransformerException {
        DOMSource doms = new DOMSource( e );
        StreamResult streamResult = new StreamResult( file );
        transform( doms, streamResult );
    }

    public void writeToStream(Element e, OutputStream out) throws TransformerException {
        DOMSource doms = new DOMSource( e );
        StreamResult streamResult = new StreamResult( out );
        transform( doms, streamResult );
    }

    public void writeToWriter(Element e, Writer out) throws TransformerException {
        DOMSource doms = new DOMSource( e );
        StreamResult streamResult = new StreamResult( out );
        transform( doms, streamResult );
    }

    /**
     * Builds a new factory on every call. The identity transformer copies the tree as it is; an
     * Element source writes only that subtree.
     */
    public void transform(DOMSource doms, StreamResult streamResult) throws TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        // This sets the encoding named in the XML declaration and, for File and OutputStream
        // results, the bytes written. A Writer result writes characters in its own charset while
        // the declaration still says GBK.
        transformer.setOutputProperty( OutputKeys.ENCODING, "GBK" );
        transformer.transform( doms, streamResult );
    }

}
