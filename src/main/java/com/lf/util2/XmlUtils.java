/*
 * Static helpers build, parse, search and serialize W3C DOM trees, and instance methods write an
 * element to a path, file, stream or writer. Parsing goes through parseStream or parseSource,
 * which turn off external entities and return the document element, or null on failure. The search
 * helpers walk getFirstChild and getNextSibling, and the recursive ones build on childElements.
 * toXml first indents the tree in place through formatXml, insertIndent and appendIndent, then
 * serializes it. Every static method is synchronized on the class, so their calls never overlap.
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

public class XmlUtils {
    /**
     * Returns an empty Document, or null if no builder can be created; the exception is dropped
     * without a trace.
     */
    public static synchronized Document newDocument() {
        Document doc = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.newDocument();
		}
		catch ( Exception e ) {
		}

		return( doc );
	}

	/**
	 * The result is the document element, named "root", of a new document; use its
	 * getOwnerDocument to create further nodes.
	 */
	public static synchronized Element newRootElement() {
		Element root = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			doc.appendChild( doc.createElement( "root" ) );
			root = doc.getDocumentElement();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		return( root );
	}

	/**
	 * Returns null for a null or empty path or a file that cannot be opened. On a parse failure,
	 * parseStream returns null and that null comes back from here too.
	 */
	public static synchronized Element parseFile( String file ) {
		if ( file == null || file.length() == 0 ) {
			return( null );
		}

		Element root = null;

		try {
			FileInputStream in = null;

			in = new FileInputStream( file );
			root = parseStream( in );
			in.close();
		}
		catch ( Exception e ) {
			return( null );
		}

		return( root );
	}

	/**
	 * Parse errors are printed and give null. Only the root element is returned; the Document is
	 * reachable through its getOwnerDocument.
	 */
	public static synchronized Element parseStream( InputStream in ) {
		if ( in == null ) {
			return( null );
		}

		Element root = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The features are set before the builder is created, because a builder takes the
			// factory settings in force when it is made.
			disableExternalEntities( factory );
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse( in );

			root = doc.getDocumentElement();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		return( root );
	}

	/**
	 * Works like parseStream but takes an InputSource, which can carry a reader, system id or
	 * encoding.
	 */
	public static synchronized Element parseSource( InputSource source ) {
		if ( source == null ) {
			return( null );
		}

		Element root = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities( factory );
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse( source );

			root = doc.getDocumentElement();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		return( root );
	}

	// 关闭外部实体解析；解析器不支持这些特性时忽略
	private static void disableExternalEntities( DocumentBuilderFactory factory ) {
		// setFeature throws when a feature is not supported, and the catch lets parsing go on. If
		// the first call throws, the second is not reached.
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch ( Exception e ) {
		}
	}

	/**
	 * Only direct children of Element type are returned, in document order; text, comment and
	 * other nodes are skipped. An element with no child elements gives an empty array; a null
	 * parent gives null.
	 */
	public static synchronized Element[] childElements( Element parent ) {
		if ( parent == null ) {
			return( null );
		}

		Vector v = new Vector();
        Node node;

        for ( node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if ( node instanceof Element ) {
                v.add( (Element)node );
            }
		}

		Element[] elements = new Element[ v.size() ];
		v.toArray( elements );

		return( elements );
	}

    public static synchronized Element[] childElementsByName( Element parent, String name ) {
		if ( parent == null || name == null || name.length() == 0 ) {
			return( null );
		}

		Vector v = new Vector();
        Node node;

        for ( node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			// getNodeName gives the qualified name, so a prefixed child such as ns:item matches
			// only "ns:item", not "item".
			if ( node instanceof Element
				&& node.getNodeName().equals(name) ) {
                v.add( (Element)node );
            }
		}

		Element[] elements = new Element[ v.size() ];
		v.toArray( elements );

		return( elements );
	}

	/**
	 * Returns every direct child of any node type, whitespace text included.
	 */
	public static synchronized Node[] childNodes( Node parent ) {
		if ( parent == null ) {
			return( null );
		}

		Vector v = new Vector();
        Node node;

        for ( node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			v.add( node );
		}

		Node[] nodes = new Node[ v.size() ];
		v.toArray( nodes );

		return( nodes );
	}

    /**
     * Stops at the first direct child with the name; deeper elements are not searched.
     */
    public static synchronized Element firstChildByName( Element parent, String name ) {
		if ( parent == null || name == null || name.length() == 0 ) {
			return( null );
		}

		Element element = null;
        Node node;

        for ( node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if ( node instanceof Element
				&& node.getNodeName().equals( name ) ) {
                element = (Element)node;
                break;
            }
		}

		return( element );
	}

    public static synchronized Element firstChildElement( Element parent ) {
		if ( parent == null ) {
			return( null );
		}

		Element element = null;
        Node node;

        for ( node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if ( node instanceof Element ) {
                element = (Element)node;
                break;
            }
		}

		return( element );
	}

    public static synchronized String[] textValues( Element element ) {
		if ( element == null ) {
			return( null );
		}

		Vector v = new Vector();
        Node node;

        for ( node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
			// Text also covers CDATA sections, since CDATASection extends Text; whitespace-only
			// text nodes are included.
			if ( node instanceof Text ) {
                v.add( node.getNodeValue() );
            }
		}

		String[] text = new String[ v.size() ];
		v.toArray( text );

		return( text );
	}

    /**
     * Returns the first direct text child that is not whitespace-only, untrimmed, or null if there
     * is none. For <a>, a newline and spaces, <b/>, then hi, the result is "hi".
     */
    public static synchronized String textValue( Element element ) {
		if ( element == null ) {
			return( null );
		}

		String text = null;
        Node node;

        for ( node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
			if ( node instanceof Text ) {
                String _text = node.getNodeValue();

                if ( _text != null
					&& _text.length() != 0
					&& _text.trim().length() != 0 ) {
                    text = _text;
                    break;
                }
            }
		}

		return( text );
	}

	/**
	 * Checks all direct children first, then searches each child's subtree in order. So a match
	 * deep inside the first child wins over one two levels down under the second child. The parent
	 * itself is never tested.
	 */
	public static synchronized Element findDescendant( Element parent, String name ) {
        if ( parent == null || name == null || name.length() == 0 ) {
            return( null );
        }

        Element[] elements;
        Element result = null;
        int i;

        elements = childElements( parent );

        for ( i = 0; i < elements.length; i++ ) {
            if ( name.equals( elements[ i ].getNodeName() ) ) {
                return( elements[ i ] );
            }
        }

        for ( i = 0; i < elements.length; i++ ) {
            if ( ( result = findDescendant( elements[ i ], name ) ) != null ) {
                return( result );
            }
        }

        return( null );
    }

    public static synchronized Element findByAttribute( Element parent, String key, String value ) {
        return( findByAttribute( parent, key, value, true ) );
    }

    public static synchronized Element findByAttribute( Element parent, String key, String value, boolean recursive ) {
        if ( parent == null
             || key == null || key.length() == 0
             || value == null || value.length() == 0 ) {
            return( null );
        }

        Element[] elements;
        Element result = null;

        int i;

        elements = XmlUtils.childElements( parent );

        for ( i = 0; i < elements.length; i++ ) {
            // getAttribute returns an empty string for a missing attribute, and value is never
            // empty here, so elements without the key never match.
            if ( value.equals( elements[ i ].getAttribute( key ) ) ) {
                return( elements[ i ] );
            }
        }

        if ( recursive ) {
            for ( i = 0; i < elements.length; i++ ) {
                // This calls the three-argument form, which passes true, so the search stays
                // recursive at every depth.
                if ( ( result = findByAttribute( elements[ i ], key, value ) ) != null ) {
                    return( result );
                }
            }
        }

        return( null );
    }

    /**
     * formatXml inserts whitespace text nodes into the element itself before serializing, so the
     * tree is changed and each call adds another set. Only TransformerException is caught, and it
     * gives null.
     */
    public static synchronized String toXml( Element element ) {
		XmlUtils.formatXml( element, 0 );
		StringWriter writer = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform( new DOMSource( element ), new StreamResult( writer ) );
		}
		catch ( TransformerException e ) {
			e.printStackTrace();
			return( null );
		}
		return( writer.toString() );
	}

	/**
	 * Inserts a newline and level tabs before each child, recurses one level deeper into child
	 * elements, then appends a newline with one tab less before the closing tag. Called with 0 on
	 * <a><b/></a>, b gets "\n\t" both before it and inside it, and a gets "\n" at its end.
	 * Inserting before node leaves node.getNextSibling() unchanged, so the new nodes are not
	 * visited.
	 */
	public static synchronized String formatXml( Element element, int level ) {
		++level;

        for ( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() ) {
			XmlUtils.insertIndent( element, node, level );

            if ( node instanceof Element ) {
				XmlUtils.formatXml( (Element)node, level );
			}
		}

		--level;

        XmlUtils.appendIndent( element, level );

        return( element.toString() );
	}

	/**
	 * Level 0 gives a lone newline. Otherwise the first text node is "\n\t" and each further level
	 * adds a separate "\t" node.
	 */
	private static synchronized void insertIndent( Element parent, Node refNode, int level ) {
		Document doc = parent.getOwnerDocument();

        if ( level == 0 ) {
            parent.insertBefore( doc.createTextNode( "\n" ), refNode );
        }

        for ( int i = 0; i < level; i++ ) {
			if ( i == 0 ) {
				parent.insertBefore( doc.createTextNode( "\n\t" ), refNode );
			} else {
				parent.insertBefore( doc.createTextNode( "\t" ), refNode );
			}
		}
	}

    private static synchronized void appendIndent( Element parent, int level ) {
		Document doc = parent.getOwnerDocument();

        if ( level == 0 ) {
            parent.appendChild( doc.createTextNode( "\n" ) );
        }

        for ( int i = 0; i < level; i++ ) {
			if ( i == 0 ) {
				parent.appendChild( doc.createTextNode( "\n\t" ) );
			} else {
				parent.appendChild( doc.createTextNode( "\t" ) );
			}
		}
	}

	/**
	 * A null or empty key or value leaves the element unchanged, so this cannot set an attribute
	 * to an empty string.
	 */
	public static synchronized void setAttribute( Element element, String key, String value ) {
		if ( element == null
			|| key == null || key.length() == 0
			|| value == null || value.length() == 0 ) {
			return;
		}

		element.setAttribute( key, value );
	}

	public static synchronized String getAttribute( Element element, String key ) {
		return( XmlUtils.getAttributeOrDefault( element, key, null ) );
	}

	/**
	 * valueIfNull is returned only for a null element or a null or empty key. A missing attribute
	 * gives the empty string from getAttribute, not the default.
	 */
	public static synchronized String getAttributeOrDefault( Element element, String key, String valueIfNull ) {
		if ( element == null || key == null || key.length() == 0 ) {
			return( valueIfNull );
		}

		return( element.getAttribute( key ) );
	}

    /**
     * Each instance save method wraps its target in a StreamResult and hands it to write; none of
     * them catches TransformerException.
     */
    public void saveToPath( Element root, String path )
		throws    TransformerException {

		DOMSource domSource = new DOMSource( root );
		File f = new File( path );
		StreamResult result = new StreamResult( f );

		write( domSource, result );
	}

	public void save( Element root, File file )
		throws    TransformerException {

		DOMSource domSource = new DOMSource( root );
		StreamResult result = new StreamResult( file );

		write( domSource, result );
	}

	public void save( Element root, OutputStream out )
		throws    TransformerException {

		DOMSource domSource = new DOMSource( root );
		StreamResult result = new StreamResult( out );

		write( domSource, result );
	}

	public void save( Element root, Writer writer )
		throws    TransformerException {

		DOMSource domSource = new DOMSource( root );
		StreamResult result = new StreamResult( writer );

		write( domSource, result );
	}

	/**
	 * The default Transformer copies the tree without adding indentation, and GBK is used for the
	 * output bytes and named in the XML declaration. With the Writer overload, the characters go
	 * to the writer unchanged and only the declaration names GBK.
	 */
	public void write( DOMSource domSource, StreamResult result )
		throws    TransformerException {

		TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();

		transformer.setOutputProperty( OutputKeys.ENCODING, "GBK" );
	    transformer.transform( domSource, result );
	}
}
