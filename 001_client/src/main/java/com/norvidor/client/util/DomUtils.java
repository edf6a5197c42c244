/*
 * Runs an XPath query against a dom4j document, node or element and narrows the result to element
 * nodes. Text, attribute and other node kinds are dropped, and the query's order is kept.
 */
package com.norvidor.client.util;

import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class DomUtils {
  
  public static List<Element> selectElements (Document doc, String xpath) {
    List<Node> nodes = doc.selectNodes (xpath);
    return getElements(nodes);
  }
  
  public static List<Element> selectElements (Node node, String xpath) {  
    return getElements(node.selectNodes (xpath));    
  }
  
  public static List<Element> selectElements (Element element, String xpath) {  
    return getElements(element.selectNodes (xpath));    
  }
  
  /**
   * The filter must run before the cast, because casting a text or attribute node to Element would
   * throw ClassCastException.
   */
  public static List<Element> getElements (List<Node> nodes) {    
    return nodes.stream ()
      .filter (node -> node.getNodeType() == Node.ELEMENT_NODE)
      .map (node -> (Element) node)
      .collect (Collectors.toList());
  }
  
}
