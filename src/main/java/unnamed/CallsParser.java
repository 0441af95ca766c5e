/*
 * Parses a single Call XML document into a RecordInfo through SAX callbacks: parse resets the
 * fields and runs the reader with this handler, startElement creates objects and opens text
 * buffers, characters accumulates text, and endElement converts and stores it. Child elements map
 * onto RecordInfo setters under different names: callId becomes the title, extTrackingId the
 * author, personality the url and state the description. appearance and the five time elements are
 * converted to numbers first. A nested remoteParty or endpoint is built separately and attached
 * only when its end tag arrives.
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

/**
 * SAX handler that reads one Call document into a RecordInfo, with remoteParty stored as its
 * RemoteParty and endpoint as its owner. State 1 is inside Call, 6 inside remoteParty, 12 inside
 * endpoint; every other state collects one text field.
 */
public class CallsParser extends DefaultHandler {
    /**
     * One fixed tag is used for every log line written by this class.
     */
    private static final String TAG = "aoz";

    // Processing state.
    private int state;
    /**
     * Live only in a text-collecting state; each field start replaces it with a fresh builder and
     * each field end drops it.
     */
    private StringBuilder textBuffer;
    /**
     * Created when the Call root opens and returned by parse; it stays null when the document has
     * no Call root.
     */
    private RecordInfo call;
    /**
     * Non-null only between the remoteParty start and end tags; on the end tag it is handed to
     * call through setAttachment.
     */
    private RemoteParty remoteParty;
    /**
     * Non-null only between the endpoint start and end tags; on the end tag it is handed to call
     * through setOwner.
     */
    private Endpoint endpoint;

    /**
     * Scans all attributes by qualified name, ignoring case. An inConference value of true in any
     * case enables the record, any other value disables it, and no such attribute leaves
     * setEnabled uncalled.
     */
    private void readCallAttributes(RecordInfo call, Attributes attributes) {
        if (call == null || attributes == null) return;

        int attributesCount = attributes.getLength();
        for (int i = 0; i < attributesCount; i++) {
            if ("inConference".equalsIgnoreCase(attributes.getQName(i))) {
                call.setEnabled("true".equalsIgnoreCase(attributes.getValue(i)));
            }
        }
    }

    /**
     * Matches the literal qualified name xsi1:type, so the same attribute under another prefix is
     * not read; the value is stored exactly as written.
     */
    private void readEndpointAttributes(Endpoint endpoint, Attributes attributes) {
        if (endpoint == null || attributes == null) return;

        int attributesCount = attributes.getLength();
        for (int i = 0; i < attributesCount; i++) {
            if ("xsi1:type".equalsIgnoreCase(attributes.getQName(i))) {
                endpoint.setType(attributes.getValue(i));
            }
        }
    }

    /**
     * Called when userDN opens, so it reads countryCode from the userDN element's own attributes,
     * not from remoteParty.
     */
    private void readRemotePartyAttributes(RemoteParty remoteParty, Attributes attributes) {
        if (remoteParty == null || attributes == null) return;

        int attributesCount = attributes.getLength();
        for (int i = 0; i < attributesCount; i++) {
            if ("countryCode".equalsIgnoreCase(attributes.getQName(i))) {
                remoteParty.setCountryCode(attributes.getValue(i));
            }
        }
    }

