/*
 * Parses an XML string into a flat map from composed keys to element text, so callers read values
 * with get(key) instead of walking the DOM. The constructor parses once and indexes the two levels
 * below the root. Leaf elements there are keyed by their tag, deeper ones by child tag plus parent
 * tag, and repeated keys get a numeric suffix. Parse errors are printed and leave the map with
 * whatever was indexed before the failure, possibly nothing.
 */
package app.common;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlValueParser 
{
    private HashMap<String, String> values;
    
    public XmlValueParser(String content)
    {
        values = new HashMap<String, String>();
        
        try
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            try
            {
                // These two features turn off loading of external entities. If the factory rejects
                // them, parsing continues with its defaults.
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(ParserConfigurationException ex)
            {
                // Not every parser supports these features
            }

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            
            Document document = documentBuilder.parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
            indexTopLevel(document); 
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the suffix that makes a key unused: an empty string for the first occurrence, then
     * 1, 2 and so on by recursion. With price and price1 stored, index 0 finds price, index 1
     * finds price1, and index 2 finds neither and returns 2, giving price2.
     */
    private String uniqueKey(String topLevel, int index)
    {
        if (index==0&&values.containsKey(topLevel) || values.containsKey(topLevel+index))        
            return uniqueKey(topLevel, index+1);
        else            
            return (index!=0) ? index+"" : "";
    }        
    
    /**
     * Walks the root's children and their children, casting every node at both levels to Element.
     * The input must have no text such as indentation, and no comments, between elements there;
     * otherwise the cast throws and indexing stops.
     */
    private void indexTopLevel(Document document)
    {
        NodeList nodeList = document.getDocumentElement().getChildNodes();
                    
        for (int i=0; i<nodeList.getLength(); ++i) 
        {
            Element element = (Element)nodeList.item(i);
            NodeList elementList = element.getChildNodes();

            for(int j=0; j<elementList.getLength(); ++j)
            {
                Element subElement = (Element)elementList.item(j);

                // A child whose first node has children of its own is a container and goes to
                // indexNested. Otherwise its text is stored under its tag.
                if (subElement.hasChildNodes()&&subElement.getChildNodes().item(0).hasChildNodes())                                            
                    indexNested(subElement);                                                    
                else
                {
                    String fullKey = subElement.getTagName()+uniqueKey(subElement.getTagName(),0);                                             
                    values.put(fullKey, subElement.getTextContent());
                }
            }                
        }        
    }
    
    /**
     * Keys each child as child tag followed by parent tag, so <quote><bid>5</bid></quote> stores
     * bidquote=5, with suffixes for repeats. A child with more than one child node is indexed
     * recursively with itself as the parent, so a key never combines more than two tag names.
     */
    private void indexNested(Element subElement)
    {
        String topLevel = subElement.getTagName();
        NodeList nodeList = subElement.getChildNodes();

        for (int i=0; i<nodeList.getLength(); ++i) 
        {
            Element element = (Element)nodeList.item(i);

            // A child with a single child node, even an element, is stored with its whole text
            // content rather than indexed recursively.
            if (element.hasChildNodes()&&element.getChildNodes().getLength()>1)            
                indexNested(element);                            
            else
            {
                String entryLevel = element.getTagName()+topLevel;
                String entryKey = entryLevel+uniqueKey(entryLevel,0);
                values.put(entryKey, element.getTextContent());
            }              
        }        
    }
    
    /**
     * Returns null for an unknown key, and for any key not indexed before a parse failure.
     */
    public String get(String key)
    {
        return values.get(key);
    }
}
