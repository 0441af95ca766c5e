/*
 * Turns an XML event document into a CallSnapshot by running a SAX parse with this object as the
 * content handler. parse builds a reader with external entity loading turned off, resets the
 * shared fields and feeds in the string; startElement, characters and endElement then drive a
 * single int state machine. A start tag moves the state only when it arrives under its expected
 * parent, opening a fresh object or text buffer. characters collects text only in leaf states, and
 * the matching end tag stores that text or attaches the finished object to its parent, then steps
 * the state back up one level.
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

/**
 * All parse progress lives in instance fields, so one instance runs one parse at a time; parse
 * resets those fields before each run.
 */
public class EventDataParser extends DefaultHandler
{
	/**
	 * Log tag passed to Log2.error when parse fails.
	 */
	private static final String TAG = "aqi";

	/* constants */
	private static final int STATE_NONE = 0x00;
	/**
	 * STATE_NONE and the values below each stand for one position in the expected element tree.
	 * They are only compared for equality, so their numeric order carries no meaning; the leaf
	 * states, whose text is collected, are exactly those listed in characters.
	 */
	private static final int STATE_EVENT_DATA = 0x01;
	private static final int STATE_CALLS = 0x02;
	private static final int STATE_CALL = 0x03;
	private static final int STATE_CALL_ID = 0x04;
	private static final int STATE_EXT_TRACKING_ID = 0x05;
	private static final int STATE_PERSONALITY = 0x06;
	private static final int STATE_STATE = 0x07;
	private static final int STATE_REMOTE_PARTY_LIST = 0x08;
	private static final int STATE_REMOTE_PARTY = 0x09;
	private static final int STATE_NAME = 0x0a;
	private static final int STATE_ADDRESS = 0x0b;
	private static final int STATE_USER_ID = 0x0c;
	private static final int STATE_USER_DN = 0x0d;
	private static final int STATE_CALL_TYPE = 0x0e;
	private static final int STATE_ENDPOINT = 0x0f;
	private static final int STATE_ADDRESS_OF_RECORD = 0x10;
	private static final int STATE_APPEARANCE = 0x11;
	private static final int STATE_START_TIME = 0x12;
	private static final int STATE_ANSWER_TIME = 0x13;
	private static final int STATE_HELD_TIME = 0x14;
	private static final int STATE_DETACHED_TIME = 0x15;
	private static final int STATE_RELEASE_TIME = 0x16;
	private static final int STATE_CONFERENCE = 0x17;
	/**
	 * Entered by a state tag under conference, as opposed to STATE_STATE under a call.
	 */
	private static final int STATE_CONFERENCE_STATE = 0x18;
	private static final int STATE_CONFERENCE_APPEARANCE = 0x19;
	private static final int STATE_CONFERENCE_TYPE = 0x1a;
	private static final int STATE_PARTICIPANT_ENDPOINT = 0x1b;
	/**
	 * Entered by addressOfRecord inside an endpoint that opened under a conference.
	 */
	private static final int STATE_PARTICIPANT_EOR = 0x1c;
	private static final int STATE_CONFERENCE_PARTICIPANT_LIST = 0x1d;
	private static final int STATE_CONFERENCE_PARTICIPANT = 0x1e;
	/**
	 * Entered by a callId tag inside conferenceParticipant, not by a tag of its own name.
	 */
	private static final int STATE_PARTICIPANT_ADDRESS = 0x1f;
	/**
	 * mute and deaf hold no text; their start tag alone sets a flag on the current participant.
	 */
	private static final int STATE_MUTE = 0x20;
	private static final int STATE_DEAF = 0x21;
	private static final int STATE_HOOK_STATUS = 0x22;
	private static final int STATE_ALLOWED_OPERATIONS = 0x23;
	private static final int STATE_OPERATION = 0x24;

