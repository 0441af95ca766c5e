package unnamed;

import com.sun.xml.stream.XMLStreamException2;

import java.io.InputStream;
import java.io.Reader;

public abstract class XmlStreamFactory {
	
	/**
	 * Protected, so only subclasses can create instances.
	 */
	protected XmlStreamFactory() {}

	public static XmlStreamFactory newInstance() {
		// The cast throws ClassCastException if the object found is not an XmlStreamFactory.
		return (XmlStreamFactory) FactoryLoader.find("android.javax.xml.stream.XMLInputFactory", "com.bea.xml.stream.MXParserFactory"); //$NON-NLS-1$
	}

	/**
	 * Wraps an existing stream reader as an event reader.
	 */
	public abstract XmlEventReader createReader(ContactInfo2 streamReader)
		throws XMLStreamException2;

	public abstract ContactInfo2 createStreamReader(InputStream in) 
		throws XMLStreamException2;

	public abstract ContactInfo2 createReaderFromChars(Reader reader) 
		throws XMLStreamException2;

	public abstract ContactInfo2 createNamedStreamReader(String systemId, InputStream in) 
		throws XMLStreamException2;

	public abstract void setProperty(String name, Object value);

	public abstract XmlEventReader createEventReader(InputStream in) 
		throws XMLStreamException2;

	public abstract XmlEventReader createEventReaderFromChars(Reader reader) 
		throws XMLStreamException2;
}
