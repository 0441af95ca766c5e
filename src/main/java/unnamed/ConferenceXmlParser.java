package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * SAX handler that builds one GroupParcel from a conference document. Progress is tracked in
 * parseState, and element names are matched on the qualified name, ignoring case.
 */
public class ConferenceXmlParser extends DefaultHandler {

	protected final String logTag = getClass().getSimpleName();
	
	protected final String conferenceElement = "Conference";
	
	protected final String stateElement = "state";
	protected final String appearanceElement = "appearance";
	protected final String conferenceTypeElement = "conferenceType";
	
	protected final String endpointElement = "endpoint";
	protected final String addressElement = "addressOfRecord";
	
	protected final String participantListElement = "conferenceParticipantList";
	protected final String participantElement = "conferenceParticipant";
	
	protected final String callIdElement = "callId";
	protected final String muteElement = "mute";
	protected final String deafElement = "deaf";
	
	protected final String typeAttribute = "xsi1:type";
	
	// current position in the document, see startElement for the transitions
	private int parseState;
	
	/**
	 * Non-null only while inside a text element (states 2, 3, 4, 6, 9). characters() appends to it
	 * only in those states.
	 */
	private StringBuilder textBuffer;
	
	private GroupParcel conference;
	
	private Endpoint currentEndpoint;
	private FlagItemParcel currentParticipant;
	
	/**
	 * Returns null if no Conference element was seen. The stream is closed in every case,
	 * including failure. Fields are reset before each parse, so an instance can be reused, but not
	 * by two threads at once.
	 */
	public GroupParcel parse (InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {

		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = parserFactory.newSAXParser();			
			XMLReader reader = saxParser.getXMLReader();
			reader.setContentHandler(this);
			// Set before parse() so that no external entity is ever fetched.
			disableExternalEntities(reader);
			
			parseState = 0;
			textBuffer = null;
			conference = null;
			currentEndpoint = null;
			currentParticipant = null;
			
			// No charset is given, so the platform default is used. Because the parser receives
			// characters, not bytes, it does not apply the encoding from the XML declaration.
			InputStreamReader streamReader = new InputStreamReader(inputStream);
			InputSource source = new InputSource( );
			source.setCharacterStream( streamReader );
			
			reader.parse(source);
		
		}
		catch (OutOfMemoryError error) {
			// Partial results are dropped before rethrowing, so they can be collected.
			textBuffer = null;
			conference = null;
			currentEndpoint = null;
			currentParticipant = null;
			
			System.gc();
			Log2.log(logTag, "[parse]", error);
			
			throw error;
		}
		catch (Exception error) {
			Log2.log(logTag, "[parse]", error);
			throw error;
		}
		finally {
			try {
				inputStream.close();
			}
			catch (Exception error) {
				Log2.log(logTag, "[parse]", error);
			}
		}
		
		return conference;
	}
	
