package unnamed;

import com.sun.xml.stream.XMLStreamException2;

import java.io.OutputStream;

public abstract class XmlOutputFactory
{
	protected XmlOutputFactory()
	{
	}

	/**
	 * The instance comes from FactoryLoader using the two class names below. The cast fails if the
	 * loaded object is not an XmlOutputFactory.
	 */
	public static XmlOutputFactory create()
	{
		return (XmlOutputFactory) FactoryLoader.load(
				"android.javax.xml.stream.XMLOutputFactory",
				"com.bea.xml.stream.XMLOutputFactoryBase");
	}

	public abstract XmlWriter createWriter(OutputStream stream)
			throws XMLStreamException2;

	public abstract XmlWriter createWriterWithEncoding(OutputStream stream, String encoding)
			throws XMLStreamException2;
}
