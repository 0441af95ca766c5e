/*
 * Builds a CallList from an eventData XML string with a SAX parse, using an int state to track how
 * deep it is in the nesting. Opening tags create a CallRecord per call and, inside it,
 * RemoteParty, OperationError or CallMetadata objects, or open a text buffer for leaf elements.
 * Closing tags store the buffered text on whichever of those objects is open, then attach the
 * finished child object to its parent: a remote party to its call, and each call to the list. All
 * working objects are instance fields, so one instance runs one parse at a time.
 */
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

public class EventDataParser2 extends DefaultHandler
{
  private static final String logTag = "aqj";

  /**
   * 0 outside, 1 eventData, 2 calls, 3 call, 4 to 7 and 17 to 22 call leaves, 8 remotePartyList, 9
   * remoteParty, 10 to 14 its leaves, 34 allowedOperations, 35 operation, 36 error, 37 to 39 its
   * leaves, 40 metadata, 41 to 44 its leaves.
   */
  private int state;
  private StringBuilder text;
  private CallList eventData;
  /**
   * These objects are non-null exactly while their element is open (call from state 3, remoteParty
   * from 9, error from 36, metadata from 40), which the endElement setters rely on.
   */
  private CallRecord call;
  private RemoteParty remoteParty;
  private OperationError error;
  private CallMetadata metadata;

  /**
   * Scans every attribute and matches names without regard to case; when several match, each
   * overwrites the last, so the last one wins. Null arguments leave the party unchanged.
   */
  private void readCountryCode(RemoteParty paramRemoteParty, Attributes paramAttributes)
  {
    if ((paramRemoteParty == null) || (paramAttributes == null))
      return;
    int i = paramAttributes.getLength();
    for (int j = 0; ; j++)
    {
      if (j >= i)
        return;
      if ("countryCode".equalsIgnoreCase(paramAttributes.getQName(j)))
      {
        paramRemoteParty.setCountryCode(paramAttributes.getValue(j));
      }
    }
  }