	// external entities are never loaded, they resolve to an empty document
	private void disableExternalEntities(XMLReader reader) {
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		// SAX may deliver one element's text in several chunks, so the text is appended, not
		// assigned.
		switch (parseState) {
		case 2: // state
		case 3: // appearance
		case 4: // conferenceType
		case 6: // addressOfRecord
		case 9: // callId
			textBuffer.append(ch, start, length);
			break;
					
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Each end tag acts only in its matching state. Stray or misplaced tags leave the state
		// unchanged.
		if (conferenceElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				parseState = 0;
			}
		}
		
		else if (stateElement.equalsIgnoreCase(qName)) {
			if (parseState == 2) {
				String state = textBuffer.toString();
				conference.setDescription(state);

				textBuffer = null;
				parseState = 1;
			}
		}
		else if (appearanceElement.equalsIgnoreCase(qName)) {
			if (parseState == 3) {
				String appearance = textBuffer.toString();
				// -1 is passed as the fallback for text that is not a number.
				int position = StringUtil.toInteger(appearance, -1);
				conference.setRank(position);
				
				textBuffer = null;
				parseState = 1;
			}
		}
		else if (conferenceTypeElement.equalsIgnoreCase(qName)) {
			if (parseState == 4) {
				String conferenceType = textBuffer.toString();
				conference.setName(conferenceType);
				
				textBuffer = null;
				parseState = 1;
			}
		}
		
		else if (endpointElement.equalsIgnoreCase(qName)) {
			if (parseState == 5) {
				// The owner is attached only when endpoint closes, after addressOfRecord has
				// filled it.
				conference.setOwner(currentEndpoint);
				currentEndpoint = null;
				
				parseState = 1;
			}
		}
		else if (addressElement.equalsIgnoreCase(qName)) {
			if (parseState == 6) {
				String address = textBuffer.toString();
				currentEndpoint.setAddressOfRecord(address);
				
				textBuffer = null;
				parseState = 5;
			}
		}
		
		else if (participantListElement.equalsIgnoreCase(qName)) {
			if (parseState == 7) {
				parseState = 1;
			}
		}
		else if (participantElement.equalsIgnoreCase(qName)) {
			if (parseState == 8) {
				// A participant is added only when its element closes, so an unclosed participant
				// is never added.
				conference.addItem(currentParticipant);
				currentParticipant = null;
				
				parseState = 7;
			}
		}
		
		else if (callIdElement.equalsIgnoreCase(qName)) {
			if (parseState == 9) {
				String label = textBuffer.toString();
				currentParticipant.setLabel(label);
				
				textBuffer = null;
				parseState = 8;
			}
		}
		else if (muteElement.equalsIgnoreCase(qName)) {
			if (parseState == 10) {
				parseState = 8;
			}
		}
		else if (deafElement.equalsIgnoreCase(qName)) {
			if (parseState == 11) {
				parseState = 8;
			}
		}
		
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Transitions: 0→1 on Conference. From 1: 2 state, 3 appearance, 4 conferenceType, 5
		// endpoint, 7 participant list. 5→6 address. 7→8 participant. From 8: 9 callId, 10 mute,
		// 11 deaf. End tags return to the parent state.
		if (conferenceElement.equalsIgnoreCase(qName)) {
			if (parseState == 0) {
				// A second Conference element after the first has closed starts over, and its
				// parcel replaces the earlier one.
				conference = new GroupParcel();
				parseState = 1;
			}
		}
		
		else if (stateElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				textBuffer = new StringBuilder();
				parseState = 2;
			}
		}
		else if (appearanceElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				textBuffer = new StringBuilder();
				parseState = 3;
			}
		}
		else if (conferenceTypeElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				textBuffer = new StringBuilder();
				parseState = 4;
			}
		}
		
		else if (endpointElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				currentEndpoint = new Endpoint();
				parseState = 5;
				applyTypeAttribute(currentEndpoint, attributes);
			}
		}
		else if (addressElement.equalsIgnoreCase(qName)) {
			if (parseState == 5) {
				textBuffer = new StringBuilder();
				parseState = 6;
			}
		}
		
		else if (participantListElement.equalsIgnoreCase(qName)) {
			if (parseState == 1) {
				parseState = 7;
			}
		}
		else if (participantElement.equalsIgnoreCase(qName)) {
			if (parseState == 7) {
				currentParticipant = new FlagItemParcel();
				parseState = 8;
			}
		}
		
		else if (callIdElement.equalsIgnoreCase(qName)) {
			if (parseState == 8) {
				textBuffer = new StringBuilder();
				parseState = 9;
			}
		}
		else if (muteElement.equalsIgnoreCase(qName)) {
			if (parseState == 8) {
				// The flag is set by the presence of the element. Its text content is never read.
				currentParticipant.setVisible(true);
				parseState = 10;
			}
		}
		else if (deafElement.equalsIgnoreCase(qName)) {
			if (parseState == 8) {
				currentParticipant.setActive(true);
				parseState = 11;
			}
		}
	}
	
	/**
	 * Matched by qualified name including the "xsi1" prefix, so another prefix for the same
	 * attribute does not match. If the attribute is repeated, the last one wins.
	 */
	private void applyTypeAttribute(Endpoint endpoint, Attributes attributes) {
		
		if (endpoint == null || attributes == null) return;
		
		int attributeCount = attributes.getLength();
        for (int i = 0 ; i < attributeCount ; i++) {
			String name = attributes.getQName(i);
			if (typeAttribute.equalsIgnoreCase(name)) {
        		endpoint.setType(attributes.getValue(i));
        	}
        }
	}
}
