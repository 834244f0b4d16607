/*
 * Renders a DOM subtree as tab-indented text. Each element prints its local name at its depth,
 * then its attributes one tab deeper as "name = value", then recurses into its children one level
 * deeper. Nodes without a local name print only non-blank text.
 */
package org.pelbevel.grid.util.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLToStringFormatter{
  private XMLToStringFormatter() {}

  public static String formatXML(Node pRoot){
    return parseNode(pRoot,0);
  }

  private static String parseNode(Node pNode,int pDeepth){
    String result = "";
    String localName = pNode.getLocalName();
    // Comments and whitespace-only text give an empty string, and their children are never
    // visited.
    if(localName == null){
      if(pNode.getNodeType() == Node.TEXT_NODE){
        String textContent = pNode.getTextContent();
        if(textContent != null && textContent.trim().length() > 0){
          for(int j = 0; j < pDeepth;j++){
            result += "\t";
          }
          result += textContent + "\n";
        }
      }
      return result;
    }
    
    for(int j = 0; j < pDeepth;j++){
      result += "\t";
    }
    result +=  localName+"\n";

    NamedNodeMap m = pNode.getAttributes();
    if(m != null && m.getLength() > 0){
      for(int i=0;i<m.getLength();i++){
        Node n = m.item(i);
        String attName = n.getNodeName();
        String attValue = n.getNodeValue();
        for(int j = 0; j < pDeepth;j++){
        result += "\t";
        }
        // Example: at depth 1, attribute id="x" prints as two tabs then "id = x".
        result+= "\t"+attName +" = "+attValue+"\n";
      }
    }

    for(int i = 0; i < pNode.getChildNodes().getLength();i++){
      Node child = pNode.getChildNodes().item(i);
      result += parseNode(child,pDeepth+1);
    }

    return result;
  }
}
