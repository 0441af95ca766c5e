package unnamed;

import com.sun.xml.stream.XMLStreamException2;

/**
 * Streaming XML output. writeEndElement takes no name, so starts and ends must be paired in
 * nesting order. Every method may fail with XMLStreamException2.
 */
public interface XmlWriter {

    public void writeStartDocument() throws XMLStreamException2;
    public void writeStartElement(String localName) throws XMLStreamException2;
    public void writeAttribute(String localName, String value) throws XMLStreamException2;
    public void writeAttributeNs(String namespaceUri, String localName, String value) throws XMLStreamException2;
    public void writeAttributeWithPrefix(String prefix, String namespaceUri, String localName, String value) throws XMLStreamException2;
    public void writeEndElement() throws XMLStreamException2;
    public void writeCharacters(String text) throws XMLStreamException2;
    public void writeNamespace(String prefix, String namespaceUri) throws XMLStreamException2;
    public void writeEndDocument() throws XMLStreamException2;
    public void writeComment(String text) throws XMLStreamException2;
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException2;
    public void writeCData() throws XMLStreamException2;
    public void writeDtd(String dtd) throws XMLStreamException2;
    public void writeEntityRef(String name, String value) throws XMLStreamException2;
    public void flush() throws XMLStreamException2;
    public void writeEmptyElement(String localName) throws XMLStreamException2;

    public StreamWriter getStreamWriter();
}
