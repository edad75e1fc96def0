/*
 * Creates, parses, searches, pretty-prints and writes W3C DOM trees with the JAXP parser and
 * transformer classes. The static helpers are synchronized on the class and answer bad arguments
 * or parse failures with null, not exceptions. The search helpers walk direct children through
 * getFirstChild and getNextSibling, and recurse for deeper matches. formatXml changes the tree
 * itself by inserting whitespace text nodes before serializing it. The instance write methods all
 * go through transformTo, which throws TransformerException to the caller and sets the output
 * encoding to GBK.
 */
package com.lf.util11;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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

public class XmlUtils2
{
  /**
   * Any builder error is swallowed and gives null.
   */
  public static synchronized Document newDocument()
  {
    Document document = null;
    try { document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (Exception localException) {}
    return document;
  }

  /**
   * Builds a new document whose only element is "root" and returns that element, not the document;
   * on failure it prints the trace and returns null.
   */
  public static synchronized Element newEmptyRoot()
  {
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(doc.createElement("root"));
      return doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static synchronized Element parseFile(String xmlFilePath)
  {
    // A null or empty path returns null before any file access.
    if ((xmlFilePath == null) || (xmlFilePath.length() == 0)) {
      return null;
    }
    try {
      FileInputStream fis = null;
      fis = new FileInputStream(xmlFilePath);
      // parseStream catches parse errors itself and returns null, so a bad file also gives null.
      Element localElement = parseStream(fis);
      fis.close();
      return localElement;
    } catch (Exception localException) {
      return null;
    }
  }

  // Parser factory that does not resolve external entities where the parser supports turning them off.
  private static DocumentBuilderFactory newParserFactory()
  {
    // setFeature throws on the first name the parser does not know, so features after that one
    // keep their defaults.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      // the parser does not know these features; keep its defaults
    }
    return factory;
  }

  /**
   * Returns the root element of the parsed stream, or null for a null stream or any parse error;
   * the stream is not closed here.
   */
  public static synchronized Element parseStream(InputStream inStream)
  {
    if (inStream == null) {
      return null;
    }
    Element documentElement = null;
    try {
      Document doc = newParserFactory().newDocumentBuilder().parse(inStream);
      documentElement = doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
      documentElement = null;
    }
    return documentElement;
  }

  /**
   * Same as parseStream, for an InputSource.
   */
  public static synchronized Element parseSource(InputSource source)
  {
    if (source == null) {
      return null;
    }
    Element documentElement = null;
    try {
      Document doc = newParserFactory().newDocumentBuilder().parse(source);
      documentElement = doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
      documentElement = null;
    }
    return documentElement;
  }

  /**
   * Only direct children, in document order; text, comments and other non-element nodes are
   * skipped. A parent with no element children gives an empty array, and a null parent gives null.
   */
  public static synchronized Element[] childElements(Element parent)
  {
    if (parent == null) {
      return null;
    }
    Vector v = new Vector();
    Node node = parent.getFirstChild();
    while (node != null) {
      if ((node instanceof Element)) {
        v.add((Element)node);
      }
      node = node.getNextSibling();
    }
    Element[] szArray = new Element[v.size()];
    v.toArray(szArray);
    return szArray;
  }

  public static synchronized Element[] childElementsByName(Element parent, String elementName)
  {
    if ((parent == null) || (elementName == null) || (elementName.length() == 0)) {
      return null;
    }
    Vector v = new Vector();
    Node node = parent.getFirstChild();
    while (node != null) {
      // getNodeName includes any prefix, so "a:item" does not match "item".
      if (((node instanceof Element)) && (node.getNodeName().equals(elementName))) {
        v.add((Element)node);
      }
      node = node.getNextSibling();
    }
    Element[] szArray = new Element[v.size()];
    v.toArray(szArray);
    return szArray;
  }

  /**
   * Returns every direct child, whitespace text and comments included.
   */
  public static synchronized Node[] childNodes(Node parent)
  {
    if (parent == null) {
      return null;
    }
    Vector v = new Vector();
    Node node = parent.getFirstChild();
    while (node != null) {
      v.add(node);
      node = node.getNextSibling();
    }
    Node[] szArray = new Node[v.size()];
    v.toArray(szArray);
    return szArray;
  }

  /**
   * Returns the first direct child element with that exact node name, or null when there is none.
   */
  public static synchronized Element firstChildByName(Element aParent, String aChildName)
  {
    if ((aParent == null) || (aChildName == null) || (aChildName.length() == 0)) {
      return null;
    }
    Element result = null;
    Node node = aParent.getFirstChild();
    while (node != null) {
      if (((node instanceof Element)) && (node.getNodeName().equals(aChildName))) {
        result = (Element)node;
        break;
      }
      node = node.getNextSibling();
    }
    return result;
  }

  public static synchronized Element firstChildElement(Element aParent)
  {
    if (aParent == null) {
      return null;
    }
    Element result = null;
    Node node = aParent.getFirstChild();
    while (node != null) {
      if ((node instanceof Element)) {
        result = (Element)node;
        break;
      }
      node = node.getNextSibling();
    }
    return result;
  }

  public static synchronized String[] textValues(Element parent)
  {
    if (parent == null) {
      return null;
    }
    Vector v = new Vector();
    Node node = parent.getFirstChild();
    while (node != null) {
      // CDATA sections also count, since they are Text nodes.
      if ((node instanceof Text)) {
        v.add(node.getNodeValue());
      }
      node = node.getNextSibling();
    }
    String[] szArray = new String[v.size()];
    v.toArray(szArray);
    return szArray;
  }

  // Returns the first text child that is not blank.
  public static synchronized String textValue(Element parent)
  {
    String result = null;
    if (parent == null) {
      return result;
    }
    Node node = parent.getFirstChild();
    while (node != null) {
      if ((node instanceof Text)) {
        String tmpStr = node.getNodeValue();
        // A child of only whitespace such as "\n\t" is skipped; a match like " a " is returned
        // untrimmed.
        if ((tmpStr != null) && (tmpStr.length() != 0) && (tmpStr.trim().length() != 0)) {
          result = tmpStr;
          break;
        }
      }
      node = node.getNextSibling();
    }
    return result;
  }

  /**
   * Checks all direct children before descending, so a matching child wins over a deeper match
   * under an earlier sibling; the search then goes depth-first through each child in order.
   */
  public static synchronized Element findDescendant(Element parent, String descendantName)
  {
    if ((parent == null) || (descendantName == null) || (descendantName.length() == 0)) {
      return null;
    }
    Element result = null;
    Element[] children = childElements(parent);
    for (int i = 0; i < children.length; i++) {
      if (descendantName.equals(children[i].getNodeName())) {
        return children[i];
      }
    }
    for (int i = 0; i < children.length; i++) {
      result = findDescendant(children[i], descendantName);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public static synchronized Element findByAttribute(Element parent, String attrName, String attrValue)
  {
    return findByAttributeDeep(parent, attrName, attrValue, true);
  }

  /**
   * With deep false only direct children are checked. Once deep, the recursion goes through
   * findByAttribute, which searches every level below.
   */
  public static synchronized Element findByAttributeDeep(Element parent, String attrName, String attrValue, boolean deep)
  {
    if ((parent == null) || (attrName == null) || (attrName.length() == 0) ||
      (attrValue == null) || (attrValue.length() == 0)) {
      return null;
    }
    Element result = null;
    Element[] children = childElements(parent);
    for (int i = 0; i < children.length; i++) {
      // getAttribute returns an empty string for a missing attribute, and attrValue is never empty
      // here, so elements without the attribute never match.
      if (attrValue.equals(children[i].getAttribute(attrName))) {
        return children[i];
      }
    }
    if (deep) {
      for (int i = 0; i < children.length; i++) {
        result = findByAttribute(children[i], attrName, attrValue);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * Passing depth 0 makes direct children of element indented by one tab; the element's own tree
   * is changed.
   */
  public static synchronized String toXmlString(Element element)
  {
    return formatXml(element, 0);
  }

  // Inserts indentation text nodes into the tree, one tab per nesting level.
  public static synchronized String formatXml(Element e, int depth) {
    // Each child gets "\n" and depth tabs inserted before it. For root containing a, a gets "\n\t"
    // before it, a's children get "\n\t\t", a ends with "\n\t" and root ends with "\n".
    depth++;

    Node child = e.getFirstChild();
    // Indentation goes before the current child, so getNextSibling moves past it and never visits
    // the inserted nodes; existing whitespace nodes still get indentation of their own.
    while (child != null) {
      insertIndent(e, child, depth);
      if (child instanceof Element)
      {
        formatXml((Element)child, depth);
      }
      child = child.getNextSibling();
    }
    depth--;
    appendIndent(e, depth);
    // Nested calls also serialize their subtree, but only the outermost result is returned.
    return serialize(e);
  }

  private static String serialize(Element e)
  {
    StringWriter writer = new StringWriter();
    try {
      // A default transformer with no output properties set; any TransformerException, including
      // failure to create it, gives null.
      Transformer transForm = TransformerFactory.newInstance().newTransformer();
      transForm.transform(new DOMSource(e), new StreamResult(writer));
    } catch (TransformerException ex) {
      ex.printStackTrace();
      return null;
    }
    return writer.toString();
  }

  /**
   * Inserts the indentation before node as separate text nodes: "\n\t" first, then one "\t" per
   * further level.
   */
  private static synchronized void insertIndent(Element e, Node node, int depth)
  {
    Document doc = e.getOwnerDocument();

    if (depth == 0) {
      e.insertBefore(doc.createTextNode("\n"), node);
    }

    for (int i = 0; i < depth; i++)
      if (i == 0) {
        e.insertBefore(doc.createTextNode("\n\t"), node);
      }
      else
        e.insertBefore(doc.createTextNode("\t"), node);
  }

  /**
   * Like insertIndent but appends at the end of e, placing its closing tag on its own indented
   * line.
   */
  private static synchronized void appendIndent(Element e, int depth)
  {
    Document doc = e.getOwnerDocument();

    if (depth == 0) {
      e.appendChild(doc.createTextNode("\n"));
    }

    for (int i = 0; i < depth; i++)
      if (i == 0) {
        e.appendChild(doc.createTextNode("\n\t"));
      }
      else
        e.appendChild(doc.createTextNode("\t"));
  }

  public static synchronized void setAttr(Element element, String attrName, String attrValue)
  {
    // An empty value is ignored rather than set, so this cannot set an attribute to an empty
    // string.
    if ((element == null) || (attrName == null) || (attrName.length() == 0) ||
      (attrValue == null) || (attrValue.length() == 0)) {
      return;
    }
    element.setAttribute(attrName, attrValue);
  }

  public static synchronized String getAttr(Element element, String attrName)
  {
    return getAttrOrDefault(element, attrName, null);
  }

  /**
   * defaultValue is returned only for a null element or empty name; a missing attribute gives
   * getAttribute's empty string, not the default.
   */
  public static synchronized String getAttrOrDefault(Element element, String attrName, String defaultValue)
  {
    if ((element == null) || (attrName == null) || (attrName.length() == 0)) {
      return defaultValue;
    }
    return element.getAttribute(attrName);
  }

  /**
   * Instance methods, unlike the helpers above: callers need an XmlUtils2 object, and transform
   * errors are thrown to them.
   */
  public void saveToPath(Element root, String xmlFilePath)
    throws TransformerException
  {
    DOMSource domSource = new DOMSource(root);
    File newXmlFile = new File(xmlFilePath);
    transformTo(domSource, new StreamResult(newXmlFile));
  }

  public void saveToFile(Element root, File file) throws TransformerException
  {
    DOMSource domSource = new DOMSource(root);
    transformTo(domSource, new StreamResult(file));
  }

  public void writeToStream(Element root, OutputStream outStream)
    throws TransformerException
  {
    transformTo(new DOMSource(root), new StreamResult(outStream));
  }

  public void writeToWriter(Element root, Writer writer) throws TransformerException
  {
    transformTo(new DOMSource(root), new StreamResult(writer));
  }

  public void transformTo(DOMSource domSource, StreamResult streamResult)
    throws TransformerException
  {
    // A new transformer per call, so nothing is kept between writes.
    Transformer transForm = TransformerFactory.newInstance().newTransformer();

    // "encoding" is the key OutputKeys.ENCODING names; every write method here produces GBK
    // output.
    transForm.setOutputProperty("encoding", "GBK");

    transForm.transform(domSource, streamResult);
  }
}
