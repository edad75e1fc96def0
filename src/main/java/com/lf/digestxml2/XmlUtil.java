package com.lf.digestxml2;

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

/**
 * 与产品无关的工具类
 * 
 */
public class XmlUtil {
  /**
   * Get a new Document.
   * @return Document
   */
  public synchronized static Document newDocument() {
    Document doc;

    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().
          newDocument();
    } catch (Exception e) {
      return null;
    }
    return doc;
  }
  
  /**
   * Get a new root element.
   * @return root element
   */
  public synchronized static Element newRootElement() {
    Element root = null;
    Document doc;

    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().
          newDocument();
      doc.appendChild(doc.createElement("root"));
      root = doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return root;
  }

  /**
   * 创建不加载外部实体的DocumentBuilderFactory
   * @return DocumentBuilderFactory
   */
  private static DocumentBuilderFactory newParserFactory() {
    // Each setFeature sits in its own try, so a parser that rejects one feature still gets the
    // others turned off.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    } catch (Exception e) {
      // 解析器不支持该特性
    }
    try {
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      // 解析器不支持该特性
    }
    try {
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (Exception e) {
      // 解析器不支持该特性
    }
    return factory;
  }

  /**
   * Parses the specified file and returns the root element of the resulting
   * DOM tree.
   * Any parsing errors will be reported to System.err.
   * @param filename the name of the file to be parsed.
   * @return the root element in the specified file.
   */
  public synchronized static Element parseFile(String filename) {
    // Returns null for a null or empty name and for any open or read failure.
    if (filename == null || filename.length() == 0) {
      return null;
    }
    try {
      FileInputStream fis = new FileInputStream(filename);
      Element elem = parseStream(fis);
      fis.close();
      return elem;
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Parses the specified stream and returns the root element of the resulting
   * DOM tree.
   * Any parsing errors will be reported to System.err.
   * @param is the input stream that contains the xml document.
   * @return the root element in the stream.
   */
  public synchronized static Element parseStream(InputStream is) {
    // The stream is not closed here; the caller owns it.
    if (is == null) {
      return (null);
    }
    Element root = null;
    Document doc;

    // On a parse failure the trace is printed and null is returned.
    try {
      doc = newParserFactory().newDocumentBuilder().
          parse(is);
      root = doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return root;
  }
  
  /**
   * Parses the specified stream and returns the root element of the resulting
   * DOM tree.
   * Any parsing errors will be reported to System.err.
   * @param source the InputSource that contains the xml document.
   * @return the root element in the InputSource.
   */
  public synchronized static Element parseSource(InputSource source) {
    if (source == null) {
      return (null);
    }
    Element root = null;
    Document doc;

    try {
      doc = newParserFactory().newDocumentBuilder().
          parse(source);
      root = doc.getDocumentElement();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return root;
  }

  /**
   * 获取当前DOM树下的所有元素(第一级)
   * @param parent Element
   * @return Element[]
   */
  public synchronized static Element[] getChildElements(Element parent) {
    // Only direct children that are elements, in document order. Returns an empty array when there
    // are none and null only for a null parent.
    if (parent == null)
      return null;

    Vector children = new Vector();
    Node node = parent.getFirstChild();

    while (node != null) {
      if (node instanceof Element) {
        children.add( (Element) node);
      }
      node = node.getNextSibling();
    }
    Element[] elements = new Element[children.size()];

    children.toArray(elements);

    return (elements);
  }

  /**
   * 获取特定名称的所有子节点
   * 
   * @param parent     The parent to use for the search
   * @param name       The name of the children to return
   * @return Element[]
   */
  public synchronized static Element[] getChildElementsByName(Element parent,
      String name) {
    if (parent == null || name == null || name.length() == 0) {
      return null;
    }

    Vector children = new Vector();
    Node node = parent.getFirstChild();

    while (node != null) {
      if (node instanceof Element) {
        // getNodeName includes any namespace prefix, so the name must match the qualified name
        // exactly.
        if (node.getNodeName().equals(name)) {
          children.add( (Element) node);
        }
      }
      node = node.getNextSibling();
    }
    Element[] elements = new Element[children.size()];

    children.toArray(elements);

    return (elements);
  }

  /**
   * 获取所有的子节点
   * @param parent Node
   * @return Node[]
   */
  public synchronized static Node[] getChildNodes(Node parent) {
    // Includes every kind of direct child, such as text, comments and processing instructions.
    if (parent == null) {
      return null;
    }
    Vector children = new Vector();
    Node node = parent.getFirstChild();

    while (node != null) {
      children.add(node);
      node = node.getNextSibling();
    }
    Node[] nodes = new Node[children.size()];
    children.toArray(nodes);
    return (nodes);
  }

  /**
   * Retrieves the first child under parent with the specified name.
   * Warning: Namespaces are ignored. XMLNS prefixes might be required in
   * future implementations.
   * @param parent the parent of the children to find.
   * @param name the name of the child to find.
   */
  public synchronized static Element getFirstChildByName(Element parent,
      String name) {
    // Returns only the first direct child with that name; deeper matches are not searched.
    if (parent == null || name == null || name.length() == 0) {
      return null;
    }
    Element elem = null;
    Node node = parent.getFirstChild();

    while (node != null) {
      if (node instanceof Element) {
        if (node.getNodeName().equals(name)) {
          elem = (Element) node;
          break;
        }
      }
      node = node.getNextSibling();
    }
    return elem;
  }

  /**
   * 获取DOM树第一级根元素下的第一个element节点
   * @param parent The parent to use for the search
   * @return Element
   */
  public synchronized static Element getFirstChildElement(Element parent) {
    if (parent == null) {
      return null;
    }
    Element elem = null;
    Node node = parent.getFirstChild();

    while (node != null) {
      if (node instanceof Element) {
        elem = (Element) node;
        break;
      }
      node = node.getNextSibling();
    }
    return elem;
  }

  /**
   * 获取当前element指定一个name节点下的所有文本数值
   * @param parent The parent to use for the search
   * @return value
   */
  public synchronized static String[] getTextValues(Element parent) {
    if (parent == null)
      return null;

    Vector children = new Vector();
    Node node = parent.getFirstChild();

    while (node != null) {
      // Only direct Text children, whitespace-only ones included; text inside child elements is
      // not collected.
      if (node instanceof Text) {
        children.add(node.getNodeValue());
      }
      node = node.getNextSibling();
    }
    String[] values = new String[children.size()];

    children.toArray(values);

    return (values);
  }

  /**
   * 获取DOM树中指定节点的第一个非空白文本数值
   * @param parent The parent node to use
   * @return value
   */
  public synchronized static String getTextValue(Element parent) {
    if (parent == null)
      return null;

    String value = null;
    Node node = parent.getFirstChild();

    while (node != null) {
      if (node instanceof Text) {
        value = ((Text) node).getNodeValue();
        // Skips null, empty and whitespace-only nodes, but returns a match untrimmed.
        if (value != null && value.length() != 0 && value.trim().length() != 0){
          return (value);
        }
      }
      node = node.getNextSibling();
    }
    return (null);
  }

  /**
   * 将parent下找到的第一个名字为childName的element返回
   * @param parent Element
   * @param childName String
   * @return Element
   */
  public synchronized static Element findDescendantByName(Element parent,
      String childName) {
    // The parent itself is never tested.
    if (parent == null || childName == null || childName.length() == 0) {
      return null;
    }
    Element elem = null;
    Element[] children = getChildElements(parent);
    int i;

    // All direct children are checked before any recursion, so a matching child beats a deeper
    // match under an earlier sibling.
    for (i = 0; i < children.length; i++) {
      if (childName.equals(children[i].getNodeName())) {
        return children[i];
      }
    }

    // Otherwise returns the first match found depth-first, searching the children in order.
    for (i = 0; i < children.length; i++) {
      elem = findDescendantByName(children[i], childName);
      if (elem != null) {
        return elem;
      }
    }
    return null;
  }
  /**
   * 在parent的子孙中查找属性attributeName等于attributeValue的第一个element
   * @return Element
   */
  public synchronized static Element findElementByAttribute(Element parent,
      String attributeName, String attributeValue) {
    return findElementByAttributeRecursive(parent, attributeName,
        attributeValue, true);
  }

  public synchronized static Element findElementByAttributeRecursive(
      Element parent, String attributeName, String attributeValue,
      boolean recursive) {
    // An empty attributeValue is rejected up front. getAttribute returns "" for a missing
    // attribute, so elements without the attribute can never match.
    if (parent == null || attributeName == null || attributeName.length() == 0 ||
        attributeValue == null || attributeValue.length() == 0) {
      return null;
    }
    Element elem = null;
    Element[] children = getChildElements(parent);
    int i;

    for (i = 0; i < children.length; i++) {
      if (attributeValue.equals(children[i].getAttribute(attributeName))) {
        return children[i];
      }
    }
    if (recursive) {
      for (i = 0; i < children.length; i++) {
        elem = findElementByAttribute(children[i], attributeName,
            attributeValue);
        if (elem != null) {
          return elem;
        }
      }
    }
    return null;
  }

  /**
   * Inserts indenting text nodes into the element and its descendants,
   * one tag per line according to nesting level.
   *
   * @param elem the element to format.
   * @return the element as an XML string, or null if serialization fails.
   */
  public synchronized static String toXmlString(Element elem) {
    formatXml(elem, 0);
    try {
      StringWriter writer = new StringWriter();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(elem), new StreamResult(writer));
      return writer.toString();
    } catch (TransformerException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * 为parentElement及其子孙插入缩进
   * @param parentElement the element to format
   * @param level the current nesting level
   * @return String
   */
  public synchronized static String formatXml(Element parentElement, int level) {
    // Children are indented one level deeper than their parent; the closing indent uses the
    // parent's own level.
    level++;
    Node node = parentElement.getFirstChild();
    // Indent nodes are inserted before the current node, so getNextSibling still moves to the next
    // original child and never revisits them.
    while (node != null) {
      insertIndent(parentElement, node, level);

      // Only element children are formatted recursively; text, comments and other nodes are left
      // as they are. Calling this twice on the same tree adds a second layer of whitespace.
      if (node instanceof Element) {
        formatXml( (Element) node, level);
      }
      node = node.getNextSibling();
    }

    level--;
    appendIndent(parentElement, level);
    return (parentElement.toString());
  }

  /**
   * Inserts an indent to make the xml elements more readable.
   * @param parentElement the element to insert the indent into.
   * @param node the node before which the indent is inserted.
   * @param indent the amount of indenting to insert.
   */
  private synchronized static void insertIndent(Element parentElement,
      Node node, int indent) {
    Document document = parentElement.getOwnerDocument();
    // Level 0 gives "\n". Level n gives "\n\t" followed by n - 1 separate "\t" nodes. For example,
    // level 2 yields a newline and two tabs.
    if (indent == 0) {
      parentElement.insertBefore(document.createTextNode("\n"), node);
    }
    for (int i = 0; i < indent; ++i) {
      if (i == 0) {
        parentElement.insertBefore(document.createTextNode("\n\t"), node);
      }
      else {
        parentElement.insertBefore(document.createTextNode("\t"), node);
      }
    }
  }

  /**
   * Inserts an indent to make the xml elements more readable.
   * @param parentElement the element to append the indent to.
   * @param indent the amount of indenting to insert.
   */
  private synchronized static void appendIndent(Element parentElement,
                                                int indent) {
    Document document = parentElement.getOwnerDocument();

    if (indent == 0) {
      parentElement.appendChild(document.createTextNode("\n"));
    }
    for (int i = 0; i < indent; ++i) {
      if (i == 0) {
        parentElement.appendChild(document.createTextNode("\n\t"));
      }
      else {
        parentElement.appendChild(document.createTextNode("\t"));
      }
    }
  }

  /**
   * Sets the value of the specified attribute if it is not null or length 0.
   * @param element the element on which to change the attribute.
   * @param attributeName the name of the attribute to set.
   * @param attributeValue the new value of the attribute.
   */
  public synchronized static void setAttributeIfPresent(Element element,
      String attributeName,
      String attributeValue) {
    // An empty value leaves the element unchanged, so this cannot set an attribute to "".
    if (element == null ||
        attributeName == null || attributeName.length() == 0 ||
        attributeValue == null || attributeValue.length() == 0) {
      return;
    }
    element.setAttribute(attributeName, attributeValue);
  }

  /**
   * 将DOM中指定的元素获取一个能够获取的默认值
   * @param element the element to retrieve the attribute from.
   * @param attributeName the attribute to retrieve.
   * @return the attribute value
   */
  public synchronized static String getAttributeValue(Element element,
      String attributeName) {
    return getAttributeOrDefault(element, attributeName, null);
  }

  /**
   * 将DOM中指定的元素获取默认的数值
   * @param elem
   * @param name
   * @param defaultValue
   * @return String
   */
  public synchronized static String getAttributeOrDefault(Element elem,
      String name, String defaultValue) {
    // The default is used only for a null element or empty name. A missing attribute gives
    // getAttribute's "" instead, so getAttributeValue returns null only for bad arguments.
    if (elem == null || name == null || name.length() == 0) {
      return defaultValue;
    }
    return elem.getAttribute(name);
  }

  public void saveToPath(Element element, String xmlFileName)
      throws TransformerException {
    DOMSource domSource = new DOMSource(element);

    // A relative name is resolved against the current working directory.
    File xmlFile = new File(xmlFileName);
    StreamResult streamResult = new StreamResult(xmlFile);
    transformToResult(domSource, streamResult);
  }

  public void saveToFile(Element element, File xmlFile)
		      throws TransformerException {
		    DOMSource domSource = new DOMSource(element);
		    StreamResult streamResult = new StreamResult(xmlFile);
		    transformToResult(domSource, streamResult);
  }

  public void writeToStream(Element element, OutputStream os)
      throws TransformerException {
    DOMSource domSource = new DOMSource(element);
    StreamResult streamResult = new StreamResult(os);
    transformToResult(domSource, streamResult);
  }

  public void writeToWriter(Element element, Writer descWriter)
      throws TransformerException {
    DOMSource domSource = new DOMSource(element);
    StreamResult streamResult = new StreamResult(descWriter);
    transformToResult(domSource, streamResult);
  }

  public void transformToResult(DOMSource domSource, StreamResult streamResult)
      throws TransformerException {
    // A new factory and transformer are made on every call. No indent property is set, so line
    // breaks come only from text nodes such as those formatXml adds.
    Transformer serializer = TransformerFactory.newInstance().newTransformer();
    // The output is written in GBK, whatever the source document's encoding.
    serializer.setOutputProperty(OutputKeys.ENCODING, "GBK");

    serializer.transform(domSource, streamResult);
  }
}
