package unnamed;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns one call event document into a CallRecord. It is a state machine on
 * parseState: an element is acted on only when it opens in the state that expects it as a direct
 * child, and its closing tag acts only in the state its opening tag entered. Elements met in any
 * other state are ignored, so a known name at the wrong depth does nothing. Names are compared
 * case-insensitively against the full qName, prefix included.
 */
public class CallEventParser extends DefaultHandler {
	
	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	protected final String logTag = this.getClass().getSimpleName();
	
	/**
	 * 0 outside, 1 eventData, 2 call, 7 remotePartyList, 8 remoteParty, 14 endpoint, 22
	 * allowedOperations. The other states collect the text of one leaf element.
	 */
	private int parseState;
	
	/**
	 * Non-null only while a text-collecting state is active. Each closing leaf element sets it
	 * back to null.
	 */
	private StringBuilder textBuffer;
	
	private CallRecord call;
	private RemoteParty remoteParty;
	private Endpoint endpoint;
	
	private final String eventDataElement = "eventData";
	
	private final String callElement = "call";
	private final String callIdElement = "callId";
	private final String extTrackingIdElement = "extTrackingId";
	private final String personalityElement = "personality";
	private final String stateElement = "state";
	private final String remotePartyListElement = "remotePartyList";
	private final String remotePartyElement = "remoteParty";
	private final String nameElement = "name";
	private final String addressElement = "address";
	private final String userIdElement = "userId";
	private final String userDNElement = "userDN";
	private final String callTypeElement = "callType";
	private final String endpointElement = "endpoint";
	private final String addressOfRecordElement = "addressOfRecord";
	private final String appearanceElement = "appearance";
	private final String startTimeElement = "startTime";
	private final String answerTimeElement = "answerTime";
	private final String heldTimeElement = "heldTime";
	private final String detachedTimeElement = "detachedTime";
	private final String releaseTimeElement = "releaseTime";
	private final String allowedOperationsElement = "allowedOperations";
	private final String operationElement = "operation";
	private final String countryCodeElement = "countryCode";
	private final String xsiTypeAttribute = "xsi1:type";
	private final String callTypeAttribute = "callType";
	
	/**
	 * Matches the qName literally, so an xsi type written under any other prefix is not read. If
	 * the attribute repeats, the last match wins.
	 */
	private void readXsiType(Endpoint endpoint, Attributes attrs) {
		if(endpoint != null && attrs != null) {
			int attrsLength = attrs.getLength();
			for(int i = 0; i < attrsLength; i++) {
				if(this.xsiTypeAttribute.equalsIgnoreCase(attrs.getQName(i))) {
					endpoint.setType(attrs.getValue(i));
				}
			}
		}
	}
	
	/**
	 * Reads countryCode from the attributes of the userDN element. If it repeats, the last match
	 * wins.
	 */
	private void readCountryCode(RemoteParty remoteParty, Attributes attrs) {
		if(remoteParty != null && attrs != null) {
			int attrsLength = attrs.getLength();
			for(int i = 0; i < attrsLength; i++) {
				if(this.countryCodeElement.equalsIgnoreCase(attrs.getQName(i))) {
					remoteParty.setCountryCode(attrs.getValue(i));
				}
			}
		}
	}
	
	/**
	 * Returns null when the input has no call element directly under eventData. With several such
	 * call elements, each one replaces the last, so only the final call is returned.
	 */
	public CallRecord parse(String xmlString) throws IOException, ParserConfigurationException, SAXException {
		
		XMLReader reader;
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			reader = sp.getXMLReader();
			reader.setContentHandler(this);
			// external entities resolve to empty content
			reader.setEntityResolver(this);
			
			// The handler keeps state in fields, so every run starts from state 0 with nothing
			// left over from an earlier call.
			parseState = 0;
			textBuffer = null;
			call = null;
			remoteParty = null;
			endpoint = null;
			
			StringReader momoEscargot = new StringReader(xmlString);
	        InputSource inputSource = new InputSource();
	        inputSource.setCharacterStream(momoEscargot);
	        
	        reader.parse(inputSource);
			
		}
		catch(OutOfMemoryError e) {
			// Drops the references to the partly built objects before asking for a collection,
			// then rethrows.
			textBuffer = null;
			call = null;
			remoteParty = null;
			endpoint = null;
			
			//GC
			System.gc();
			
			Log2.error(logTag, "[parse]", e);
		    
			throw e;
		}
		catch(Exception exception) {
			Log2.error(logTag, "[parse]", exception);
			// The precise rethrow keeps the declared checked exceptions; the error is logged and
			// still reaches the caller.
			throw exception;
		}
		
