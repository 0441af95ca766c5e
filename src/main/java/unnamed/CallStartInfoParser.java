/*
 * Reads a CallStartInfo XML document into one TextPairParcel, storing the callId text as its key
 * and the externalTrackingId text as its value. parse resets the fields and runs a SAX reader with
 * this object as handler; state 0 is outside the root, 1 inside it, and 2 and 3 collect the text
 * of the two child elements. When a child element is absent, its setter is never called.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CallStartInfoParser extends DefaultHandler {
    /**
     * Log tag taken from the runtime class's simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Compared with equalsIgnoreCase against qualified names, so a namespace prefix on an element
     * stops it matching.
     */
    protected final String rootTag = "CallStartInfo";
    protected final String callIdTag = "callId";
    protected final String externalTrackingIdTag = "externalTrackingId";
    // Processing state.
    private int state;
    private StringBuilder textBuffer;
    /**
     * Created only when the root opens; parse returns it, or null when the root never appears.
     */
    private TextPairParcel info;

    public CallStartInfoParser() {
    }

    /**
     * parse(InputStream is) - Accepts a InputStream that is connected to
     * a source of XML data that is to be parsed.
     */
    public TextPairParcel parse(InputStream is) throws IOException,
            ParserConfigurationException, SAXException {
        try {
            // Get an XMLReader to use as our parser.
            XMLReader sp = SAXParserFactory.newInstance()
                    .newSAXParser().getXMLReader();

            // Do not resolve external entities.
            sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Set the ContentHandler of the parser to be us.
            sp.setContentHandler(this);

            // Set up for parsing.
            state = 0;
            // Clearing the fields lets the instance be reused without returning data from an
            // earlier run.
            textBuffer = null;
            info = null;

            // Read the data from the InputStream.
            InputStreamReader isr = new InputStreamReader(is);

            // Convert the InputStream to an InputSource.
            InputSource isrc = new InputSource();

            // Set the stream that is connected to the source of data
            isrc.setCharacterStream(isr);

            // Parse the XML.
            sp.parse(isrc);
        } catch (OutOfMemoryError e) {
            // The partial result is dropped before the garbage-collection request so it can be
            // reclaimed; the error is then logged and rethrown.
            textBuffer = null;
            info = null;

            System.gc();

            Log2.error(TAG, "[parse]", e);

            throw e;
        } catch (Exception e) {
            Log2.error(TAG, "[parse]", e);

            throw e;
        } finally {
            try {
                // The stream is closed whatever happened; a close failure is logged but neither
                // changes the return value nor hides an earlier exception.
                is.close();
            } catch (Exception e) {
                Log2.error(TAG, "[parse]", e);
            }
        }

        return info;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        switch (state) {
            case 2:// callId
            case 3: {// externalTrackingId
                // Text may arrive in several chunks, so it is appended; text outside the two child
                // elements is discarded.
                textBuffer.append(ch, start, length);
                break;
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // End tags act only in their matching state, so unbalanced or misplaced tags leave state
        // untouched.
        if (rootTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 0;
            }
        } else if (callIdTag.equalsIgnoreCase(qName)) {
            if (state == 2) {
                // Stored untrimmed; a repeated callId replaces the previous key.
                String key = textBuffer.toString();
                info.setKey(key);
                textBuffer = null;
                state = 1;
            }
        } else if (externalTrackingIdTag.equalsIgnoreCase(qName)) {
            if (state == 3) {
                String value = textBuffer.toString();
                info.setValue(value);
                textBuffer = null;
                state = 1;
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, localName, qName, atts);
        // Children are recognised only directly inside the root (state 1); a second root or a
        // child nested inside the other child is ignored.
        if (rootTag.equalsIgnoreCase(qName)) {
            if (state == 0) {
                state = 1;
                info = new TextPairParcel();
            }
        } else if (callIdTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 2;
                textBuffer = new StringBuilder();
            }
        } else if (externalTrackingIdTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 3;
                textBuffer = new StringBuilder();
            }
        }
    }
}
