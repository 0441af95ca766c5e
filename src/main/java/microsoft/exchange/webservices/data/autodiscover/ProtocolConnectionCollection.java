package microsoft.exchange.webservices.data.autodiscover;

import java.text.ParseException;
import java.util.ArrayList;

import microsoft.exchange.webservices.data.core.EwsXmlReader;
import microsoft.exchange.webservices.data.core.enumeration.misc.XmlNamespace;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceXmlDeserializationException;


/**
 * ProtocolConnectionCollection.
 */
public final class ProtocolConnectionCollection {

  /** The connections. */
  private ArrayList<ProtocolConnection> connections;

  /**
   * Instantiates a new protocol connection collection.
   */
  ProtocolConnectionCollection() {
    // Starts empty, so getConnections is non-null unless setConnections is given null.
    this.connections = new ArrayList<ProtocolConnection>();
  }

  /**
   * Load from xml.
   *
   * @param reader the reader
   * @return the protocol connection collection
   * @throws ParseException the parse exception
   * @throws ServiceXmlDeserializationException the service xml deserialization
   *           exception
   */
  public static ProtocolConnectionCollection loadFromXml(
      EwsXmlReader reader) throws ParseException,
      ServiceXmlDeserializationException, Exception {
    ProtocolConnectionCollection protocolConnections =
        new ProtocolConnectionCollection();

    // The reader should be inside ProtocolConnections. Each pass reads one node before testing, so
    // the current node is skipped. The loop stops at the ProtocolConnections end element in the
    // Autodiscover namespace.
    do {
      reader.read();

      // Only ProtocolConnection start elements are collected; other elements
      // are skipped.
      if ((reader.getNodeType().getNodeType() == 1) &&
          reader.getLocalName().equals(
              "ProtocolConnection")) {
        ProtocolConnection protocolConnection =
            ProtocolConnection.loadFromXml(reader);

        // Null results from ProtocolConnection.loadFromXml are dropped, so the list holds only
        // parsed connections.
        if (protocolConnection != null) {
          protocolConnections.getConnections().add(protocolConnection);
        }
      }
    } while (!reader.isEndElement(XmlNamespace.Autodiscover,
        "ProtocolConnections"));

    // Empty when no ProtocolConnection start element precedes the end tag.
    return protocolConnections;
  }

  /**
   * Gets the connections.
   *
   * @return the connections
   */
  public ArrayList<ProtocolConnection> getConnections() {
    // Returns the live list, not a copy.
    return this.connections;
  }

  /**
   * Sets the connections.
   *
   * @param connections the new connections
   */
  void setConnections(ArrayList<ProtocolConnection> connections) {
    this.connections = connections;
  }

}
