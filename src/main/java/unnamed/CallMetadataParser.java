/*
 * Turns an XML string into one CallMetadata object with a SAX parse, tracking its position in the
 * eventData › calls › call nesting in an int state. startElement moves state down one level and
 * opens a fresh text buffer for leaf elements. characters appends text only while a leaf is open.
 * endElement stores the buffered text on the current CallMetadata and moves state back to the
 * parent. Because state, buffer and result are instance fields, one instance must run only one
 * parse at a time.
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

public class CallMetadataParser extends DefaultHandler
{
  /**
   * Taken from the runtime class, so a subclass logs under its own simple name.
   */
  private final String logTag = getClass().getSimpleName();
  /**
   * 0 outside eventData, 1 in eventData, 2 in calls, 3 in call, 4 in callId, 11 in info, 5 in
   * metadata, and 7 to 10 in its four address and owner children.
   */
  private int state;
  /**
   * Non-null only while a leaf element is open; endElement drops it once the value is stored.
   */
  private StringBuilder text;
  /**
   * Created at each call start and returned by parse, so with several call elements only the last
   * one is returned.
   */
  private CallMetadata callMetadata;

  public CallMetadata parse(String paramString)
          throws IOException, ParserConfigurationException, SAXException
  {
    try
    {
      SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
      SAXParser localSAXParser = localSAXParserFactory.newSAXParser();
      XMLReader localXMLReader = localSAXParser.getXMLReader();
      // A reader that rejects these features throws here, and the empty catch lets parsing go on
      // without them.
      try
      {
        // keep entity references in the input from loading outside resources
        localXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        localXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException localSAXException)
      {
      }
      localXMLReader.setContentHandler(this);
      // Resetting here lets the same instance be reused for another string after an earlier parse.
      this.state = 0;
      this.text = null;
      this.callMetadata = null;
      StringReader localStringReader = new StringReader(paramString);
      InputSource localInputSource = new InputSource();
      localInputSource.setCharacterStream(localStringReader);
      localXMLReader.parse(localInputSource);
      // Stays null when the input has no call inside calls inside eventData, since only that path
      // creates the object.
      return this.callMetadata;
    } catch (OutOfMemoryError localOutOfMemoryError)
    {
      // References are dropped before the collector runs so partly built objects can be freed; the
      // error is then rethrown to the caller.
      this.text = null;
      this.callMetadata = null;
      System.gc();
      Log2.error(this.logTag, "[parse]", localOutOfMemoryError);
      throw localOutOfMemoryError;
    } catch (Exception localException)
    {
      // Every other failure is logged and rethrown unchanged, so callers still see parse errors.
      Log2.error(this.logTag, "[parse]", localException);
      throw localException;
    }
  }

  public void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2)
          throws SAXException {
    super.characters(paramArrayOfChar, paramInt1, paramInt2);
    // SAX may split one element's text across several calls, and appending keeps the pieces
    // together: "12" then "34" gives "1234". Text from unknown child elements inside an open leaf
    // is appended too, because only the state is checked.
    switch (this.state) {
      case 4:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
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
    // A closing tag acts only when state equals the value its opening tag set, so names met at an
    // unexpected depth change nothing; names match regardless of case.
    if ("eventData".equalsIgnoreCase(paramString3)) {
      if (this.state == 1)
        this.state = 0;
    } else if ("calls".equalsIgnoreCase(paramString3)) {
      if (this.state == 2)
        this.state = 1;
    } else if ("call".equalsIgnoreCase(paramString3)) {
      if (this.state == 3)
        this.state = 2;
    } else if ("callId".equalsIgnoreCase(paramString3)) {
      if (this.state == 4) {
        // For <callId>abc</callId> state goes 3 to 4 and back to 3, and setCallId gets "abc".
        String localObject = this.text.toString();
        this.callMetadata.setCallId(localObject);
        this.text = null;
        this.state = 3;
      }
    } else if ("info".equalsIgnoreCase(paramString3)) {
      if (this.state == 11) {
        String localObject = this.text.toString();
        this.callMetadata.setInfo(localObject);
        this.text = null;
        this.state = 3;
      }
    } else if ("metadata".equalsIgnoreCase(paramString3)) {
      // metadata has no buffer of its own, so its children write straight into the same
      // CallMetadata as callId and info.
      if (this.state == 5)
        this.state = 3;
    } else if ("calledParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 7) {
        String localObject = this.text.toString();
        this.callMetadata.setCalledParticipantAddress(localObject);
        this.text = null;
        this.state = 5;
      }
    } else if ("callingParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 8) {
        String localObject = this.text.toString();
        this.callMetadata.setCallingParticipantAddress(localObject);
        this.text = null;
        this.state = 5;
      }
    } else if ("owner".equalsIgnoreCase(paramString3)) {
      if (this.state == 9) {
        String localObject = this.text.toString();
        this.callMetadata.setOwner(localObject);
        this.text = null;
        this.state = 5;
      }
    } else if (("targetAddress".equalsIgnoreCase(paramString3)) && (this.state == 10)) {
      String localObject = this.text.toString();
      this.callMetadata.setTargetAddress(localObject);
      this.text = null;
      this.state = 5;
    }
    super.endElement(paramString1, paramString2, paramString3);
  }

  public void startDocument()
          throws SAXException {
    super.startDocument();
  }

  public void startElement(String paramString1, String paramString2, String paramString3, Attributes paramAttributes)
          throws SAXException {
    // The state only advances from the exact parent state, so <owner> directly under <call> (state
    // 3) is ignored.
    super.startElement(paramString1, paramString2, paramString3, paramAttributes);
    if ("eventData".equalsIgnoreCase(paramString3)) {
      if (this.state == 0)
        this.state = 1;
    } else if ("calls".equalsIgnoreCase(paramString3)) {
      if (this.state == 1)
        this.state = 2;
    } else if ("call".equalsIgnoreCase(paramString3)) {
      if (this.state == 2) {
        this.state = 3;
        this.callMetadata = new CallMetadata();
        // SAX returns null for a missing attribute, so callType stays null when the call element
        // has none.
        String localObject = paramAttributes.getValue("callType");
        this.callMetadata.setCallType(localObject);
      }
    } else if ("callId".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 4;
        this.text = new StringBuilder();
      }
    } else if ("info".equalsIgnoreCase(paramString3)) {
      if (this.state == 3) {
        this.state = 11;
        this.text = new StringBuilder();
      }
    } else if ("metadata".equalsIgnoreCase(paramString3)) {
      // Entering metadata opens no buffer; only its four children collect text.
      if (this.state == 3)
        this.state = 5;
    } else if ("calledParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 5) {
        this.state = 7;
        this.text = new StringBuilder();
      }
    } else if ("callingParticipantAddress".equalsIgnoreCase(paramString3)) {
      if (this.state == 5) {
        this.state = 8;
        this.text = new StringBuilder();
      }
    } else if ("owner".equalsIgnoreCase(paramString3)) {
      if (this.state == 5) {
        this.state = 9;
        this.text = new StringBuilder();
      }
    } else if ("targetAddress".equalsIgnoreCase(paramString3))
      if (this.state == 5) {
        this.state = 10;
        this.text = new StringBuilder();
      }
  }
}
