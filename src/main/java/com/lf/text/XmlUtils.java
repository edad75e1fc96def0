/*
 * Helpers for DOM trees: building empty documents, parsing files, streams and input sources into
 * their root element, reading direct children, text and attributes, searching descendants by name
 * or attribute, adding whitespace indentation, and writing elements out through a Transformer.
 * Every static method is synchronized on the class, so calls from different threads run one at a
 * time; the instance write methods are not synchronized. Most lookups return null for null or
 * empty arguments and an empty array when nothing matches. serialize calls serializeIndented,
 * which changes the tree by inserting whitespace text nodes before conversion.
 */
package com.lf.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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

/**XML 的解析、查找、缩进和保存的工具方法
*/
public class XmlUtils
{

	/**新建空的 xml 文档
	*/
	public static synchronized Document newDocument()
	{
		// Any builder failure is swallowed, and the caller receives null.
		Document doc = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
		}
		catch(Exception e)
		{

		}
		return( doc );
	}

	/**
	常用的 xml 文档根节点 元素 doc 为新建元素
	*/
	public static synchronized Element newDocumentElement()
	{
		Element docElem = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			// The root is always named doc; callers get the element and reach its document through
			// getOwnerDocument.
			docElem = doc.createElement( "doc" );
			doc.appendChild( docElem );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return( docElem );
	}

	/**
	从文件输入流， 创建 xml 文档根节点 元素 doc 为新建元素
	*/
	public static synchronized Element parseFile( String inFileName )
	{
		// Returns null for a missing name, and also for any open or parse failure.
		if( ( inFileName == null ) || ( inFileName.length() == 0 ) )
		{
			return( null );
		}

		InputStream inStream = null;
		Element docElem = null;
		try
		{
			inStream = new FileInputStream( inFileName );
			// parseStream prints its own errors and returns null on a parse failure, which this
			// method passes on.
			docElem = parseStream( inStream );
			inStream.close();
		}
		catch (Exception e)
		{
			docElem = null;
		}
		return( docElem );
	}

	/**
	从输入流， 创建 xml 文档根节点 元素 doc 为新建元素
	*/
	public static synchronized Element parseStream( InputStream inStream )
	{
		// The stream is read but not closed here; the caller owns it.
		if( inStream == null )
		{
			return( null );
		}

		Element docElem = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// 不加载外部实体
			try
			{
				// Turning off external general and parameter entities stops the parser from
				// pulling in outside content. A parser that lacks these features raises
				// ParserConfigurationException, which is ignored, and parsing goes on with its
				// defaults.
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}
			catch( ParserConfigurationException ignored )
			{
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse( inStream );
			// Only the root element is returned; its Document stays reachable through
			// getOwnerDocument.
			docElem = doc.getDocumentElement();
		}
		catch (Exception e)
		{
			docElem = null;;
			e.printStackTrace();
		}
		return( docElem );
	}

	/**
	从输入源， 创建 xml 文档根节点 元素 doc 为新建元素
	*/
	public static synchronized Element parseSource( InputSource inputSource )
	{
		// Same settings and failure handling as parseStream, but taking an InputSource, which can
		// carry a reader or a system id.
		if( inputSource == null )
		{
			return( null );
		}

		Element docElem = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// 不加载外部实体
			try
			{
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}
			catch( ParserConfigurationException ignored )
			{
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse( inputSource );
			docElem = doc.getDocumentElement();
		}
		catch (Exception e)
		{
			docElem = null;;
			e.printStackTrace();
		}
		return( docElem );
	}

	/**返回所有子元素--------
*/
	public static synchronized Element[] childElements( Element elem )
	{
		if( elem == null )
		{
			return( null );
		}

		Vector vector = new Vector();
		// Only direct Element children are collected, in document order; text, comments and deeper
		// nodes are skipped.
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( node instanceof Element )
			{
				vector.add( (Element)node );
			}
		}

		// Returns an empty array, not null, when elem has no element children.
		Element[] children = new Element[vector.size() ];
		vector.toArray( (Object[]) children );
		return( children );
	}

	/**返回本项节点下name=<name>的子节点---------
*/
	public static synchronized Element[] childElementsByName( Element elem, String name )
	{
		if( ( elem == null ) || ( name == null ) || ( name.length() == 0 ) )
		{
			return( null );
		}

		Vector vector = new Vector();
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			// getNodeName includes any namespace prefix, so name must match prefix:local exactly
			// as written in the document.
			if( ( node instanceof Element ) && ( node.getNodeName().equals( name ) == true ) )
			{
				vector.add( (Element ) node );
			}
		}

		Element[] children = new Element[vector.size()];
		vector.toArray( (Object[]) children );
		return( children );
	}

	/**返回节点下所有子节点-----------------
*/
	public static synchronized Node[] childNodes( Node node )
	{
		if( node == null )
		{
			return( null );
		}

		// Unlike childElements, every node type is kept, including whitespace text and comments.
		Vector vector = new Vector();
		for( Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling() )
		{
			vector.add( childNode );
		}

		Node[] children = new Node[vector.size()];
		vector.toArray( (Object[]) children );
		return( children );
	}

	/**取name='name'的第一个子节点------------
*/
	public static synchronized Element firstChildByName( Element elem, String name )
	{
		// Returns the first direct child element with that name in document order, or null when
		// there is none.
		if( ( elem == null ) || ( name == null ) || ( name.length() == 0 ) )
		{
			return( null );
		}

		Element firstChild = null;
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( ( node instanceof Element ) && ( node.getNodeName().equals( name ) == true ) )
			{
				firstChild = (Element)node;
				break;
			}
		}
		return( firstChild );
	}

	/**取得第一个子节点-----------------------
*/
	public static synchronized Element firstChildElement( Element elem )
	{
		if( elem == null )
		{
			return( null );
		}

		Element firstChild = null;
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( ( node instanceof Element ) )
			{
				firstChild = (Element)node;
				break;
			}
		}
		return( firstChild );
	}

	/**取到该元素下所有text---------------------
*/
	public static synchronized String[] textValues( Element elem )
	{
		if( elem == null )
		{
			return( null );
		}

		Vector vector = new Vector();
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			// Only direct Text children count, and CDATA sections are Text nodes too; text inside
			// nested elements is not gathered.
			if( ( node instanceof Text ) )
			{
				vector.add( node.getNodeValue() );
			}
		}
		String[] values = new String[ vector.size() ];
		vector.toArray( (Object[]) values );
		return( values );
	}

	/**解析出第一个非空白的文本，没有时返回 null
*/
	public static synchronized String firstNonBlankText( Element elem )
	{
		if( elem == null )
		{
			return( null );
		}

		String str = null;
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( ( node instanceof Text ) )
			{
				String value = node.getNodeValue();
				// Values made only of whitespace, such as indentation newlines, are skipped; the
				// returned text is not trimmed.
				if( ( value != null ) && ( value.length() != 0 ) && ( value.trim().length() != 0 ) )
				{
					str = value;
					break;
				}
			}
		}
		return( str );
	}

	/**递归查找的函数------------递归向下查找
*/
	public static synchronized Element findDescendantByName( Element elem, String name )
	{
		// All direct children are checked before any grandchild, then each child's subtree is
		// searched in turn. Example: under <a><b><c/></b><c/></a>, searching from a for c returns
		// a's second child, not the c inside b.
		if( ( elem == null ) || ( name == null ) || ( name.length() == 0 ) )
		{
			return( null );
		}

		Element node = null;
		Element[] children = childElements( elem );
		//子节点找
		for( int i = 0; i < children.length; i++ )
		{
			if( name.equals( children[i].getNodeName() ) == true )
			{
				node = children[i];
				break;
			}
		}
		if( node == null )
		{
			//再子节点下面找
			for( int i = 0; i < children.length; i++ )
			{
				node = findDescendantByName( children[i], name );
				if( node != null )
				{
					break;
				}
			}
		}
		return( node );
	}

	/**按属性值查找子元素，递归向下查找-----------
*/
	public static synchronized Element findByAttribute( Element elem, String attrName, String attrValue )
	{
		return( findByAttribute( elem, attrName, attrValue, true ) );
	}
	/**按属性值查找子元素，recurse 为 true 时递归向下查找-----------
*/
	public static synchronized Element findByAttribute( Element elem, String attrName, String attrValue, boolean recurse )
	{
		if( ( elem == null ) || ( attrName == null ) || ( attrName.length() == 0 ) || ( attrValue == null ) || ( attrValue.length() == 0 ) )
		{
			return( null );
		}

		Element node = null;
		Element[] children = childElements( elem );
		//子节点找
		for( int i = 0; i < children.length; i++ )
		{
			// getAttribute returns an empty string for a missing attribute, and an empty attrValue
			// is rejected above, so elements without the attribute never match.
			if( attrValue.equals( children[ i ].getAttribute( attrName ) ) == true )
			{
				node = children[i];
				break;
			}
		}

		//再子节点下面找
		if( ( node == null ) && ( recurse == true ) )
		{
			for( int i = 0; i < children.length; i++ )
			{
				// The recursive call uses the three-argument overload, so levels below the first
				// always recurse.
				node = findByAttribute( children[i], attrName, attrValue );
				if( node != null )
				{
					break;
				}
			}
		}

		return( node );
	}

	//--------------------------------------------------------
	public static synchronized String serialize(Element elem)
	{
		// Inserts indentation text nodes into elem's own tree before transforming, so the tree
		// keeps them, and each further call adds more.
		serializeIndented( elem, 0 );
		try
		{
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Omitting the declaration yields only the element markup, ready to embed in other
			// text.
			transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
			transformer.transform( new DOMSource( elem ), new StreamResult( writer ) );
			return( writer.toString() );
		}
		catch( TransformerException e )
		{
			e.printStackTrace();
			return( null );
		}
	}

	/**递归给子节点加上换行缩进，返回 elem.toString()----------------
*/
	public static synchronized String serializeIndented( Element elem, int level )
	{
		//elem为父节点  node为子节点
		level += 1;
		// A newline and level tabs are inserted before each child, including existing text nodes,
		// but only element children are descended into. The loop moves on from node, so the text
		// just inserted before it is not visited again.
		for( Node node = elem.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			insertIndent( elem, node, level );
			// Only element children are indented recursively.
			if( node instanceof Element )
			{
				Element elemNode = (Element) node;
				serializeIndented( elemNode, level );
			}
		}
		level -= 1;
		// The closing indent uses the parent's level, so its end tag lines up with its start tag.
		// Example: for a root at level 0, its children get \n\t and the closing text is \n.
		appendIndent( elem, level );
		// The return value is the DOM implementation's toString of elem; serialize ignores it.
		return( elem.toString() );
	}

	/**
	在子节点 node 之前插入换行和 level 个缩进
	*/
	private static synchronized void insertIndent( Element elem, Node node, int level )
	{
		// Level 0 yields a single newline; level n yields a newline plus tab followed by n - 1
		// separate tab nodes, so level 3 gives \n\t, \t, \t.
		Document doc = elem.getOwnerDocument();
		int len = level;
		if( len == 0 )
		{
			elem.insertBefore( doc.createTextNode( "\n" ), node );
		}
		for( int i = 0; i < len; i++ )
		{
			if( i == 0 )
			{
				elem.insertBefore( doc.createTextNode( "\n\t" ), node );
			}
			else
			{
				elem.insertBefore( doc.createTextNode( "\t" ), node );
			}
		}
	}

	/**
	在最后一个子节点之后追加换行和 level 个缩进
	*/
	private static synchronized void appendIndent( Element elem, int level )
	{
		// Same whitespace as insertIndent, appended after the last child; serializeIndented passes
		// 0 for the top element.
		Document doc = elem.getOwnerDocument();
		int len = level;
		if( len == 0 )
		{
			elem.appendChild( doc.createTextNode( "\n" ) );
		}
		for( int i = 0; i < len; i++ )
		{
			if( i == 0 )
			{
				elem.appendChild( doc.createTextNode( "\n\t" ) );
			}
			else
			{
				elem.appendChild( doc.createTextNode( "\t" ) );
			}
		}
	}



	//---------------------------------------------------------
	public static synchronized void setAttributeIfPresent( Element elem, String name, String value )
	{
		// A null or empty name or value leaves elem untouched, so this method can never set an
		// attribute to an empty string.
		if( ( elem == null ) || ( name == null ) || ( name.length() == 0 ) || ( value == null ) || ( value.length() == 0 ) )
		{
			return;
		}
		elem.setAttribute( name, value );
		return;
	}

	/**
	从节点属性中，取名为 name 的属性值
	*/
	public static synchronized String getAttributeValue( Element elem, String name )
	{
		return( getAttributeOr( elem, name, null ) );
	}

	/**
	从节点属性中，取名为 name 的属性值，参数无效时返回 defaultValue
	*/
	public static synchronized String getAttributeOr( Element elem, String name, String defaultValue )
	{
		// defaultValue is used only for invalid arguments; a missing attribute still gives the
		// empty string from getAttribute.
		String value;
		if( ( elem == null ) || ( name == null ) || ( name.length() == 0 ) )
		{
			value = defaultValue;
		}
		else
		{
			value = elem.getAttribute( name );
		}
		return( value );
	}

	//---------------------------------------------------------
	/**
	存储到文件中------------------
	*/
	public void saveToFile( Element elem, String fileName ) throws TransformerException
	{
		// These instance methods are not synchronized and, unlike the static helpers, pass
		// TransformerException on to the caller.
		DOMSource source = new DOMSource( elem );
		File outFile = new File( fileName );
		StreamResult result = new StreamResult( outFile );
		transform( source, result );
		return;
	}

	/**
	存储到文件中------------------
	*/
	public void saveToFile( Element elem, File file ) throws TransformerException
	{
		DOMSource source = new DOMSource( elem );
		StreamResult result = new StreamResult( file );
		transform( source, result );
		return;
	}

	/**
	保存进输出流-------------
	*/
	public void writeTo( Element elem, OutputStream output ) throws TransformerException
	{
		DOMSource source = new DOMSource( elem );
		StreamResult result = new StreamResult( output );
		transform( source, result );
		return;
	}

	/**
	保存进输出流-------------
	*/
	public void writeTo( Element elem, Writer writer ) throws TransformerException
	{
		DOMSource source = new DOMSource( elem );
		StreamResult result = new StreamResult( writer );
		transform( source, result );
		return;
	}

	public void transform( DOMSource source, StreamResult result ) throws TransformerException
	{
		// TransformerFactory 创建 Transformer，Transformer 然后对 XML 源树进行 Transform，生成结果树
		TransformerFactory transFactory = TransformerFactory.newInstance();
		// A new factory and transformer are created on every call.
		Transformer transformer = transFactory.newTransformer();
		// For file and stream targets, the output bytes are GBK-encoded and the XML declaration
		// names GBK.
		transformer.setOutputProperty( OutputKeys.ENCODING, "GBK" );
		transformer.transform( source, result );
	}

}
