/*
 * Flattens an XML string into a Hashtable from element name to text, using the platform pull
 * parser. parseToMap reads events in order: each start tag stores its name in the static
 * currentKey, and each text event is stored under that name, so nesting is lost. Repeated names
 * get a running number appended, and any exception makes the method return null instead of a map.
 */
package app.common;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

public class XmlMapParser {

    /**
     * Holds the name of the latest start tag. Being static, it is shared by every call and is not
     * reset between parses.
     */
    private static String currentKey;


    private static void readTagName(final XmlPullParser parser) {
        currentKey = parser.getName();
    }

    /**
     * Reads the end tag's name without storing it, so currentKey keeps the last start tag's name.
     */
    private static void readEndTag(final XmlPullParser parser) {
        parser.getName();
    }

    public static Hashtable<String, String> parseToMap(String xmlString) {
        ByteArrayInputStream bis = new ByteArrayInputStream(xmlString.getBytes());
        try {
            InputStreamReader reader = new InputStreamReader(bis);
            XmlPullParser parser = Xml.newPullParser();
            boolean isRootCounted = true;
            Hashtable<String, String> map = new Hashtable<>();
            Hashtable<String, String> keyCount = new Hashtable<>();
            parser.setInput(reader);
            while (isRootCounted) {
                int eventType = parser.next();
                switch (eventType) {
                    case 2: { // start tag
                        readTagName(parser);
                        break;
                    }
                    case 4: { // text
                        String key = currentKey;
                        // Example: three texts under tags named price are stored as price, price1
                        // and price2; keyCount keeps the last suffix used for each base name, as a
                        // string.
                        if (map.containsKey(key)) {
                            // If the key is already existing in the map, append a counter to the key
                            String keyCountString = keyCount.get(key);
                            if (keyCountString == null) {
                                // First duplicate tag
                                keyCount.put(key, "1");
                            } else {
                                // Increment the count
                                int count = Integer.parseInt(keyCountString);
                                keyCount.put(key, "" + (count + 1));
                            }
                            key += keyCount.get(key);
                        }
                        map.put(key, parser.getText());
                        break;
                    }
                    case 3: { // end tag
                        readEndTag(parser);
                        break;
                    }
                    case 1: { // end of document
                        isRootCounted = false;
                        break;
                    }
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