    /**
     * parse(InputStream is) - Accepts a InputStream that is connected to
     * a source of XML data that is to be parsed.
     */
    public RecordInfo parse(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        try {
            // Get an XMLReader to use as our parser.
            XMLReader sp = SAXParserFactory.newInstance().newSAXParser().getXMLReader();

            // Do not resolve external entities.
            sp.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sp.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Set the ContentHandler of the parser to be us.
            sp.setContentHandler(this);

            // Set up for parsing.
            state = 0;
            // Resetting all fields lets one instance parse several documents in turn, as long as
            // the parses are not concurrent.
            textBuffer = null;
            call = null;
            remoteParty = null;
            endpoint = null;

            // Read the data from the InputStream.
            InputStreamReader isr = new InputStreamReader(is);

            // Convert the InputStream to an InputSource.
            InputSource isrc = new InputSource();

            // Set the stream that is connected to the source of data
            isrc.setCharacterStream(isr);

            // Parse the XML.
            sp.parse(isrc);
        } catch (OutOfMemoryError e) {
            // All partial objects are released before the garbage-collection request so that
            // memory can be reclaimed; the error is then logged and rethrown.
            textBuffer = null;
            call = null;
            remoteParty = null;
            endpoint = null;

            System.gc();

            Log2.error(TAG, "[parse]", e);

            throw e;
        } catch (Exception e) {
            // Other failures, including SAXException for malformed input, are logged and rethrown
            // unchanged.
            Log2.error(TAG, "[parse]", e);

            throw e;
        } finally {
            try {
                // The stream is closed in every case and a close failure is only logged, so the
                // caller must not read the stream afterwards.
                is.close();
            } catch (Exception e) {
                Log2.error(TAG, "[parse]", e);
            }
        }

        // Holds whatever was attached before the end; missing child elements leave their setters
        // uncalled.
        return call;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Every collecting state appends, because one element's text may arrive in several chunks.
        // The container states 0, 1, 6 and 12 fall through the switch, so whitespace between
        // elements is ignored.
        switch (state) {
            case 2:// callId
            case 3:// extTrackingId
            case 4:// personality
            case 5:// callState
            case 7:// name
            case 8:// address
            case 9:// userId
            case 10:// userDN
            case 11: {// callType
                textBuffer.append(ch, start, length);
                break;
            }
            case 13:// addressOfRecord
            case 14:// appearance
            case 15:// startTime
            case 16:// answerTime
            case 17:// heldTime
            case 18:// detachedTime
            case 19: {// releaseTime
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
        // Each end tag changes anything only in the state its start tag set, so a misplaced or
        // unmatched end tag is ignored.
        if ("Call".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 0;
            }
        } else if ("callId".equalsIgnoreCase(qName)) {
            if (state == 2) {
                // Raw text is stored untrimmed; an empty element gives an empty string, and a
                // repeated element overwrites the earlier value.
                String title = textBuffer.toString();
                call.setTitle(title);
                textBuffer = null;
                state = 1;
            }
        } else if ("extTrackingId".equalsIgnoreCase(qName)) {
            if (state == 3) {
                String author = textBuffer.toString();
                call.setAuthor(author);
                textBuffer = null;
                state = 1;
            }
        } else if ("personality".equalsIgnoreCase(qName)) {
            if (state == 4) {
                String url = textBuffer.toString();
                call.setUrl(url);
                textBuffer = null;
                state = 1;
            }
        } else if ("state".equalsIgnoreCase(qName)) {
            if (state == 5) {
                String description = textBuffer.toString();
                call.setDescription(description);
                textBuffer = null;
                state = 1;
            }
        } else if ("remoteParty".equalsIgnoreCase(qName)) {
            // The remoteParty is attached even when it had no recognised children, and it is then
            // released so a later remoteParty starts fresh.
            if (state == 6) {
                call.setAttachment(remoteParty);
                remoteParty = null;
                state = 1;
            }
        } else if ("name".equalsIgnoreCase(qName)) {
            if (state == 7) {
                // Fields of remoteParty return to state 6 rather than 1, so further remoteParty
                // children can still be recognised.
                String name = textBuffer.toString();
                remoteParty.setName(name);
                textBuffer = null;
                state = 6;
            }
        } else if ("address".equalsIgnoreCase(qName)) {
            if (state == 8) {
                String address = textBuffer.toString();
                remoteParty.setAddress(address);
                textBuffer = null;
                state = 6;
            }
        } else if ("userId".equalsIgnoreCase(qName)) {
            if (state == 9) {
                String userId = textBuffer.toString();
                remoteParty.setUserId(userId);
                textBuffer = null;
                state = 6;
            }
        } else if ("userDN".equalsIgnoreCase(qName)) {
            if (state == 10) {
                String userDN = textBuffer.toString();
                remoteParty.setUserDn(userDN);
                textBuffer = null;
                state = 6;
            }
        } else if ("callType".equalsIgnoreCase(qName)) {
            if (state == 11) {
                String type = textBuffer.toString();
                remoteParty.setCallType(type);
                textBuffer = null;
                state = 6;
            }
        } else if ("endpoint".equalsIgnoreCase(qName)) {
            // Attaches the finished endpoint as the record's owner and returns to the Call level.
            if (state == 12) {
                call.setOwner(endpoint);
                endpoint = null;
                state = 1;
            }
        } else if ("addressOfRecord".equalsIgnoreCase(qName)) {
            if (state == 13) {
                String addressOfRecord = textBuffer.toString();
                endpoint.setAddressOfRecord(addressOfRecord);
                textBuffer = null;
                // addressOfRecord is the only text field inside endpoint, so it returns to state
                // 12.
                state = 12;
            }
        } else if ("appearance".equalsIgnoreCase(qName)) {
            if (state == 14) {
                // appearance is a direct child of Call and returns to state 1; its text is
                // converted with StringUtil.toInteger, with -1 passed as the default, and stored
                // as the priority.
                int priority = StringUtil.toInteger(textBuffer.toString(), -1);
                call.setPriority(priority);
                textBuffer = null;
                state = 1;
            }
        } else if ("startTime".equalsIgnoreCase(qName)) {
            if (state == 15) {
                // Each of the five time elements is converted with StringUtil.toLong, with -1L
                // passed as the default, and stored in its own field: startTime as createdAt,
                // answerTime as updatedAt, heldTime as expiresAt, detachedTime as size and
                // releaseTime as lastAccess.
                long createdAt = StringUtil.toLong(textBuffer.toString(), -1L);
                call.setCreatedAt(createdAt);
                textBuffer = null;
                state = 1;
            }
        } else if ("answerTime".equalsIgnoreCase(qName)) {
            if (state == 16) {
                long updatedAt = StringUtil.toLong(textBuffer.toString(), -1L);
                call.setUpdatedAt(updatedAt);
                textBuffer = null;
                state = 1;
            }
        } else if ("heldTime".equalsIgnoreCase(qName)) {
            if (state == 17) {
                long expiresAt = StringUtil.toLong(textBuffer.toString(), -1L);
                call.setExpiresAt(expiresAt);
                textBuffer = null;
                state = 1;
            }
        } else if ("detachedTime".equalsIgnoreCase(qName)) {
            if (state == 18) {
                long size = StringUtil.toLong(textBuffer.toString(), -1L);
                call.setSize(size);
                textBuffer = null;
                state = 1;
            }
        } else if ("releaseTime".equalsIgnoreCase(qName)) {
            if (state == 19) {
                long lastAccess = StringUtil.toLong(textBuffer.toString(), -1L);
                call.setLastAccess(lastAccess);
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
        // The root is accepted only from state 0. Its attributes are read at once because SAX
        // delivers them only with the start event.
        if ("Call".equalsIgnoreCase(qName)) {
            if (state == 0) {
                state = 1;
                call = new RecordInfo();

                readCallAttributes(call, atts);
            }
        } else if ("callId".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 2;
                textBuffer = new StringBuilder();
            }
        } else if ("extTrackingId".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 3;
                textBuffer = new StringBuilder();
            }
        } else if ("personality".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 4;
                textBuffer = new StringBuilder();
            }
        } else if ("state".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 5;
                textBuffer = new StringBuilder();
            }
        } else if ("remoteParty".equalsIgnoreCase(qName)) {
            // remoteParty opens only directly inside Call; its five children are recognised only
            // in state 6.
            if (state == 1) {
                state = 6;
                remoteParty = new RemoteParty();
            }
        } else if ("name".equalsIgnoreCase(qName)) {
            if (state == 6) {
                state = 7;
                textBuffer = new StringBuilder();
            }
        } else if ("address".equalsIgnoreCase(qName)) {
            if (state == 6) {
                state = 8;
                textBuffer = new StringBuilder();
            }
        } else if ("userId".equalsIgnoreCase(qName)) {
            if (state == 6) {
                state = 9;
                textBuffer = new StringBuilder();
            }
        } else if ("userDN".equalsIgnoreCase(qName)) {
            // Besides opening the userDN buffer, this reads the countryCode attribute carried on
            // userDN into the remoteParty.
            if (state == 6) {
                state = 10;
                textBuffer = new StringBuilder();

                readRemotePartyAttributes(remoteParty, atts);
            }
        } else if ("callType".equalsIgnoreCase(qName)) {
            if (state == 6) {
                state = 11;
                textBuffer = new StringBuilder();
            }
        } else if ("endpoint".equalsIgnoreCase(qName)) {
            // endpoint opens only directly inside Call, and its xsi1:type attribute is read at
            // this point.
            if (state == 1) {
                state = 12;
                endpoint = new Endpoint();

                readEndpointAttributes(endpoint, atts);
            }
        } else if ("addressOfRecord".equalsIgnoreCase(qName)) {
            // Recognised only inside endpoint (state 12); the same tag elsewhere is ignored.
            if (state == 12) {
                state = 13;
                textBuffer = new StringBuilder();
            }
        } else if ("appearance".equalsIgnoreCase(qName)) {
            // appearance and the time elements are taken only as direct children of Call; the same
            // tags inside endpoint or remoteParty are ignored.
            if (state == 1) {
                state = 14;
                textBuffer = new StringBuilder();
            }
        } else if ("startTime".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 15;
                textBuffer = new StringBuilder();
            }
        } else if ("answerTime".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 16;
                textBuffer = new StringBuilder();
            }
        } else if ("heldTime".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 17;
                textBuffer = new StringBuilder();
            }
        } else if ("detachedTime".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 18;
                textBuffer = new StringBuilder();
            }
        } else if ("releaseTime".equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 19;
                textBuffer = new StringBuilder();
            }
        }
    }
}
