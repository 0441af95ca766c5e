/*
 * Parses an event XML message with SAX into an EventMessage, following a state number: 0 outside
 * event, 1 inside it, 2 to 9 inside one of the simple text children, and 10 inside eventData.
 * startElement enters a child state only from state 1, characters buffers text in states 2 to 9,
 * and endElement passes the buffered text to a setter on the message and returns to state 1. The
 * eventData element becomes an XmlEvent whose content is filled after parsing by extracting it
 * from the raw input string. Parse state lives in fields, so calls on one instance must not
 * overlap.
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

/**
 * Parses an event XML message, including its event data.
 */
public class EventXmlHandler
		extends DefaultHandler
{
	// Logging
	protected final String logTag = getClass().getSimpleName();

	// States
	private int state;

	/**
	 * Text buffer for the current simple child element, created on its start tag and set to null
	 * when it closes.
	 */
	private StringBuilder text;

	/**
	 * Message being built; created when the event element opens in state 0.
	 */
	private EventMessage event;

	/**
	 * XmlEvent for the open eventData element; it is attached to the message and cleared when that
	 * element closes.
	 */
	private XmlEvent eventData;

	// XML Tag
	protected final String eventTag = "event";

	protected final String eventIdTag = "eventId";

	protected final String sequenceNumberTag = "sequenceNumber";

	protected final String userIdTag = "userId";

	protected final String externalApplicationIdTag = "externalApplicationId";

	protected final String subscriptionIdTag = "subscriptionId";

	protected final String channelIdTag = "channelId";

	protected final String targetIdTag = "targetId";

	protected final String targetSubIdTag = "targetSubId";

	protected final String eventDataTag = "eventData";

	protected final String eventTypeTag = "eventType";


	/**
	 * Constructor...
	 */
	public EventXmlHandler()
	{
	}


	/**
	 * Returns the parsed message, or null when the input contains no event element. Exceptions are
	 * logged and rethrown.
	 */
	public EventMessage parse( String theContent )
			throws IOException, ParserConfigurationException, SAXException 
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(this);
			disableExternalEntities( xr );

			// init Parsing variables
			state = 0;
			this.text = null;

			this.event = null;
			this.eventData = null;

			// read into the string
			StringReader reader = new StringReader( theContent );
			InputSource inSource = new InputSource();
			inSource.setCharacterStream( reader );
			// Parsing
			xr.parse(inSource);

			// Children of eventData produce no state changes, because state 10 blocks every child
			// start tag, so its body is taken from the original string instead of from SAX events.
			if( this.event != null )
			{
				// get the event data
				XmlEvent eventData = this.event.getData();
				if( eventData != null )
					eventData.setContent( XmlEvent.extractEventData( theContent ) );
			}
		} 
		catch (OutOfMemoryError er) 
		{
			// Drops partial results before the error is logged and rethrown.
			this.text = null;
			this.event = null;
			System.gc();
			Log2.i( logTag, "[parse]", er );
			throw er;
		} 
		catch (Exception e2) 
		{
			Log2.i( logTag, "[parse]", e2 );
			throw e2;
		}

		return this.event;
	}


	// Keeps the parser from resolving external entities and DTDs; features the parser does not know are skipped
	private static void disableExternalEntities( XMLReader xr )
	{
		try
		{
			xr.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		}
		catch (SAXException ignored)
		{
		}
		try
		{
			xr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		catch (SAXException ignored)
		{
		}
		try
		{
			xr.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch (SAXException ignored)
		{
		}
	}


	@Override
	public void characters(char[] ch, int start, int length )
			throws SAXException 
	{
		super.characters(ch, start, length);

		switch( state )
		{
			case 2:			// eventId
			case 3:			// sequenceNumber
			case 4:			// userId
			case 5:			// externalApplicationId
			case 6:			// subscriptionId
			case 7:			// channelId
			case 8:			// targetId
			case 9:			// targetSubId
				// Appends because SAX may deliver one element's text in several chunks. Text
				// inside eventData (state 10) is not collected.
				text.append(ch, start, length);
				break;

			default:
		}
	}


	@Override
	public void endDocument()
			throws SAXException 
	{
		super.endDocument();
	}


	@Override
	public void endElement(String uri, String localName, String qName )
			throws SAXException 
	{
		if( eventTag.equalsIgnoreCase( qName ) )
		{
			if( state == 1 )
			{
				state = 0;
			}
		}
		else if( eventIdTag.equalsIgnoreCase( qName ) )
		{
			// Each child's closing tag calls its setter, so a repeated child overwrites the
			// earlier value.
			if( state == 2 )
			{
				String val = text.toString();

				this.event.setSourceId( val );
				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.sequenceNumberTag.equalsIgnoreCase( qName ) )
		{
			if( state == 3 )
			{
				// The text is converted with -1 given as the fallback value, and the resulting
				// number is stored as the priority.
				int val = StringUtil.toInteger(text.toString(), -1);
				this.event.setPriority( val );

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.userIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 4 )
			{
				String val = text.toString();

				this.event.setCallRef(val);

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.externalApplicationIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 5 )
			{
				String val = text.toString();

				this.event.setRemoteInfo(val);

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.subscriptionIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 6 )
			{
				String val = text.toString();

				this.event.setCallId(val);

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.channelIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 7 )
			{
				String val = text.toString();

				this.event.setStatusText(val);

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.targetIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 8 )
			{
				String val = text.toString();

				this.event.setReasonText(val);

				// reset
				this.text = null;
				// back to event
				state = 1;
			}
		}
		else if( this.targetSubIdTag.equalsIgnoreCase(qName) )
		{
            if( state == 9 )
            {
                String val = text.toString();

                this.event.setDetail(val);

                // reset
                this.text = null;
                // back to event
                state = 1;
            }
		}
		else if( this.eventDataTag.equalsIgnoreCase(qName) )
		{
			if( state == 10 )
			{
				// The XmlEvent is attached with only its type set; parse fills in its content once
				// the whole document has been read.
				this.event.setData( this.eventData );
				this.eventData = null;
				// back to event
				state = 1;
			}
		}


		super.endElement( uri, localName, qName );
	}


	@Override
	public void startDocument() 
			throws SAXException 
	{
		super.startDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes )
			throws SAXException 
	{
		super.startElement( uri, localName, qName, attributes );

		if( eventTag.equalsIgnoreCase( qName ) )
		{
			// A message is started only at state 0; an event start tag seen inside an open event
			// is ignored.
			if( state != 0 )
				return;

			state = 1;

			this.event = new EventMessage();
			
			// Attributes.getValue returns null when the eventType attribute is absent, so the
			// message type may be null.
			String eventType = attributes.getValue( eventTypeTag );
			this.event.setEventType( eventType );

		}
		else if( eventIdTag.equalsIgnoreCase( qName ) )
		{
			// Child tags are accepted only directly inside event (state 1). Elsewhere, including
			// inside eventData, they are ignored.
			if( state != 1 )
				return;

			state = 2;

			this.text = new StringBuilder();
		}
		else if( sequenceNumberTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 3;

			this.text = new StringBuilder();
		}

		else if( userIdTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 4;

			this.text = new StringBuilder();
		}
		else if( externalApplicationIdTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 5;

			this.text = new StringBuilder();
		}
		else if( subscriptionIdTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 6;

			this.text = new StringBuilder();
		}
		else if( channelIdTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 7;

			this.text = new StringBuilder();
		}
		else if( targetIdTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
				return;

			state = 8;

			this.text = new StringBuilder();
		}
		else if( targetSubIdTag.equalsIgnoreCase(qName) )
		{
            if( state != 1 )
                return;

            state = 9;

            this.text = new StringBuilder();
		}
		else if( eventDataTag.equalsIgnoreCase(qName) )
		{
			if( state != 1 )
				return;

			// Nothing inside eventData changes the parse until its closing tag: characters has no
			// case for state 10, and every child start check requires state 1.
			state = 10;

			this.eventData = new XmlEvent();
			
			// The eventData element carries its own eventType attribute, separate from the one on
			// event; it is null when absent.
			String eventType = attributes.getValue( eventTypeTag );

			this.eventData.setType( eventType );
			
		}
	}
}
