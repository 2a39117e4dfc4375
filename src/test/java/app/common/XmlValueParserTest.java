/*
 * Checks that XmlValueParser, built from a whole XML reply, returns the text of a named element
 * found anywhere below the root. A self-closed element gives an empty string, and a name that is
 * absent gives null.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlValueParserTest {

    @Test
    public void readsLoginReply() {
        XmlValueParser parser = new XmlValueParser("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><x>"
                + "<Valid>1</Valid><MID>M01</MID><SID>S99</SID><LoginChkInt>60</LoginChkInt><Error_Code>000</Error_Code>"
                + "<Email/></x></root>");
        assertEquals("1", parser.get("Valid"));
        assertEquals("S99", parser.get("SID"));
        assertEquals("60", parser.get("LoginChkInt"));
        assertEquals("000", parser.get("Error_Code"));
        assertEquals("", parser.get("Email"));
        assertNull(parser.get("TenD"));
    }
}
