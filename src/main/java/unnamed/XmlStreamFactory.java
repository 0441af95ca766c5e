/*
 * Abstract factory for XML readers: it builds ContactInfo2 readers from byte streams or character
 * readers, and XMLEventReader instances from streams, readers or an existing ContactInfo2.
 * newInstance gets the concrete subclass from FactoryLoader.find, passing a property name and a
 * default class name, and casts the result.
 */
package unnamed;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

import java.io.InputStream;
import java.io.Reader;

public abstract class XmlStreamFactory {
	
	protected XmlStreamFactory() {}

	public static XmlStreamFactory newInstance() {
		return (XmlStreamFactory) FactoryLoader.find("android.javax.xml.stream.XMLInputFactory", "com.bea.xml.stream.MXParserFactory"); //$NON-NLS-1$
	}

	/**
	 * Wraps an existing ContactInfo2 as an event reader.
	 */
	public abstract XMLEventReader createReader(ContactInfo2 streamReader)
		throws XMLStreamException;

	public abstract ContactInfo2 createStreamReader(InputStream in) 
		throws XMLStreamException;

	public abstract ContactInfo2 createReaderFromChars(Reader reader) 
		throws XMLStreamException;

	public abstract ContactInfo2 createNamedStreamReader(String systemId, InputStream in) 
		throws XMLStreamException;

	public abstract void setProperty(String name, Object value);

	public abstract XMLEventReader createEventReader(InputStream in) 
		throws XMLStreamException;

	public abstract XMLEventReader createEventReaderFromChars(Reader reader) 
		throws XMLStreamException;
}
