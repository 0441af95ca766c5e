/*
 * Turns an XML call-log document into a flat list of CallLog objects through a SAX handler that
 * runs a numbered state machine. parse resets the shared fields, registers this object as content
 * handler and runs the reader. startElement and endElement then move state between the root (1),
 * the placed, received and missed lists (2, 3, 4), an entry (5) and its five text fields (6 to
 * 10), while characters fills textBuffer only in field states. Each finished entry is tagged with
 * its list and appended to callLogs, which parse returns; because that state lives in fields, one
 * instance can run only one parse at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CallLogsParser extends DefaultHandler {
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Tag names are compared with equalsIgnoreCase against the qualified name, so case differences
     * match but a prefixed name such as ns:CallLogs does not.
     */
    protected final String callLogsTag = "CallLogs";
    protected final String placedTag = "placed";
    protected final String receivedTag = "received";
    protected final String missedTag = "missed";
    protected final String callLogsEntryTag = "callLogsEntry";
    protected final String callLogIdTag = "callLogId";
    protected final String nameTag = "name";
    protected final String timeTag = "time";
    protected final String phoneNumberTag = "phoneNumber";
    protected final String countryCodeTag = "countryCode";
    // Processing state.
    private int state;
    /**
     * Non-null only while inside a field element: created when the field opens, read and dropped
     * when it closes.
     */
    private StringBuilder textBuffer;
    /**
     * Stays null until the CallLogs root opens, so a document without that root makes parse return
     * null, while an empty root gives an empty list.
     */
    private List<CallLog> callLogs;
    /**
     * The entry being built between a callLogsEntry start and end tag; it is added to callLogs
     * only when that end tag arrives.
     */
    private CallLog currentEntry;
    /**
     * 0 outside any list, 1 inside placed, 2 inside missed, 3 inside received; it is copied onto
     * each new entry and also picks the state to return to when the entry closes.
     */
    private int callType;

    public CallLogsParser() {
    }

    /**
     * parse(InputStream is) - Accepts a InputStream that is connected to
     * a source of XML data that is to be parsed.
     */
    public List<CallLog> parse(InputStream is) throws IOException,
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
            // Resetting every field lets the same instance be reused; without it a list from an
            // earlier run could be returned for a document that has no CallLogs root.
            textBuffer = null;
            callLogs = null;
            currentEntry = null;
            callType = 0;

            // Read the data from the InputStream.
            InputStreamReader isr = new InputStreamReader(is);

            // Convert the InputStream to an InputSource.
            InputSource isrc = new InputSource();

            // Set the stream that is connected to the source of data
            isrc.setCharacterStream(isr);

            // Parse the XML.
            sp.parse(isrc);
        } catch (OutOfMemoryError e) {
            // Dropping the partial list and buffers before asking for garbage collection lets that
            // memory be reclaimed; the original error is then logged and rethrown to the caller.
            textBuffer = null;
            callLogs = null;
            currentEntry = null;

            System.gc();

            Log2.error(tag, "[parse]", e);

            throw e;
        } catch (Exception e) {
            // Any other failure, such as a SAXException for malformed XML or an unsupported reader
            // feature, is logged and rethrown unchanged; precise rethrow keeps it within the
            // declared checked types.
            Log2.error(tag, "[parse]", e);

            throw e;
        } finally {
            try {
                // The stream is closed in every outcome, so the caller must not use it afterwards;
                // a close failure is only logged and never replaces the result or the original
                // exception.
                is.close();
            } catch (Exception e) {
                Log2.error(tag, "[parse]", e);
            }
        }

        return callLogs;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A parser may split one element's text over several calls, so field text is appended
        // rather than assigned; text in any other state, such as whitespace between elements, is
        // dropped.
        super.characters(ch, start, length);

        switch (state) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 6: {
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
        // Every end tag acts only when state matches its own start state, so a stray or misplaced
        // end tag leaves state unchanged.
        if (callLogsTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 0;
            }
        } else if (placedTag.equalsIgnoreCase(qName)) {
            if (state == 2) {
                state = 1;
                // Clearing callType on leaving a list marks that no entry can open until another
                // list starts.
                callType = 0;
            }
        } else if (receivedTag.equalsIgnoreCase(qName)) {
            if (state == 3) {
                state = 1;
                callType = 0;
            }
        } else if (missedTag.equalsIgnoreCase(qName)) {
            if (state == 4) {
                state = 1;
                callType = 0;
            }
        } else if (callLogsEntryTag.equalsIgnoreCase(qName)) {
            // callType chooses the list state to return to: 1 goes back to 2, 2 to 4 and 3 to 3.
            // For example, a callLogsEntry inside missed opens with callType 2 and state 5; its
            // end tag restores state 4 and appends the entry, so entries keep document order
            // whatever their type.
            if (state == 5) {
                // Return to the enclosing placed, missed or received list.
                switch (callType) {
                    case 1:
                        state = 2;
                        callLogs.add(currentEntry);
                        currentEntry = null;
                        break;
                    case 2:
                        state = 4;
                        callLogs.add(currentEntry);
                        currentEntry = null;
                        break;
                    case 3:
                        state = 3;
                        callLogs.add(currentEntry);
                        currentEntry = null;
                        break;
                }
            }
        } else if (callLogIdTag.equalsIgnoreCase(qName)) {
            if (state == 6) {
                // The buffered text is stored untrimmed; an empty element stores an empty string,
                // and a repeated field overwrites the earlier value.
                String callLogId = textBuffer.toString();
                currentEntry.setCallLogId(callLogId);
                textBuffer = null;
                state = 5;
            }
        } else if (nameTag.equalsIgnoreCase(qName)) {
            if (state == 7) {
                String name = textBuffer.toString();
                currentEntry.setName(name);
                textBuffer = null;
                state = 5;
            }
        } else if (timeTag.equalsIgnoreCase(qName)) {
            if (state == 8) {
                String time = textBuffer.toString();
                currentEntry.setTime(time);
                textBuffer = null;
                state = 5;
            }
        } else if (phoneNumberTag.equalsIgnoreCase(qName)) {
            if (state == 9) {
                String phoneNumber = textBuffer.toString();
                currentEntry.setPhoneNumber(phoneNumber);
                textBuffer = null;
                state = 5;
            }
        } else if (countryCodeTag.equalsIgnoreCase(qName)) {
            if (state == 10) {
                String countryCode = textBuffer.toString();
                currentEntry.setCountryCode(countryCode);
                textBuffer = null;
                state = 5;
                textBuffer = new StringBuilder();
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
        // The root is accepted only from state 0 and the three lists only from state 1, so a
        // nested second CallLogs or a list outside the root is ignored.
        if (callLogsTag.equalsIgnoreCase(qName)) {
            if (state == 0) {
                state = 1;
                callLogs = new ArrayList<CallLog>();
            }
        } else if (placedTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 2;
                callType = 1;
            }
        } else if (receivedTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 3;
                callType = 3;
            }
        } else if (missedTag.equalsIgnoreCase(qName)) {
            if (state == 1) {
                state = 4;
                callType = 2;
            }
        } else if (callLogsEntryTag.equalsIgnoreCase(qName)) {
            // An entry opens only directly inside one of the three lists; elsewhere it is ignored,
            // and its children are ignored as well because state never reaches 5.
            switch (state) {
                case 2:
                case 3:
                case 4:
                    state = 5;
                    currentEntry = new CallLog();
                    currentEntry.setCallType(callType);
                    break;
            }
        } else if (callLogIdTag.equalsIgnoreCase(qName)) {
            // Fields open only from state 5, so a field tag outside an entry, or nested inside
            // another field, is ignored and its text goes to whichever buffer is already open.
            if (state == 5) {
                state = 6;
                textBuffer = new StringBuilder();
            }
        } else if (nameTag.equalsIgnoreCase(qName)) {
            if (state == 5) {
                state = 7;
                textBuffer = new StringBuilder();
            }
        } else if (timeTag.equalsIgnoreCase(qName)) {
            if (state == 5) {
                state = 8;
                textBuffer = new StringBuilder();
            }
        } else if (phoneNumberTag.equalsIgnoreCase(qName)) {
            if (state == 5) {
                state = 9;
                textBuffer = new StringBuilder();
            }
        } else if (countryCodeTag.equalsIgnoreCase(qName)) {
            if (state == 5) {
                state = 10;
                textBuffer = new StringBuilder();
            }
        }
    }
}
