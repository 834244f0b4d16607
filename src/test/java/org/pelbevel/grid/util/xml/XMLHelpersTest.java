/*
 * Checks the character entity converter on a string with umlauts, a sharp s and the XML special
 * characters, and checks the indented text that the DOM formatter produces.
 */
package org.pelbevel.grid.util.xml;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLHelpersTest {
    private static final String PLAIN = "\u00c4rger & \u00fcber <Stra\u00dfe> 'x' \"y\"";

    @Test
    public void encodesAndDecodesSpecialCharacters() {
        String encoded = XMLCDataConverter.encode(PLAIN);

        // Non-ASCII characters become decimal references, for example U+00C4 as &#196;, and the
        // five XML special characters become named entities.
        assertEquals("&#196;rger &amp; &#252;ber &lt;Stra&#223;e&gt; &apos;x&apos; &quot;y&quot;", encoded);
        assertEquals(PLAIN, XMLCDataConverter.decode(encoded));
        // Encoding escapes the ampersand of the existing &lt;, so a single decode gives back the
        // original text, not a <.
        assertEquals("a &lt; b & c", XMLCDataConverter.decode(XMLCDataConverter.encode("a &lt; b & c")));
        assertFalse(XMLCDataConverter.isClean(PLAIN));
        assertFalse(XMLCDataConverter.isClean("\u00f6l"));
        assertTrue(XMLCDataConverter.isClean("plain text"));
        // Special characters are dropped rather than replaced, which leaves a double space.
        assertEquals("rger  ber Strae x y", XMLCDataConverter.deleteSpecialCharacters(PLAIN));
    }

    @Test
    public void formatsDomTree() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(
                new InputSource(new StringReader("<a x=\"1\"><b>text</b><c/></a>")));

        // Each element name, each attribute as name = value, and each text node goes on its own
        // line, indented one tab for each level.
        assertEquals("a\n\tx = 1\n\tb\n\t\ttext\n\tc\n", XMLToStringFormatter.formatXML(doc.getDocumentElement()));
    }
}
