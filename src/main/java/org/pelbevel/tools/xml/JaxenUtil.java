package org.pelbevel.tools.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.function.StringFunction;
import org.jaxen.jdom.DocumentNavigator;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * XPath helpers on JDOM documents, evaluated with jaxen.
 */
public class JaxenUtil
{
    /**
     * Parses an XML string into a JDOM document.
     */
    public static Document getDocument(String xml) throws JDOMException, IOException
    {
        return new SAXBuilder().build(new StringReader(xml));
    }

    /**
     * @param context A Document or an Element the path is evaluated against.
     * @return The matching nodes, in document order.
     */
    public static List getNodes(Object context, String xpath)
    {
        try
        {
            return new JDOMXPath(xpath).selectNodes(context);
        }
        catch (JaxenException je)
        {
            throw new IllegalArgumentException("Bad XPath " + xpath, je);
        }
    }

    /**
     * @return The text of the first node matching xpath below elem, or null if none matches.
     */
    public static String getNodeValue(Element elem, String xpath)
    {
        List nodes = getNodes(elem, xpath);
        return (nodes.isEmpty() ? null : StringFunction.evaluate(nodes.get(0), DocumentNavigator.getInstance()));
    }
}
