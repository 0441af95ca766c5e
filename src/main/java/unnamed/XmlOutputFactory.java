/*
 * Abstract factory for XmlWriter instances over an output stream, optionally with a named
 * encoding. create() asks FactoryLoader for an implementation by a property name and a default
 * class name.
 */
package unnamed;

import javax.xml.stream.XMLStreamException;

import java.io.OutputStream;

public abstract class XmlOutputFactory
{
	protected XmlOutputFactory()
	{
	}

	public static XmlOutputFactory create()
	{
		return (XmlOutputFactory) FactoryLoader.find(
				"android.javax.xml.stream.XMLOutputFactory",
				"com.bea.xml.stream.XMLOutputFactoryBase");
	}

	public abstract XmlWriter createWriter(OutputStream stream)
			throws XMLStreamException;

	public abstract XmlWriter createWriterWithEncoding(OutputStream stream, String encoding)
			throws XMLStreamException;
}