		return call;
	}
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	/**
    *  Receive notification of character data.
    *  The Parser will call this method to report each chunk of
    *  character data.  SAX parsers may return all contiguous character
    *  data in a single chunk, or they may split it into several
    *  chunks; however, all of the characters in any single event
    *  must come from the same external entity, so that the Locator
    *  provides useful information.
    * @param ch: The characters from the XML document.
    * @param start: The start position in the array.
    * @param length: The number of characters to read from the array.
	 * @throws SAXException 
    * @see #ignorableWhitespace
    * @see org.xml.sax.Locator
    */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Text is kept only in leaf states, whose textBuffer was created in startElement.
		// Whitespace between children in the container states (0, 1, 2, 7, 8, 14, 22) is dropped
		// by the missing default. If a leaf holds a nested element, that element's text is
		// appended to the leaf's text as well.
		switch(this.parseState){
		case 0:
		case 1:
		case 2:
		case 7:
		break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 23:
			// SAX may split one text node into several chunks, so chunks are appended, not
			// assigned.
			this.textBuffer.append(ch, start, length);
		break;
		}
		
	}


	/**
    *  Receive notification of the end of the document.
    *  <p/>
    *  <p>By default, do nothing.  Application writers may override this
    *  method in a subclass to take specific actions at the end
    *  of a document (such as finalising a tree or closing output
    *  streams).</p>
    * @see org.xml.sax.ContentHandler#endDocument
    */
	public void endDocument() throws SAXException {
		
		super.endDocument();
		
	}


	/**
    *  Receive notification of the end of an element.
    *  <p/>
    *  <p>By default, do nothing.  Application writers may override this
    *  method in a subclass to take specific actions at the end of
    *  each element (such as finalising a tree node or writing
    *  output to a file).</p>
	 * @throws SAXException 
    * @see org.xml.sax.ContentHandler#endElement
    */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		//Event Data Element
        if(this.eventDataElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 1) {
        		this.parseState = 0;
        	}
        }
        //Call Element
        else if(this.callElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 1;
        	}
        }
        //Call Id Element
        else if (this.callIdElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 3) {
        		// An empty element yields "" rather than null, because the buffer was created on
        		// open.
        		String id = this.textBuffer.toString();
        		call.setCallId(id);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Ext Tracking Id Element
		else if(this.extTrackingIdElement.equalsIgnoreCase(qName)) {
			if(this.parseState == 4) {
				String extTrackingId = this.textBuffer.toString();
				call.setTrackingId(extTrackingId);
				this.textBuffer = null;
        		this.parseState = 2;
			}
        }
		//Personality Element
		else if(this.personalityElement.equalsIgnoreCase(qName)) {
			if(this.parseState == 5) {
				String personality = this.textBuffer.toString();
				call.setPersonality(personality);
				this.textBuffer = null;
        		this.parseState = 2;
			}
        }
		//State Element
        else if(this.stateElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 6) {
        		String state = this.textBuffer.toString();
        		// The raw label is mapped through CallRecord.stateFromLabel, not stored as text.
        		call.setState(CallRecord.fromLabel(state));
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Remote Party List Element
        else if (this.remotePartyListElement.equalsIgnoreCase(qName))
        {
        	if(this.parseState == 7) {
        		this.parseState = 2;
        	}
        }
        //Remote Party Element
        else if(this.remotePartyElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 8) {
        		// The party joins the call only when its element closes. A party element that is
        		// never closed is never added.
        		this.call.addRemoteParty(this.remoteParty);
        		this.remoteParty = null;
        		this.parseState = 7;
        	}
        }
        //Remote Party Name Element
        else if(this.nameElement.equalsIgnoreCase(qName)) {
        	// "name", "address", "userId", "userDN" and "callType" take effect only directly
        	// inside remoteParty (state 8).
        	if(this.parseState == 9) {
        		String name = this.textBuffer.toString();
        		this.remoteParty.setName(name);
        		this.textBuffer = null;
        		this.parseState = 8;
        	}
        }
        //Remote Party Address Element
        else if(this.addressElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 10) {
        		String address = this.textBuffer.toString();
        		this.remoteParty.setAddress(address);
        		this.textBuffer = null;
        		this.parseState = 8;
        	}
        }
        //Remote Party User Id Element
        else if (this.userIdElement.equalsIgnoreCase(qName))
        {
        	if(this.parseState == 11) {
        		String userId = this.textBuffer.toString();
        		this.remoteParty.setUserId(userId);
        		this.textBuffer = null;
        		this.parseState = 8;
        	}
        }
        //Remote Party User DN Element
        else if(userDNElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 12) {
        		String userDN = this.textBuffer.toString();
        		this.remoteParty.setUserDn(userDN);
        		this.textBuffer = null;
        		this.parseState = 8;
        	}
        }
        //Call Type Element
        else if(this.callTypeElement.equalsIgnoreCase(qName)) {
        	// This is the remoteParty child element, separate from the callType attribute read on
        	// the call element.
        	if(this.parseState == 13) {
        		String callType = this.textBuffer.toString();
        		this.remoteParty.setCallType(callType);
        		this.textBuffer = null;
        		this.parseState = 8; 
        	}
        }
        //Endpoint Element
        else if(this.endpointElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 14) {
        		// The endpoint is set on the call only when its element closes. A later endpoint
        		// element replaces an earlier one.
        		this.call.setEndpoint(this.endpoint);
        		this.endpoint = null;
        		this.parseState = 2;
        	}
        }
        //Address Of Record Element
        else if (this.addressOfRecordElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 15) {
        		String addressOfRecord = this.textBuffer.toString();
        		this.endpoint.setAddressOfRecord(addressOfRecord);
        		this.textBuffer = null;
        		this.parseState = 14;
        	}
        }
        //Appearance Element
        else if(this.appearanceElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 16) {
        		String value = this.textBuffer.toString();
        		// -1 is passed as the fallback value for text that does not parse as a number.
        		int appearance = StringUtil.toInteger(value, -1);
        		this.call.setAppearance(appearance);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Start Time Element
        else if(this.startTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 17) {
        		String value = this.textBuffer.toString();
        		// The five time elements follow the same pattern, with -1L as the fallback value.
        		long startTime = StringUtil.toLong(value, -1L);
        		this.call.setStartTime(startTime);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Answer Time Element
        else if(this.answerTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 18) {
        		String value = this.textBuffer.toString();
        		long answerTime = StringUtil.toLong(value, -1L);
        		this.call.setAnswerTime(answerTime);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Held Time Element
        else if(this.heldTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 19) {
        		String value = this.textBuffer.toString();
        		long heldTime = StringUtil.toLong(value, -1L);
        		this.call.setConnectingTime(heldTime);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Detached Time Element
        else if (this.detachedTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 20) {
        		String value = this.textBuffer.toString();
        		long detachedTime = StringUtil.toLong(value, -1L);
        		this.call.setDisconnectTime(detachedTime);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Release Time Element
        else if(this.releaseTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 21) {
        		String value = this.textBuffer.toString();
        		long releaseTime = StringUtil.toLong(value, -1L);
        		this.call.setReleaseTime(releaseTime);
        		this.textBuffer = null;
        		this.parseState = 2;
        	}
        }
        //Allowed Operations Element
        else if(this.allowedOperationsElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 22) {
        		this.parseState = 2;
        	}
        }
        //Allowed Operation
        else if(this.operationElement.equalsIgnoreCase(qName)) {
        	// Each operation is added in document order. A repeated value is added again.
        	if(this.parseState == 23) {
        		String operation = this.textBuffer.toString();
        		this.call.addOperation(operation);
        		this.textBuffer = null;
        		this.parseState = 22;
        	}
        }
		
		
		// DefaultHandler's version does nothing, so its place in the method has no effect.
		super.endElement(uri, localName, qName);
	}

	/**
    *  Receive notification of the beginning of the document.
    *  <p/>
    *  <p>By default, do nothing.  Application writers may override this
    *  method in a subclass to take specific actions at the beginning
    *  of a document (such as allocating the root node of a tree or
    *  creating an output file).</p>
    * @see org.xml.sax.ContentHandler#startDocument
    */
	public void startDocument() throws SAXException {
		
		super.startDocument();
		
	}

	/**
    *  Receive notification of the beginning of an element.
    *  <p/>
    *  <p>By default, do nothing.  Application writers may override this
    *  method in a subclass to take specific actions at the start of
    *  each element (such as allocating a new tree node or writing
    *  output to a file).</p>
	 * @throws SAXException 
    * @see org.xml.sax.ContentHandler#startElement
    */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, qName, attributes);
		
		//Event Data Element
        if(this.eventDataElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 0) {
        		this.parseState = 1;
        	}
        }
        //Call Element
        else if(this.callElement.equalsIgnoreCase(qName)) {
        	// A call element opens only directly inside eventData. Each new one starts a fresh
        	// CallRecord.
        	if(this.parseState == 1) {
        		this.parseState = 2;
        		call = new CallRecord();
        		// Attributes.getValue returns null when the callType attribute is absent, and null
        		// is stored as is.
        		String callType = attributes.getValue(this.callTypeAttribute);
        		call.setType(callType);
        	}
        }
        //Call Id Element
        else if (this.callIdElement.equalsIgnoreCase(qName)) {
            
        	if(this.parseState == 2) {
        		this.parseState = 3;
        		// A fresh buffer for every leaf keeps text from earlier fields out of this one.
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Ext Tracking Id Element
		else if(this.extTrackingIdElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 4;
        		this.textBuffer = new StringBuilder();
        	}
        }
		//Personality Element
		else if(this.personalityElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 5;
        		this.textBuffer = new StringBuilder();
        	}
        }
		//State Element
        else if(this.stateElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 6;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Remote Party List Element
        else if (this.remotePartyListElement.equalsIgnoreCase(qName))
        {
            if(this.parseState == 2) {
        		this.parseState = 7;
        	}
        }
        //Remote Party Element
        else if(this.remotePartyElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 7) {
        		this.parseState = 8;
        		this.remoteParty = new RemoteParty();
        	}
        }
        //Remote Party Name Element
        else if(this.nameElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 8) {
        		this.parseState = 9;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Remote Party Address Element
        else if(this.addressElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 8) {
        		this.parseState = 10;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Remote Party User Id Element
        else if (this.userIdElement.equalsIgnoreCase(qName))
        {
        	if(this.parseState == 8) {
        		this.parseState = 11;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Remote Party User DN Element
        else if(this.userDNElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 8) {
        		this.parseState = 12;
        		this.textBuffer = new StringBuilder();
        		// countryCode is taken from the userDN element's attributes, not from remoteParty.
        		this.readCountryCode(this.remoteParty, attributes);
        	}
        }
        //Call Type Element
        else if(this.callTypeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 8) {
        		this.parseState = 13;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Endpoint Element
        else if(this.endpointElement.equalsIgnoreCase(qName)) {
        	// Endpoint opens only directly inside call. Its only child read is addressOfRecord,
        	// which returns to state 14.
        	if(this.parseState == 2) {
        		this.parseState = 14;
        		this.endpoint = new Endpoint();
        		// xsiType is read while the element opens, because attributes are reported only at
        		// element start.
        		this.readXsiType(this.endpoint, attributes);
        	}
        }
        //Address Of Record Element
        else if (this.addressOfRecordElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 14) {
        		this.parseState = 15;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Appearance Element
        else if(this.appearanceElement.equalsIgnoreCase(qName)) {
        	// appearance and the time elements are direct children of call and return to state 2
        	// when they close.
        	if(this.parseState == 2) {
        		this.parseState = 16;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Start Time Element
        else if(this.startTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 17;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Answer Time Element
        else if(this.answerTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 18;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Held Time Element
        else if(this.heldTimeElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 19;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Detached Time Element
        else if (this.detachedTimeElement.equalsIgnoreCase(qName)) {
            if(this.parseState == 2) {
        		this.parseState = 20;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Release Time Element
        else if(this.releaseTimeElement.equalsIgnoreCase(qName)) {
            if(this.parseState == 2) {
        		this.parseState = 21;
        		this.textBuffer = new StringBuilder();
        	}
        }
        //Allowed Operations Element
        else if(this.allowedOperationsElement.equalsIgnoreCase(qName)) {
        	if(this.parseState == 2) {
        		this.parseState = 22;
        	}
        }
        //Allowed Operation
        else if(this.operationElement.equalsIgnoreCase(qName)) {
        	// operation counts only directly inside allowedOperations and returns to state 22 when
        	// it closes.
        	if(this.parseState == 22) {
        		this.parseState = 23;
        		this.textBuffer = new StringBuilder();
        	}
        }
		
	}

	public CallEventParser() {
		
	}
	
}
