/*
 * Builds, parses, searches, indents and writes W3C DOM trees. Parsing returns the document element
 * rather than the Document, and most static methods return null on failure instead of throwing.
 * Every static method is synchronized on the class, so calls from different threads run one at a
 * time. The search helpers look only at direct children unless they recurse explicitly.
 * toXmlString indents by inserting whitespace text nodes into the live tree before serialising,
 * and the instance write methods all pass through transform, which sets GBK as the output
 * encoding.
 */
package com.lf.util9;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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

public class XmlUtils
{
    // ========================================================================
    // Element Instance Creation

    /**
     * create new document
     *
     * @return new document
     */
    static public synchronized Document newDocument()
    {
        // Any failure is swallowed and null is returned, with nothing printed.
        Document newDocument = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            newDocument = builder.newDocument();
        }
        catch( Exception e )
        {
        }
        return newDocument;
    }

    /**
     * Returns an element named root as the document element of a new document, reachable through
     * getOwnerDocument. Returns null on failure.
     */
    static public synchronized Element newEmptyRootElement()
    {
        Element newRoot = null;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            doc.appendChild( doc.createElement( "root" ) );
            newRoot = doc.getDocumentElement();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return newRoot;
    }

    // ========================================================================
    // parse, return root element

    static public synchronized Element parseFile( String fullPathName )
    {
        // A null or empty path, and any failure including a missing file, give null.
        if( ( fullPathName == null ) || ( fullPathName.length() == 0 ) )
        {
            return null;
        }
        Element root = null;
        InputStream is = null;
        try
        {
            is = new FileInputStream( fullPathName );
            // parseStream catches its own errors, so a parse failure still reaches the close
            // below.
            root = parseStream( is );
            is.close();
        }
        catch( Exception e )
        {
            root = null;
        }
        return root;
    }

    /**
     * The caller keeps ownership of the stream, which is not closed here. External general and
     * parameter entities are switched off before the builder is made, because a builder takes its
     * settings from the factory when it is created. Parse errors are printed and give null.
     */
    static public synchronized Element parseStream( InputStream is )
    {
        if( is == null )
        {
            return null;
        }

        Element root = null;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no external entities; parsers without these features still parse
            try
            {
                dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            }
            catch( Exception ignored )
            {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse( is );

            root = doc.getDocumentElement();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Same as parseStream but takes an InputSource, which can carry a character stream or a system
     * id instead of bytes.
     */
    static public synchronized Element parseSource( InputSource is )
    {
        if( is == null )
        {
            return null;
        }

        Element root = null;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no external entities; parsers without these features still parse
            try
            {
                dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            }
            catch( Exception ignored )
            {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse( is );

            root = doc.getDocumentElement();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return root;
    }

    // ========================================================================
    // element based

    static public synchronized Element[] childElements( Element root )
    {
        // Returns direct children only, in document order, skipping text, comments and other
        // nodes. An element with no child elements gives an empty array, and a null root gives
        // null.
        if( root == null )
        {
            return null;
        }
        Vector v = new Vector();
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( n instanceof Element )
            {
                v.add( ( Element ) n );
            }
            n = n.getNextSibling();
        }
        Element[] childElements = new Element[ v.size() ];
        v.toArray( childElements );
        return childElements;
    }

    /**
     * Matches on getNodeName, the qualified name with any prefix, so a child named "a:item" does
     * not match "item". A null or empty name gives null, not an empty array.
     */
    static public synchronized Element[] childElementsByName( Element root, String name )
    {
        if( root == null || name == null || name.length() == 0 )
        {
            return null;
        }
        Vector v = new Vector();
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( ( n instanceof Element ) &&
                    n.getNodeName().equals( name ) )
            {
                v.add( ( Element ) n );
            }
            n = n.getNextSibling();
        }
        Element[] childElements = new Element[ v.size() ];
        v.toArray( childElements );
        return childElements;
    }

    /**
     * Includes child nodes of every type, text and comments as well as elements.
     */
    static public synchronized Node[] childNodes( Node root )
    {
        if( root == null )
        {
            return null;
        }
        Vector v = new Vector();
        Node n = root.getFirstChild();
        while( n != null )
        {
            v.add( n );
            n = n.getNextSibling();
        }
        Node[] childNodes = new Node[ v.size() ];
        v.toArray( childNodes );
        return childNodes;
    }

    /**
     * Stops at the first direct child element with that name, and returns null when there is none.
     */
    static public synchronized Element firstChildByName( Element root, String name )
    {
        if( root == null || name == null || name.length() == 0 )
        {
            return null;
        }
        Element result = null;
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( ( n instanceof Element ) &&
                    n.getNodeName().equals( name ) )
            {
                result = ( Element ) n;
                break;
            }
            n = n.getNextSibling();
        }
        return result;
    }

    /**
     * Skips leading non-element children such as whitespace text and returns the first direct
     * child element.
     */
    static public synchronized Element firstChildElement( final Element root )
    {
        if( root == null )
        {
            return null;
        }
        Element result = null;
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( ( n instanceof Element ) )
            {
                result = ( Element ) n;
                break;
            }
            n = n.getNextSibling();
        }
        return result;
    }

    /**
     * Collects the values of direct Text children, CDATA sections and whitespace-only text
     * included. Text inside nested elements is not collected.
     */
    static public synchronized String[] textNodes( Element root )
    {
        if( root == null )
        {
            return null;
        }
        Vector v = new Vector();
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( n instanceof Text )
            {
                v.add( n.getNodeValue() );
            }
            n = n.getNextSibling();
        }
        String[] s = new String[ v.size() ];
        v.toArray( s );
        return s;
    }

    /**
     * Returns the first direct text child that is not whitespace only, untrimmed. Example: for <a>
     * with children "\n  ", <b/> and " hi ", the result is " hi ". Returns null when there is no
     * such child.
     */
    static public synchronized String textValue( Element root )
    {
        if( root == null )
        {
            return null;
        }
        String result = null;
        Node n = root.getFirstChild();
        while( n != null )
        {
            if( n instanceof Text )
            {
                String value = n.getNodeValue();
                if( ( value != null ) && ( value.length() != 0 ) && ( value.trim().length() != 0 ) )
                {
                    result = value;
                    break;
                }
            }
            n = n.getNextSibling();
        }
        return result;
    }

    /**
     * Tests every direct child before descending, then searches each child's subtree in order, and
     * never tests e itself. A direct match wins over any deeper one. Without one, a match anywhere
     * under the first child wins over one under the second.
     */
    static public synchronized Element findDescendant( Element e, String name )
    {
        if( e == null || name == null || name.length() == 0 )
        {
            return null;
        }
        Element result = null;
        Element[] es = childElements( e );
        int i;

        for( i = 0; i < es.length; i++ )
        {
            if( name.equals( es[ i ].getNodeName() ) )
            {
                result = es[ i ];
                break;
            }
        }
        if( result == null )
        {
            for( i = 0; i < es.length; i++ )
            {
                if( ( result = findDescendant( es[ i ], name ) ) != null )
                {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Always searches the whole subtree.
     */
    static public synchronized Element findByAttribute( Element e, String attr, String value )
    {
        return findByAttributeRecursive( e, attr, value, true );
    }

    static public synchronized Element findByAttributeRecursive( Element e, String attr, String value, boolean recursive )
    {
        // DOM getAttribute returns an empty string for a missing attribute, and value must be
        // non-empty here, so elements without attr never match. With recursive false, only direct
        // children are checked.
        if( e == null || attr == null || attr.length() == 0 || value == null || value.length() == 0 )
        {
            return null;
        }

        Element result = null;
        Element[] es = childElements( e );
        int i;

        for( i = 0; i < es.length; i++ )
        {
            if( value.equals( es[ i ].getAttribute( attr ) ) )
            {
                result = es[ i ];
                break;
            }
        }

        if( recursive )
        {
            if( result == null )
            {
                for( i = 0; i < es.length; i++ )
                {
                    if( ( result = findByAttribute( es[ i ], attr, value ) ) != null )
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Indents the tree in place through formatXml, then serialises it with a default Transformer,
     * returning null on a transform error. Each call inserts another set of whitespace nodes into
     * the same tree.
     */
    static public synchronized String toXmlString( Element root )
    {
        formatXml( root, 0 );
        try
        {
            StringWriter sw = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform( new DOMSource( root ), new StreamResult( sw ) );
            return sw.toString();
        }
        catch( TransformerException e )
        {
            return null;
        }
    }

    // inserts newline and tab text nodes so the tree is indented by depth
    static public synchronized String formatXml( Element element, int depth )
    {
        // Children sit one level deeper than element. toXmlString starts at 0, so the root's
        // children get depth 1.
        ++depth;
        Node child = element.getFirstChild();
        while( child != null )
        {
            // Indentation goes before every child, text included. The new nodes sit before child,
            // so getNextSibling still moves to the next original node.
            insertIndent( element, child, depth );
            // Only Element children are formatted recursively; other nodes are left as they are.
            if( child instanceof Element )
            {
                Element childElt = ( Element ) child;
                formatXml( childElt, depth );
            }
            child = child.getNextSibling();
        }
        --depth;
        // After the children, whitespace for the element's own depth is appended so its closing
        // tag lines up. Leaves get it too: at depth 1, an empty <b/> gains "\n\t" inside it, and
        // <b>x</b> gets "\n\t\t" before x and "\n\t" after, which textValue skips over.
        appendIndent( element, depth );
        return element.toString();
    }

    /**
     * Depth n inserts "\n\t" followed by n-1 further tabs, so depth 2 gives a new line and two
     * tabs. Depth 0 inserts a bare newline.
     */
    static private synchronized void insertIndent( Element element, Node beforeNode, int depth )
    {
        Document doc = element.getOwnerDocument();
        if( depth == 0 )
        {
            element.insertBefore( doc.createTextNode( "\n" ), beforeNode );
        }

        for( int i = 0; i < depth; ++i )
        {
            if( i == 0 )
            {
                element.insertBefore( doc.createTextNode( "\n\t" ), beforeNode );
            }
            else
            {
                element.insertBefore( doc.createTextNode( "\t" ), beforeNode );
            }
        }
    }

    /**
     * Produces the same whitespace as insertIndent, appended as the last children of element.
     */
    static private synchronized void appendIndent( Element element, int depth )
    {
        Document doc = element.getOwnerDocument();
        if( depth == 0 )
        {
            element.appendChild( doc.createTextNode( "\n" ) );
        }

        for( int i = 0; i < depth; ++i )
        {
            if( i == 0 )
            {
                element.appendChild( doc.createTextNode( "\n\t" ) );
            }
            else
            {
                element.appendChild( doc.createTextNode( "\t" ) );
            }
        }
    }

    public static synchronized void setAttribute( Element e, String attrName, String attrValue )
    {
        // A null or empty name or value is ignored silently, so this cannot set an attribute to an
        // empty string.
        if( e == null || attrName == null || attrName.length() == 0 || attrValue == null || attrValue.length() == 0 )
        {
            return;
        }
        e.setAttribute( attrName, attrValue );
    }

    public static synchronized String getAttribute( Element e, String attr )
    {
        return XmlUtils.getAttributeOrDefault( e, attr, null );
    }

    /**
     * The default applies only when e or attr is missing. An existing element that lacks the
     * attribute gives the empty string from DOM, so getAttribute(e, "id") on <a/> returns "".
     */
    public static synchronized String getAttributeOrDefault( Element e, String attr, final String defaultValue )
    {
        return ( e == null || attr == null || attr.length() == 0 ) ? defaultValue : e.getAttribute( attr );

    }


    /**
     * Unlike the static helpers, the instance methods are not synchronized, and they serialise
     * root without adding indentation.
     */
    public void saveToFile( Element root, String fileName ) throws TransformerException
    {
        DOMSource source = new DOMSource( root );
        File newXmlFile = new File( fileName );

        StreamResult result = new StreamResult( newXmlFile );
        transform( source, result );
    }

    public void writeToFile( Element root, File f ) throws TransformerException
    {
        DOMSource source = new DOMSource( root );
        StreamResult result = new StreamResult( f );
        transform( source, result );
    }

    public void writeToStream( Element root, OutputStream os ) throws TransformerException
    {
        DOMSource source = new DOMSource( root );
        StreamResult result = new StreamResult( os );
        transform( source, result );
    }

    public void writeToWriter( Element root, Writer w ) throws TransformerException
    {
        DOMSource source = new DOMSource( root );
        StreamResult result = new StreamResult( w );
        transform( source, result );
    }

    /**
     * Creates a new identity Transformer on each call. The "encoding" property is the standard
     * encoding output key, so the XML declaration names GBK and byte targets are encoded in it.
     * With a Writer, only the declaration is affected, because the writer turns the characters
     * into bytes.
     */
    public void transform( DOMSource source, StreamResult result ) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty( "encoding", "GBK" );
        transformer.transform( source, result );
    }

}
