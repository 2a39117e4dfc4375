/*
 * Wraps the map XmlMapParser builds from a data string; getParam returns a field's text, or null
 * when the map lacks it.
 */
package app.quote;

import app.common.XmlMapParser;
import java.util.Hashtable;

public class ParamMap {
    public Hashtable<String, String> params = new Hashtable<>();

    public ParamMap(String dataString) {
        this.params = XmlMapParser.parseToMap(dataString);
    }

    public String getParam(String fieldName) {
        return this.params.get(fieldName);
    }
}
