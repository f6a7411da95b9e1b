/*
 * Collects a status code and a message from a SAX parse of a response document: the code attribute
 * of a result element and the trimmed text of a msg element, with other elements ignored. One text
 * buffer is shared across the callbacks and cleared at every start and end tag, so only the text
 * just before a closing tag is read.
 */
package klib.http;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//http://xxx.xxx.xxx/?request=POST&key1=value1&key2=value2&...
//xml example
//<system>
//  <common>
//	<result code='1' />
//	<msg>what's wrong</msg>
//  </common>
//  <report>
//      some custom data
//  </report>
//</system>
public class XMLParser extends DefaultHandler {
	public String m_strCode = "0";
	public String m_strMessage = "";
	
	protected StringBuilder m_sbBuffer = new StringBuilder();
    
    public XMLParser() {}
    public XMLParser(String strCode, String strMessage) {
    	m_strCode = strCode;
    	m_strMessage = strMessage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException 
    {
        if(localName.equals("result")) {
	        String strCode = atts.getValue("code");
			// A result tag without a code attribute sets the code to an empty string rather than
			// keeping "0".
			m_strCode = strCode != null ? strCode.trim() : "";
        }
        
    	m_sbBuffer.setLength(0);
    	
    	super.startElement(uri, localName, qName, atts);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException 
    {        
		if(localName.equals("msg")) {
			// An empty msg element keeps the earlier message.
			if(m_sbBuffer.length() > 0) {
				m_strMessage = m_sbBuffer.toString().trim();
			}
		}
		
    	m_sbBuffer.setLength(0);
    	super.endElement(uri, localName, qName);
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		m_sbBuffer.append(ch, start, length);
		
        super.characters(ch, start, length);
    }

}