    /**
     * Scans every attribute for one whose raw qualified name is xsi1:type, compared ignoring case.
     * The default factory is not namespace-aware, so a different prefix bound to the same
     * namespace does not match. If several attributes match, the last value set wins, and a null
     * endpoint or null attributes does nothing.
     */
    private void readEndpointType(Endpoint pEndpoint, Attributes pAttributes) {
	if (pEndpoint != null && pAttributes != null) {
	    int iCount = pAttributes.getLength();
	    String qName;
	    for (int iIndex = 0; iIndex < iCount; iIndex++) {
		qName = pAttributes.getQName(iIndex);
		if ("xsi1:type".equalsIgnoreCase(qName)) {
		    String value = pAttributes.getValue(iIndex);
		    pEndpoint.setType(value);
		}
	    }
	}
    }

    /**
     * Copies a countryCode attribute, matched by raw name ignoring case, onto the remote party.
     * Null arguments make it a no-op, and a later duplicate overrides an earlier one.
     */
    private void readCountryCode(RemoteParty pRemoteParty, Attributes pAttributes) {
	if (pRemoteParty != null && pAttributes != null) {
	    int iCount = pAttributes.getLength();
	    String qName;
	    for (int iIndex = 0; iIndex < iCount; iIndex++) {
		qName = pAttributes.getQName(iIndex);
		if ("countryCode".equalsIgnoreCase(qName)) {
		    String value = pAttributes.getValue(iIndex);
		    pRemoteParty.setCountryCode(value);
		}
	    }
	}
    }

    /**
     * Current position in the element tree, one of the STATE_ values; it starts at STATE_NONE and
     * returns there when eventData closes.
     */
    private int state;
    /**
     * Collects text for the open leaf element. Each leaf start tag creates it fresh and its end
     * tag nulls it, so it is non-null only while characters may append to it.
     */
    private StringBuilder textBuffer;
    /**
     * Result of the parse: created by the eventData start tag and filled by the end tags of call,
     * conference and hookStatus.
     */
    private CallSnapshot eventData;
    /**
     * Objects under construction. Each is created by its start tag, then handed to its parent and
     * cleared by its end tag, so at most one of each kind is open at a time.
     */
    private CallRecord call;
    private RemoteParty remoteParty;
    private Endpoint endpoint;
    private ConferenceInfo conference;
    private Participant conferenceParticipant;
    private ReferenceInfo hookStatus;

