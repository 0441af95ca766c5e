/*
 * Declares the operations of a streaming XML writer, from document start through elements,
 * attributes, namespaces, text and other node kinds to document end, plus flushing and access to
 * an XMLStreamWriter.
 */
package unnamed;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Streaming XML output. writeEndElement takes no name, so starts and ends must be paired in
 * nesting order. Every method may fail with XMLStreamException.
 */
public interface XmlWriter {

    public void writeStartDocument() throws XMLStreamException;
    public void writeStartElement(String localName) throws XMLStreamException;
    public void writeAttribute(String localName, String value) throws XMLStreamException;
    /**
     * Namespace-qualified attribute without a prefix, unlike writeAttributeWithPrefix, which also
     * takes the prefix to use.
     */
    public void writeAttributeNs(String namespaceUri, String localName, String value) throws XMLStreamException;
    public void writeAttributeWithPrefix(String prefix, String namespaceUri, String localName, String value) throws XMLStreamException;
    public void writeEndElement() throws XMLStreamException;
    public void writeCharacters(String text) throws XMLStreamException;
    public void writeNamespace(String prefix, String namespaceUri) throws XMLStreamException;
    public void writeEndDocument() throws XMLStreamException;
    public void writeComment(String text) throws XMLStreamException;
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException;
    /**
     * Takes no text argument, unlike XMLStreamWriter.writeCData(String).
     */
    public void writeCData() throws XMLStreamException;
    public void writeDtd(String dtd) throws XMLStreamException;
    public void writeEntityRef(String name, String value) throws XMLStreamException;
    public void flush() throws XMLStreamException;
    /**
     * Writes an element with no content, so it needs no matching writeEndElement.
     */
    public void writeEmptyElement(String localName) throws XMLStreamException;

    /**
     * Returns a javax.xml.stream writer, which offers calls this interface does not declare.
     */
    public XMLStreamWriter getStreamWriter();
}