  public CallList parse(String paramString)
          throws IOException, ParserConfigurationException, SAXException
  {
    try
    {
      SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
      SAXParser localSAXParser = localSAXParserFactory.newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      try
      {
        // keep entity references in the input from loading outside resources
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException)
      {
      }
      // Turning off external DTD loading applies only to readers that know this feature; others
      // throw, and the catch ignores it.
      try
      {
        localXMLReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (SAXException localSAXException)
      {
      }
      localXMLReader.setContentHandler(this);
      // Every working field is cleared before parsing, so leftovers from an earlier parse on this
      // instance cannot leak into the new list.
      this.state = 0;
      this.text = null;
      this.eventData = null;
      this.call = null;
      this.remoteParty = null;
      this.error = null;
      this.metadata = null;
      StringReader localStringReader = new StringReader(paramString);
      InputSource localInputSource = new InputSource();
      localInputSource.setCharacterStream(localStringReader);
      localXMLReader.parse(localInputSource);
      // Null when no eventData element appears, because the list is created only when eventData
      // opens at state 0.
      return this.eventData;
    } catch (OutOfMemoryError localOutOfMemoryError)
    {
      // Clears all partly built objects before asking for a collection, then rethrows the error.
      this.text = null;
      this.eventData = null;
      this.call = null;
      this.remoteParty = null;
      this.error = null;
      this.metadata = null;
      System.gc();
      Log2.error(logTag, "[parse]", localOutOfMemoryError);
      throw localOutOfMemoryError;
    } catch (Exception localException)
    {
      // Other failures are logged and rethrown as they are.
      Log2.error(logTag, "[parse]", localException);
      throw localException;
    }
  }

  public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
          throws SAXException
  {
    super.characters(paramArrayOfChar, paramInt1, paramInt2);
    // Only leaf states are listed here; text in container states such as 3, 9 or 36 is whitespace
    // between tags and is dropped. Pieces of one element's text from several calls are
    // concatenated.
    switch (this.state) {
      case 4:
      case 5:
      case 6:
      case 7:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 35:
      case 37:
      case 38:
      case 39:
      case 41:
      case 42:
      case 43:
      case 44:
        break;
      default:
        return;
    }
    this.text.append(paramArrayOfChar, paramInt1, paramInt2);
  }

  public void endDocument()
          throws SAXException {
    super.endDocument();
  }

  public void endElement(String paramString1, String paramString2, String paramString3)
          throws SAXException {
    // Each branch acts only when state matches what the opening tag set, then returns to the
    // parent state; a tag at the wrong depth leaves everything unchanged.
    if ("eventData".equalsIgnoreCase(paramString3)) {
      if (this.state == 1)
        this.state = 0;
    } else if ("calls".equalsIgnoreCase(paramString3)) {
      if (this.state == 2)
        this.state = 1;
    } else if ("call".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        // eventData is always set here, because state 3 is reachable only through 0 → 1, which
        // creates the list.
        this.eventData.addCall(this.call);
        this.call = null;
        this.state = 2;
      }
    } else if ("callId".equalsIgnoreCase(paramString3)) {
      if (this.state == 4) {
        this.call.setCallId(this.text.toString());
        this.text = null;
        this.state = 3;
      }
    } else if ("extTrackingId".equalsIgnoreCase(paramString3)) {
      if (this.state == 5) {
        this.call.setTrackingId(this.text.toString());
        this.text = null;
        this.state = 3;
      }
    } else if ("personality".equalsIgnoreCase(paramString3)) {
      if (this.state == 6) {
        this.call.setPersonality(this.text.toString());
        this.text = null;
        this.state = 3;
      }
    } else if ("state".equalsIgnoreCase(paramString3)) {
      if (this.state == 7) {
        // The state text is converted through CallRecord.fromLabel before it is stored; other call
        // leaves keep the raw string.
        this.call.setState(CallRecord.fromLabel(this.text.toString()));
        this.text = null;
        this.state = 3;
      }
    } else if ("remotePartyList".equalsIgnoreCase(paramString3)) {
      if (this.state == 8)
        this.state = 3;
    } else if ("remoteParty".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        // The party is attached only when its element closes, so every leaf set inside it is
        // already in place.
        this.call.addRemoteParty(this.remoteParty);
        this.remoteParty = null;
        this.state = 8;
      }
    } else if ("error".equalsIgnoreCase(paramString3)) {
      if (this.state == 36) {
        // The error is attached to the call only when the error element closes, after its cause,
        // failType and stringKey have been filled.
        this.call.setOperationError(this.error);
        this.error = null;
        this.state = 3;
      }
    } else if ("cause".equalsIgnoreCase(paramString3)) {
      if (this.state == 38) {
        this.error.setCause(this.text.toString());
        this.text = null;
        this.state = 36;
      }
    } else if ("failType".equalsIgnoreCase(paramString3)) {
      if (this.state == 37) {
        this.error.setFailType(this.text.toString());
        this.text = null;
        this.state = 36;
      }
    } else if ("stringKey".equalsIgnoreCase(paramString3)) {
      if (this.state == 39) {
        this.error.setStringKey(this.text.toString());
        this.text = null;
        this.state = 36;
      }
    } else if ("allowedOperations".equalsIgnoreCase(paramString3)) {
      if (this.state == 34)
        this.state = 3;
    } else if ("operation".equalsIgnoreCase(paramString3)) {
      if (this.state == 35) {
        // Each operation element appends one entry, so
        // <operation>a</operation><operation>b</operation> adds "a" then "b", and state returns to
        // 34 for the next one.
        this.call.addOperation(this.text.toString());
        this.text = null;
        this.state = 34;
      }
    } else if ("name".equalsIgnoreCase(paramString3)) {
      if (this.state == 10) {
        this.remoteParty.setName(this.text.toString());
        this.text = null;
        this.state = 9;
      }
    } else if ("address".equalsIgnoreCase(paramString3)) {
      if (this.state == 11) {
        this.remoteParty.setAddress(this.text.toString());
        this.text = null;
        this.state = 9;
      }
    } else if ("userId".equalsIgnoreCase(paramString3)) {
      if (this.state == 12) {
        this.remoteParty.setUserId(this.text.toString());
        this.text = null;
        this.state = 9;
      }
    } else if ("userDN".equalsIgnoreCase(paramString3)) {
      if (this.state == 13) {
        this.remoteParty.setUserDn(this.text.toString());
        this.text = null;
        this.state = 9;
      }
    } else if ("callType".equalsIgnoreCase(paramString3)) {
      if (this.state == 14) {
        this.remoteParty.setCallType(this.text.toString());
        this.text = null;
        this.state = 9;
      }
    } else if ("appearance".equalsIgnoreCase(paramString3)) {
      if (this.state == 17) {
        // Parsed with -1 as the default argument, so a non-numeric value such as "x" is passed to
        // setAppearance as that default.
        this.call.setAppearance(StringUtil.toInteger(this.text.toString(), -1));
        this.text = null;
        this.state = 3;
      }
    } else if ("startTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 18) {
        // The time elements are parsed as long values with -1L as the default argument, and empty
        // text goes through the same call.
        this.call.setStartTime(StringUtil.toLong(this.text.toString(), -1L));
        this.text = null;
        this.state = 3;
      }
    } else if ("answerTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 19) {
        this.call.setAnswerTime(StringUtil.toLong(this.text.toString(), -1L));
        this.text = null;
        this.state = 3;
      }
    } else if ("heldTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 20) {
        // heldTime is stored through setConnectingTime and detachedTime through setDisconnectTime;
        // the element names and setter names differ.
        this.call.setConnectingTime(StringUtil.toLong(this.text.toString(), -1L));
        this.text = null;
        this.state = 3;
      }
    } else if ("detachedTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 21) {
        this.call.setDisconnectTime(StringUtil.toLong(this.text.toString(), -1L));
        this.text = null;
        this.state = 3;
      }
    } else if ("releaseTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 22) {
        this.call.setReleaseTime(StringUtil.toLong(this.text.toString(), -1L));
        this.text = null;
        this.state = 3;
      }
    } else if ("metadata".equalsIgnoreCase(paramString3)) {
      if (this.state == 40) {
        // The metadata object is attached to the call only when metadata closes, after its four
        // children have filled it.
        this.call.setResponseMetadata(this.metadata);
        this.metadata = null;
        this.state = 3;
      }
    } else if ("calledParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 41) {
        this.metadata.setCalledParticipantAddress(this.text.toString());
        this.text = null;
        this.state = 40;
      }
    } else if ("callingParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 42) {
        this.metadata.setCallingParticipantAddress(this.text.toString());
        this.text = null;
        this.state = 40;
      }
    } else if ("owner".equalsIgnoreCase(paramString3)) {
      if (this.state == 43) {
        this.metadata.setOwner(this.text.toString());
        this.text = null;
        this.state = 40;
      }
    } else if (("targetAddress".equalsIgnoreCase(paramString3)) && (this.state == 44)) {
      this.metadata.setTargetAddress(this.text.toString());
      this.text = null;
      this.state = 40;
    }
    super.endElement(paramString1, paramString2, paramString3);
  }

  public void startDocument()
          throws SAXException {
    super.startDocument();
  }

  public void startElement(String paramString1, String paramString2, String paramString3, Attributes paramAttributes)
          throws SAXException {
    // Opening tags mirror endElement: each advances only from its exact parent state and creates
    // the object or buffer that the matching close fills.
    super.startElement(paramString1, paramString2, paramString3, paramAttributes);
    if ("eventData".equalsIgnoreCase(paramString3)) {
      if (this.state == 0) {
        this.state = 1;
        // A new list is created on each eventData opening at state 0, so any earlier list is
        // replaced.
        this.eventData = new CallList();
      }
    } else if ("calls".equalsIgnoreCase(paramString3)) {
      if (this.state == 1)
        this.state = 2;
    } else if ("call".equalsIgnoreCase(paramString3)) {
      if (this.state == 2) {
        this.state = 3;
        this.call = new CallRecord();
        // The callType attribute comes from the call element itself; a remoteParty's callType is
        // read as child text instead.
        this.call.setType(paramAttributes.getValue("callType"));
      }
    } else if ("callId".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 4;
        this.text = new StringBuilder();
      }
    } else if ("extTrackingId".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 5;
        this.text = new StringBuilder();
      }
    } else if ("personality".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 6;
        this.text = new StringBuilder();
      }
    } else if ("state".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 7;
        this.text = new StringBuilder();
      }
    } else if ("remotePartyList".equalsIgnoreCase(paramString3)) {
      if (this.state == 3)
        this.state = 8;
    } else if ("remoteParty".equalsIgnoreCase(paramString3)) {
      if (this.state == 8) {
        this.state = 9;
        this.remoteParty = new RemoteParty();
      }
    } else if ("error".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 36;
        this.error = new OperationError();
        // operationType is read from the error element's attribute and is null when absent.
        this.error.setOperationType(paramAttributes.getValue("operationType"));
      }
    } else if ("cause".equalsIgnoreCase(paramString3)) {
      if (this.state == 36) {
        this.state = 38;
        this.text = new StringBuilder();
      }
    } else if ("failType".equalsIgnoreCase(paramString3)) {
      if (this.state == 36) {
        this.state = 37;
        this.text = new StringBuilder();
      }
    } else if ("stringKey".equalsIgnoreCase(paramString3)) {
      if (this.state == 36) {
        this.state = 39;
        this.text = new StringBuilder();
      }
    } else if ("allowedOperations".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 34;
      }
    } else if ("operation".equalsIgnoreCase(paramString3)) {
      if (this.state == 34) {
        this.state = 35;
        this.text = new StringBuilder();
      }
    } else if ("name".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        this.state = 10;
        this.text = new StringBuilder();
      }
    } else if ("address".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        this.state = 11;
        this.text = new StringBuilder();
      }
    } else if ("userId".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        this.state = 12;
        this.text = new StringBuilder();
      }
    } else if ("userDN".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        this.state = 13;
        this.text = new StringBuilder();
        // The countryCode attribute of userDN goes onto the party that is open, while the
        // element's text becomes the user DN.
        readCountryCode(this.remoteParty, paramAttributes);
      }
    } else if ("callType".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        this.state = 14;
        this.text = new StringBuilder();
      }
    } else if ("addressOfRecord".equalsIgnoreCase(paramString3)) {
      // Only state 15 opens addressOfRecord, and no opening tag in this handler sets state 15.
      if (this.state == 15) {
        this.state = 16;
        this.text = new StringBuilder();
      }
    } else if ("appearance".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 17;
        this.text = new StringBuilder();
      }
    } else if ("startTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 18;
        this.text = new StringBuilder();
      }
    } else if ("answerTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 19;
        this.text = new StringBuilder();
      }
    } else if ("heldTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 20;
        this.text = new StringBuilder();
      }
    } else if ("detachedTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 21;
        this.text = new StringBuilder();
      }
    } else if ("releaseTime".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 22;
        this.text = new StringBuilder();
      }
    } else if ("metadata".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 40;
        // A CallMetadata is made per metadata element and kept apart from the call until it
        // closes.
        this.metadata = new CallMetadata();
      }
    } else if ("calledParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 40) {
        this.state = 41;
        this.text = new StringBuilder();
      }
    } else if ("callingParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 40) {
        this.state = 42;
        this.text = new StringBuilder();
      }
    } else if ("owner".equalsIgnoreCase(paramString3)) {
      if (this.state == 40) {
        this.state = 43;
        this.text = new StringBuilder();
      }
    } else if ("targetAddress".equalsIgnoreCase(paramString3))
      if (this.state == 40) {
        this.state = 44;
        this.text = new StringBuilder();
      }
  }
}