    /**
     * Tag names are compared with qName ignoring case, and each branch returns once its tag
     * matches. A known tag met in the wrong state is therefore dropped without changing the state,
     * and any text inside it goes to whatever leaf is already open, or nowhere. Unknown tags fall
     * through every branch and leave the state as it is.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);

	// Opening a snapshot only from STATE_NONE means a second eventData nested inside the first
	// does not replace the snapshot being built.
	if ("eventData".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_NONE) {
		this.state = STATE_EVENT_DATA;
		this.eventData = new CallSnapshot();
	    }
	    return;
	}

	if ("calls".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_EVENT_DATA) {
		this.state = STATE_CALLS;
	    }
	    return;
	}

	// Attributes.getValue returns null when callType is absent, so the record's type is then set
	// to null.
	if ("call".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALLS) {
		this.state = STATE_CALL;
		this.call = new CallRecord();
		String callType = attributes.getValue("callType");
		this.call.setType(callType);
	    }
	    return;
	}

	// callId serves two parents: under a call it becomes the call's id, and under a
	// conferenceParticipant it becomes the participant's address.
	if ("callId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_CALL_ID;
		// A fresh buffer for each leaf keeps text from an earlier sibling out of this value.
		this.textBuffer = new StringBuilder();
	    } else if (this.state == STATE_CONFERENCE_PARTICIPANT) {
		this.state = STATE_PARTICIPANT_ADDRESS;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("extTrackingId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_EXT_TRACKING_ID;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("personality".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_PERSONALITY;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	// Under a conference, the text of state is stored by the end tag in the conference's URI
	// field.
	if ("state".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_STATE;
		this.textBuffer = new StringBuilder();
	    } else if (this.state == STATE_CONFERENCE) {
		this.state = STATE_CONFERENCE_STATE;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("remotePartyList".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_REMOTE_PARTY_LIST;
	    }
	    return;
	}

	if ("remoteParty".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY_LIST) {
		this.state = STATE_REMOTE_PARTY;
		this.remoteParty = new RemoteParty();
	    }
	    return;
	}

	if ("allowedOperations".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_ALLOWED_OPERATIONS;
	    }
	    return;
	}

	if ("operation".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ALLOWED_OPERATIONS) {
		this.state = STATE_OPERATION;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("name".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		this.state = STATE_NAME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("address".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		this.state = STATE_ADDRESS;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("userId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		this.state = STATE_USER_ID;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("userDN".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		this.state = STATE_USER_DN;
		this.textBuffer = new StringBuilder();
		// The country code is read here because attributes are only available in startElement; the
		// element's text body is stored later by the end tag.
		readCountryCode(this.remoteParty, attributes);
	    }
	    return;
	}

	if ("callType".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		this.state = STATE_CALL_TYPE;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	// A new Endpoint is created under either a call or a conference. The end tag attaches it to
	// whichever parent it opened under.
	if ("endpoint".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_ENDPOINT;
		this.endpoint = new Endpoint();
		readEndpointType(this.endpoint, attributes);

	    } else if (this.state == STATE_CONFERENCE) {
		this.state = STATE_PARTICIPANT_ENDPOINT;
		this.endpoint = new Endpoint();
		readEndpointType(this.endpoint, attributes);
	    }
	    return;
	}

	// Which of the two states is entered records whether the endpoint belongs to a call or a
	// conference, so the end tag can return to the right parent state.
	if ("addressOfRecord".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ENDPOINT) {
		this.state = STATE_ADDRESS_OF_RECORD;
		this.textBuffer = new StringBuilder();

	    } else if (this.state == STATE_PARTICIPANT_ENDPOINT) {
		this.state = STATE_PARTICIPANT_EOR;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	// Under a call, the number becomes the call's appearance; under a conference, it is stored as
	// the conference mode.
	if ("appearance".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_APPEARANCE;
		this.textBuffer = new StringBuilder();
	    } else if (this.state == STATE_CONFERENCE) {
		this.state = STATE_CONFERENCE_APPEARANCE;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("startTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_START_TIME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("answerTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_ANSWER_TIME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("heldTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_HELD_TIME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("detachedTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_DETACHED_TIME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("releaseTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		this.state = STATE_RELEASE_TIME;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	// A conference hangs directly off eventData, beside calls rather than inside it.
	if ("conference".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_EVENT_DATA) {
		this.state = STATE_CONFERENCE;
		this.conference = new ConferenceInfo();
	    }
	    return;
	}

	if ("conferenceType".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE) {
		this.state = STATE_CONFERENCE_TYPE;
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}

	if ("conferenceParticipantList".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE) {
		this.state = STATE_CONFERENCE_PARTICIPANT_LIST;
	    }
	    return;
	}
	if ("conferenceParticipant".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_PARTICIPANT_LIST) {
		this.state = STATE_CONFERENCE_PARTICIPANT;
		this.conferenceParticipant = new Participant();
	    }
	    return;
	}
	// No buffer is opened, so any body of mute or deaf is ignored and only the tag's presence
	// counts.
	if ("mute".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_PARTICIPANT) {
		this.state = STATE_MUTE;
		this.conferenceParticipant.setVideoEnabled(true);
	    }
	    return;
	}
	if ("deaf".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_PARTICIPANT) {
		this.state = STATE_DEAF;
		this.conferenceParticipant.setAudioEnabled(true);
	    }
	    return;
	}
	// hookStatus is both a container and a leaf: its ReferenceInfo and its text buffer open
	// together, and the end tag stores the text and attaches the object in one step.
	if ("hookStatus".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_EVENT_DATA) {
		this.state = STATE_HOOK_STATUS;
		this.hookStatus = new ReferenceInfo();
		this.textBuffer = new StringBuilder();
	    }
	    return;
	}
    }

    /**
     * Mirrors startElement: each end tag acts only when the state shows that its own start tag was
     * accepted. This keeps an ignored start tag from popping the wrong level when its end tag
     * arrives.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
	super.endElement(uri, localName, qName);

	if ("eventData".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_EVENT_DATA) {
		this.state = STATE_NONE;
	    }
	    return;
	}

	if ("calls".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALLS) {
		this.state = STATE_EVENT_DATA;
	    }
	    return;
	}

	if ("call".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL) {
		// A record joins the snapshot only when its end tag arrives, so a call cut off by a parse
		// error is never added.
		this.eventData.addCall(this.call);
		this.call = null;
		this.state = STATE_CALLS;
	    }
	    return;
	}

	if ("callId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL_ID) {
		// An empty element such as <callId/> gets no characters calls, so the buffer's toString
		// yields an empty string and that is what gets stored.
		String value = this.textBuffer.toString();
		this.call.setCallId(value);

		// Dropping the buffer after each leaf matters because characters appends only in leaf
		// states; any other state leaves the buffer untouched.
		this.textBuffer = null;
		this.state = STATE_CALL;
	    } else if (this.state == STATE_PARTICIPANT_ADDRESS) {
		String value = this.textBuffer.toString();
		this.conferenceParticipant.setAddress(value);
		this.textBuffer = null;
		this.state = STATE_CONFERENCE_PARTICIPANT;
	    }
	    return;
	}

	if ("extTrackingId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_EXT_TRACKING_ID) {
		String value = this.textBuffer.toString();
		this.call.setTrackingId(value);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }
	    return;
	}

	if ("personality".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_PERSONALITY) {
		String value = this.textBuffer.toString();
		this.call.setPersonality(value);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }
	    return;
	}

	if ("state".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_STATE) {
		String value = this.textBuffer.toString();
		// The text is mapped through CallRecord.fromLabel rather than stored raw.
		this.call.setState(CallRecord.fromLabel(value));

		this.textBuffer = null;
		this.state = STATE_CALL;
	    } else if (this.state == STATE_CONFERENCE_STATE) {
		String value = this.textBuffer.toString();
		this.conference.setUri(value);

		this.textBuffer = null;
		this.state = STATE_CONFERENCE;
	    }
	    return;
	}

	if ("remotePartyList".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY_LIST) {
		this.state = STATE_CALL;
	    }
	    return;
	}

	if ("remoteParty".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_REMOTE_PARTY) {
		// The party is attached to the call only when remoteParty closes, after all of its leaf
		// values have been set.
		this.call.addRemoteParty(this.remoteParty);
		this.remoteParty = null;
		this.state = STATE_REMOTE_PARTY_LIST;
	    }
	    return;
	}

	if ("allowedOperations".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ALLOWED_OPERATIONS) {
		this.state = STATE_CALL;
	    }
	    return;
	}

	if ("operation".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_OPERATION) {
		String value = this.textBuffer.toString();
		// Each operation element adds one entry, so repeated values are each passed to
		// addOperation.
		this.call.addOperation(value);

		this.textBuffer = null;
		this.state = STATE_ALLOWED_OPERATIONS;
	    }
	    return;
	}

	if ("name".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_NAME) {
		// Nothing trims the buffer, so surrounding whitespace is kept: <name> Bob </name> stores "
		// Bob ".
		String value = this.textBuffer.toString();
		this.remoteParty.setName(value);

		this.textBuffer = null;
		this.state = STATE_REMOTE_PARTY;
	    }
	    return;
	}

	if ("address".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ADDRESS) {
		String value = this.textBuffer.toString();
		this.remoteParty.setAddress(value);

		this.textBuffer = null;
		this.state = STATE_REMOTE_PARTY;
	    }
	    return;
	}

	if ("userId".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_USER_ID) {
		String value = this.textBuffer.toString();
		this.remoteParty.setUserId(value);

		this.textBuffer = null;
		this.state = STATE_REMOTE_PARTY;
	    }
	    return;
	}

	if ("userDN".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_USER_DN) {
		String value = this.textBuffer.toString();
		this.remoteParty.setUserDn(value);

		this.textBuffer = null;
		this.state = STATE_REMOTE_PARTY;
	    }
	    return;
	}

	if ("callType".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CALL_TYPE) {
		String value = this.textBuffer.toString();
		this.remoteParty.setCallType(value);

		this.textBuffer = null;
		this.state = STATE_REMOTE_PARTY;
	    }
	    return;
	}

	if ("endpoint".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ENDPOINT) {
		this.call.setEndpoint(this.endpoint);
		this.endpoint = null;
		this.state = STATE_CALL;
	    } else if (this.state == STATE_PARTICIPANT_ENDPOINT) {
		this.conference.setEndpoint(this.endpoint);
		this.endpoint = null;
		this.state = STATE_CONFERENCE;
	    }
	    return;
	}

	if ("addressOfRecord".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ADDRESS_OF_RECORD) {
		String value = this.textBuffer.toString();
		this.endpoint.setAddressOfRecord(value);

		this.textBuffer = null;
		this.state = STATE_ENDPOINT;
	    } else if (this.state == STATE_PARTICIPANT_EOR) {
		String value = this.textBuffer.toString();
		this.endpoint.setAddressOfRecord(value);

		this.textBuffer = null;
		this.state = STATE_PARTICIPANT_ENDPOINT;
	    }
	    return;
	}

	if ("appearance".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_APPEARANCE) {
		String value = this.textBuffer.toString();

		// StringUtil.toInteger gets -1 as its default argument; for text such as "2" the
		// appearance is set to 2.
		int iAppearance = StringUtil.toInteger(value, -1);

		this.call.setAppearance(iAppearance);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    } else if (this.state == STATE_CONFERENCE_APPEARANCE) {
		String value = this.textBuffer.toString();

		int iAppearance = StringUtil.toInteger(value, -1);

		this.conference.setMode(iAppearance);

		this.textBuffer = null;
		this.state = STATE_CONFERENCE;
	    }

	    return;
	}

	if ("startTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_START_TIME) {
		String value = this.textBuffer.toString();

		// Times are converted with -1L as the default argument and no unit conversion here: text
		// "1500" passes 1500 to the setter.
		long time = StringUtil.toLong(value, -1L);
		this.call.setStartTime(time);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }

	    return;
	}

	if ("answerTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_ANSWER_TIME) {
		String value = this.textBuffer.toString();

		long time = StringUtil.toLong(value, -1L);
		this.call.setAnswerTime(time);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }

	    return;
	}

	if ("heldTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_HELD_TIME) {
		String value = this.textBuffer.toString();

		long time = StringUtil.toLong(value, -1L);
		// heldTime text is stored through setConnectingTime, and detachedTime below through
		// setDisconnectTime, so element and setter names differ when tracing a field back to its
		// tag.
		this.call.setConnectingTime(time);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }

	    return;
	}

	if ("detachedTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_DETACHED_TIME) {
		String value = this.textBuffer.toString();

		long time = StringUtil.toLong(value, -1L);
		this.call.setDisconnectTime(time);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }

	    return;
	}

	if ("releaseTime".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_RELEASE_TIME) {
		String value = this.textBuffer.toString();

		long time = StringUtil.toLong(value, -1L);
		this.call.setReleaseTime(time);

		this.textBuffer = null;
		this.state = STATE_CALL;
	    }

	    return;
	}

	if ("conference".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE) {
		// Attaches the finished conference to the snapshot; a second conference element calls
		// setConference again with the new object.
		this.eventData.setConference(this.conference);
		this.conference = null;
		this.state = STATE_EVENT_DATA;
	    }
	    return;
	}

	if ("conferenceType".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_TYPE) {
		String value = this.textBuffer.toString();
		this.conference.setLabel(value);

		this.textBuffer = null;
		this.state = STATE_CONFERENCE;
	    }
	    return;
	}
	if ("conferenceParticipantList".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_PARTICIPANT_LIST) {
		this.state = STATE_CONFERENCE;
	    }
	    return;
	}
	if ("conferenceParticipant".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_CONFERENCE_PARTICIPANT) {
		// The participant is added only once all its children have closed, so its address and
		// flags are already set.
		this.conference.addMember(this.conferenceParticipant);
		this.conferenceParticipant = null;
		this.state = STATE_CONFERENCE_PARTICIPANT_LIST;
	    }
	    return;
	}
	if ("mute".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_MUTE) {
		this.state = STATE_CONFERENCE_PARTICIPANT;
	    }
	    return;
	}
	if ("deaf".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_DEAF) {
		this.state = STATE_CONFERENCE_PARTICIPANT;
	    }
	    return;
	}
	if ("hookStatus".equalsIgnoreCase(qName)) {
	    if (this.state == STATE_HOOK_STATUS) {
		// The reference text is stored before the object is attached and both fields are cleared,
		// returning the state to STATE_EVENT_DATA.
		String value = this.textBuffer.toString();
		this.hookStatus.setReference(value);

		this.textBuffer = null;
		this.eventData.setReference(this.hookStatus);
		this.hookStatus = null;
		this.state = STATE_EVENT_DATA;
	    }
	    return;
	}
    }

    /**
     * SAX may split one text node across several calls, so text is appended rather than assigned.
     * Text met in any state missing from this switch, such as whitespace between container tags,
     * is dropped, so a new leaf state added in startElement must also be listed here or its text
     * is lost.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

	super.characters(ch, start, length);

	switch (this.state) {
	    case STATE_CALL_ID:
	    case STATE_PERSONALITY:
	    case STATE_STATE:
	    case STATE_NAME:
	    case STATE_ADDRESS:
	    case STATE_USER_ID:
	    case STATE_USER_DN:
	    case STATE_CALL_TYPE:
	    case STATE_ADDRESS_OF_RECORD:
	    case STATE_APPEARANCE:
	    case STATE_START_TIME:
	    case STATE_ANSWER_TIME:
	    case STATE_HELD_TIME:
	    case STATE_DETACHED_TIME:
	    case STATE_RELEASE_TIME:
	    case STATE_CONFERENCE_STATE:
	    case STATE_CONFERENCE_TYPE:
	    case STATE_CONFERENCE_APPEARANCE:
	    case STATE_EXT_TRACKING_ID:
	    case STATE_PARTICIPANT_ADDRESS:
	    case STATE_PARTICIPANT_EOR:
	    case STATE_HOOK_STATUS:
	    case STATE_OPERATION:
		this.textBuffer.append(ch, start, length);
		break;
	    default:
		break;
	}
    }

    /**
     * These only delegate to DefaultHandler; all reset work happens in parse before reading
     * starts.
     */
    @Override
    public void startDocument() throws SAXException {
	super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
	super.endDocument();
    }

