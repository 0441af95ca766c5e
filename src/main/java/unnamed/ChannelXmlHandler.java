/*
 * Parses a channel XML message with SAX into a ProcessMessageHook, driven by an integer state: 0
 * outside channel, 1 inside it, 2 inside channelId and 3 inside expires. startElement moves into a
 * child state only from state 1 and opens a fresh text buffer. characters appends only in states 2
 * and 3, and endElement hands the text to the hook and returns to state 1. parse resets these
 * fields, so one instance must not run overlapping parses.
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
 * Parses a channel XML message (channelId and expires).
 */
public class ChannelXmlHandler
		extends DefaultHandler
		 {
	// Logging
	protected final String logTag = getClass().getSimpleName();


	// States
	private int state;

	/**
	 * Buffer for the text of the current channelId or expires element; it is created when state
	 * becomes 2 or 3 and set to null when the element closes.
	 */
	private StringBuilder text;

	/**
	 * Result object, created when the channel element opens in state 0.
	 */
	private ProcessMessageHook channel;

	// Xml String
	protected final String channelTag = "channel";

	protected final String channelIdTag = "channelId";

	protected final String expiresTag = "expires";

	// constructor
	public ChannelXmlHandler()
	{
	}


	/**
	 * Returns the hook built from the input, or null if no channel element was found. channelId
	 * and expires are optional; when one is absent its setter is simply not called.
	 */
	public ProcessMessageHook parse( String theContent )
			throws IOException, ParserConfigurationException, SAXException 
	{
		try 
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xr = saxParser.getXMLReader();
			xr.setContentHandler( this );
			disableExternalEntities( xr );
			
			// init Parsing variables
			state = 0;
			this.text = null;
			this.channel = null;

			// read XML string
			StringReader reader = new StringReader( theContent );
			InputSource inSource = new InputSource();
			inSource.setCharacterStream( reader );
			xr.parse( inSource );
		} 
		catch (OutOfMemoryError er) 
		{
			this.text = null;
			this.channel = null;
			System.gc();
			Log2.i( logTag, "[parse]", er );
			throw er;
		} 
		catch (Exception e2) 
		{
			Log2.i( logTag, "[parse]", e2 );
			throw e2;
		}

		return this.channel;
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
		super.characters( ch, start, length );

		switch( state )
		{
			case 2:		// channelId
			case 3: 	// expires
				// SAX may split one element's text across several calls, so pieces are appended
				// rather than assigned. Example: for <expires>3600</expires> delivered as "36" and
				// "00", the buffer ends as "3600".
				text.append( ch, start, length );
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
		if( channelTag.equalsIgnoreCase( qName ) )
		{
			// channel
			if( state == 1 )
			{
				state = 0;
			}
		}
		else if( channelIdTag.equalsIgnoreCase( qName ) )
		{
			if( state == 2 )
			{
				// The text is passed on without trimming, so surrounding whitespace is kept.
				String val = text.toString();

                this.channel.setEventType( val );

                // reset
				this.text = null;

				// back to channel
				state = 1;
			}
		}
		else if( expiresTag.equalsIgnoreCase( qName ) )
		{
			if( state == 3 )
			{
				String val = text.toString();

				// The expires text is stored through setData. A repeated expires element
				// overwrites the earlier value, because each closing tag calls the setter again.
				this.channel.setData( val );

				// reset
				this.text = null;

				// back to channel
				state = 1;
			}
		}

		super.endElement( uri, localName, qName );
	}


	@Override
	public void startDocument() throws SAXException 
	{
		super.startDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes )
			throws SAXException 
	{
		super.startElement( uri, localName, qName, attributes );

		if( channelTag.equalsIgnoreCase( qName ) )
		{
			if( state == 0 )
			{
				state = 1;
				this.channel = new ProcessMessageHook();
			}
		}
		else if( channelIdTag.equalsIgnoreCase( qName ) )
		{
			// A channelId outside the channel element, or inside another child, is ignored, so
			// characters never appends without a buffer.
			if( state != 1 )
			{
				return;
			}

			state = 2;

			this.text = new StringBuilder();
		}
		else if( expiresTag.equalsIgnoreCase( qName ) )
		{
			if( state != 1 )
			{
				return;
			}

			state = 3;

			this.text = new StringBuilder();
		}
	}


}
