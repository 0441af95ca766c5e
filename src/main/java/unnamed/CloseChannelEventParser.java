/*
 * Parses a closeChannelEvent XML document into a StatusInfo by streaming it through SAX, with this
 * object as the content handler. An integer state field tracks the parser's position, and text is
 * buffered only inside code, message or key directly under closeChannelEvent. Each closing tag
 * writes its text into the result and returns to the event level. Element names match ignoring
 * case, and state, buffer and result are instance fields, so one instance handles one parse at a
 * time.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CloseChannelEventParser extends DefaultHandler{

    protected final String tag = getClass().getSimpleName();

    protected final String closeChannelElement = "closeChannelEvent";
    protected final String codeElement = "code";
    protected final String messageElement = "message";
    protected final String keyElement = "key";

    // 0 outside, 1 inside closeChannelEvent, 2 in code, 3 in message, 4 in key
    private int state;

    /**
     * Created fresh at each child start tag and cleared at its end tag; SAX may deliver one
     * element's text in several characters calls, and each call appends here.
     */
    private StringBuilder textBuffer;

    /**
     * Created when closeChannelEvent opens; it stays null when the document has no such element,
     * and parse then returns null.
     */
    private StatusInfo result;

    public StatusInfo parse(String xmlString) throws IOException, ParserConfigurationException, SAXException {

        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(this);
            // external entities resolve to nothing
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // Reset before every parse so that leftovers from a previous or failed run cannot
            // carry into this one.
            state = 0;

            textBuffer = null;
            result = null;

            StringReader sr = new StringReader(xmlString);
            InputSource is = new InputSource();
            is.setCharacterStream(sr);
            xmlReader.parse(is);
        } catch (OutOfMemoryError e) {
            textBuffer = null;
            result = null;
            System.gc();
            Log2.error(tag, "[parse]", e);
            throw e;
        } catch (Exception e) {
            Log2.error(tag, "[parse]", e);
            throw e;
        }
        return result;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        switch (state) {
            case 2:
            case 3:
            case 4:
                textBuffer.append(ch, start, length);
                break;
            default:
                break;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

        if (closeChannelElement.equalsIgnoreCase(name)) {
            if (state == 1) {
                state = 0;
            }
        } else if(codeElement.equalsIgnoreCase(name)) {
            if (state == 2) {
                String value = textBuffer.toString();
                // The code text must be a plain decimal integer such as "503". Any other text,
                // including surrounding whitespace, makes Integer.valueOf throw
                // NumberFormatException, which parse logs and rethrows.
                result.setCode(Integer.valueOf(value).intValue());
                textBuffer = null;
                state = 1;
            }
        } else if(messageElement.equalsIgnoreCase(name)) {
            if (state == 3) {
                String value = textBuffer.toString();
                result.setName(value);
                textBuffer = null;
                state = 1;
            }
        } else if (keyElement.equalsIgnoreCase(name)) {
            if (state == 4) {
                String value = textBuffer.toString();
                result.setValue(value);
                textBuffer = null;
                state = 1;
            }
        }

        super.endElement(uri, localName, name);

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // For example,
        // <closeChannelEvent><code>503</code><message>m</message><key>k</key></closeChannelEvent>
        // moves state through 0, 1, 2, 1, 3, 1, 4, 1 and back to 0, and sets code 503, name "m"
        // and value "k". A child element seen outside the event, or nested inside another child,
        // is ignored because the state is not 1.
        if (closeChannelElement.equalsIgnoreCase(name)) {
            if (state == 0) {
                state = 1;
                result = new StatusInfo();
            }
        } else if (codeElement.equalsIgnoreCase(name)) {
            if (state != 1) {
                return;
            }
            state = 2;
            textBuffer = new StringBuilder();
        } else if (messageElement.equalsIgnoreCase(name)) {
            if (state != 1) {
                return;
            }
            state = 3;
            textBuffer = new StringBuilder();
        } else if (keyElement.equalsIgnoreCase(name)) {
            if (state != 1) {
                return;
            }
            state = 4;
            textBuffer = new StringBuilder();
        }
    }
}