    // Keeps the parser from resolving external entities and DTDs; any external reference resolves to empty input, even on parsers without these features.
    private static void disableExternalEntities(XMLReader reader) {
	// Returning an empty InputSource instead of null keeps the reader from opening the system id
	// itself.
	reader.setEntityResolver(new EntityResolver() {
	    @Override
	    public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	    }
	});
	// The DTD feature has its own try, so a parser lacking it still gets the entity features. The
	// two entity features share one try, so if the first is rejected the second is not attempted.
	try {
	    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (SAXException ignored) {
	    // feature not supported by this parser
	}
	try {
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (SAXException ignored) {
	    // feature not supported by this parser
	}
    }

    /**
     * Returns the snapshot built from the eventData element, or null when no eventData element
     * opened from STATE_NONE, because the field is reset to null before parsing. A new SAXParser
     * is created on every call.
     */
    public CallSnapshot parse(String xml) throws IOException, ParserConfigurationException, SAXException {

	try {
	    SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
	    XMLReader reader = parser.getXMLReader();
	    disableExternalEntities(reader);
	    reader.setContentHandler(this);

	    // Resetting here keeps objects or a stale state from a previous parse, including one that
	    // failed midway, out of this run.
	    this.state = STATE_NONE;
	    this.textBuffer = null;
	    this.eventData = null;
	    this.call = null;
	    this.remoteParty = null;
	    this.endpoint = null;
	    this.hookStatus = null;

	    // The string is supplied as a character stream, so an encoding declared in the XML prolog
	    // does not change how it is decoded.
	    StringReader sreader = new StringReader(xml);
	    InputSource is = new InputSource();
	    is.setCharacterStream(sreader);

	    reader.parse(is);
	} catch (OutOfMemoryError e) {
	    this.textBuffer = null;
	    this.eventData = null;
	    this.call = null;
	    this.remoteParty = null;
	    this.endpoint = null;
	    this.hookStatus = null;
	    System.gc();
	    Log2.error(TAG, "[parse]", e);
	    throw e;
	} catch (Exception e) {
	    Log2.error(TAG, "[parse]", e);
	    throw e;
	}

	// Reached only after a full parse that threw nothing.
	return this.eventData;
    }
}
