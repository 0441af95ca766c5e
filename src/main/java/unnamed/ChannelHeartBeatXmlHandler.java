/*
 * Parses a heartbeat XML string with SAX, using this handler as its own content handler. parse
 * resets the state fields, runs the reader over the string, and returns the ChannelHeartBeat
 * created when a channelHeartBeat element opens. Only the element's presence matters: its text and
 * attributes are not read. State lives in instance fields, so one instance must not run
 * overlapping parse calls.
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
 * ChannelHeartBeat Message Handler. 
 */
public class ChannelHeartBeatXmlHandler 
		extends DefaultHandler 
{
	// Logging
	protected final String logTag = getClass().getSimpleName();

	// States
	private int state;

	private StringBuilder text;

	/**
	 * Result of the current parse. It stays null if no channelHeartBeat element is seen, and parse
	 * then returns null.
	 */
	private ChannelHeartBeat heartBeat;

	// Xml String
	protected final String channelHeartBeatTag = "channelHeartBeat";


	public ChannelHeartBeatXmlHandler()
	{
	}

	
	/**
	 * Returns the heartbeat object, or null when the input has no channelHeartBeat element; the
	 * tag match ignores case. Parse errors are logged and rethrown unchanged.
	 */
	public ChannelHeartBeat parse( String theContent )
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
			this.heartBeat = null;

			// read XML string
			StringReader reader = new StringReader( theContent );
			InputSource inSource = new InputSource();
			inSource.setCharacterStream( reader );
			xr.parse( inSource );
		} 
		catch (OutOfMemoryError er) 
		{
			// Drops partial results so they can be reclaimed before the error is logged and
			// rethrown.
			this.text = null;
			this.heartBeat = null;
			System.gc();
			Log2.i( logTag, "[parse]", er );
			throw er;
		} 
		catch (Exception e2) 
		{
			Log2.i( logTag, "[parse]", e2 );
			throw e2;
		}

		return this.heartBeat;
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
	}


	@Override
	public void endDocument()
	{
		Log2.i( logTag, "[endDocument]" );
	}


	@Override
	public void endElement(String uri, String localName, String qName )
			throws SAXException 
	{
		if( channelHeartBeatTag.equalsIgnoreCase( qName ) )
		{
			// Closing the element returns to state 0, so a later channelHeartBeat element in the
			// same document would create a new object that replaces the first.
			if( state == 1 )
			{
				state = 0;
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
		
		if( channelHeartBeatTag.equalsIgnoreCase( qName ) )
		{
			// State 0 means not inside a heartbeat element; a channelHeartBeat start tag seen
			// while in state 1 does not replace the object.
			if( state == 0 )
			{
				state = 1;
				this.heartBeat = new ChannelHeartBeat();
			}
		}
	}

	
}
