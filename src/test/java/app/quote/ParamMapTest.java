/*
 * Checks that ParamMap flattens an XML reply into name/value pairs. The first occurrence of a
 * repeated element keeps its bare name, later ones get 1, 2 and so on appended, and entities and
 * CDATA are unwrapped. A malformed reply makes XmlMapParser.parseToMap return null.
 */
package app.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import app.common.XmlMapParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamMapTest {

    @Test
    public void flattensNewsHeadlineReplyWithNumberedRepeats() {
        ParamMap map = new ParamMap("<?xml version=\"1.0\" encoding=\"utf-8\"?><r><TotalPageCount>3</TotalPageCount>"
                + "<n><NewsID>123</NewsID><Title>HSBC &amp; Co</Title></n>"
                + "<n><NewsID>124</NewsID><Title>B</Title></n>"
                + "<n><NewsID>125</NewsID><Title><![CDATA[C]]></Title></n></r>");
        assertEquals("3", map.getParam("TotalPageCount"));
        assertEquals("123", map.getParam("NewsID"));
        assertEquals("HSBC & Co", map.getParam("Title"));
        assertEquals("124", map.getParam("NewsID1"));
        assertEquals("C", map.getParam("Title2"));
        // Three <n> items give the suffixes none, 1 and 2 only, so NewsID3 is absent.
        assertNull(map.getParam("NewsID3"));
    }

    @Test
    public void unreadableReplyGivesNoMap() {
        assertNull(XmlMapParser.parseToMap("<r><Valid>1</r>"));
    }
}
