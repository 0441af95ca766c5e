package microsoft.exchange.webservices.data.autodiscover;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.EwsXmlReader;
import microsoft.exchange.webservices.data.core.enumeration.misc.XmlNamespace;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceXmlDeserializationException;


/**
 * Represents a collection of AlternateMailbox objects.
 *
 */
public final class AlternateMailboxCollection {

  // Fields
  private ArrayList<AlternateMailbox> entries;

  /**
   * Initializes a new instance of the AlternateMailboxCollection class.
   */
  public AlternateMailboxCollection() {
    setEntries(new ArrayList<AlternateMailbox>());
  }

  /**
   * Loads from xml.
   *
   * @param reader the reader
   * @return the alternate mailbox collection
   * @throws ParseException the parse exception
   * @throws ServiceXmlDeserializationException the service xml deserialization
   *           exception
   */
  public static AlternateMailboxCollection loadFromXml(
      EwsXmlReader reader) throws ParseException,
      ServiceXmlDeserializationException, Exception {
    AlternateMailboxCollection alternateMailboxes =
        new AlternateMailboxCollection();

    // Each pass reads a node before testing it, so the node current on entry is never examined.
    // The loop ends at the AlternateMailboxes end element in the Autodiscover namespace.
    do {
      reader.read();

      // node type 1 is a start element
      if ((reader.getNodeType().getNodeType() == 1) &&
          reader.getLocalName().equals("AlternateMailbox")) {
        // Each AlternateMailbox start element is handed to AlternateMailbox.loadFromXml and its
        // result added as returned.
        alternateMailboxes.getEntries().add(
            AlternateMailbox.loadFromXml(reader));
      }
    } while (!reader.isEndElement(XmlNamespace.Autodiscover,
        "AlternateMailboxes"));

    // Empty if the end element comes before any mailbox start.
    return alternateMailboxes;
  }

  /**
   * Sets the entries.
   *
   * @param entries the new entries
   */
  private void setEntries(ArrayList<AlternateMailbox> entries) {
    this.entries = entries;
  }

  /**
   * Gets the AlternateMailbox instances in the collection.
   *
   * @return the entries
   */
  public List<AlternateMailbox> getEntries() {
    // Never null, since entries is set only by the constructor. This is the live list, so changes
    // made by callers alter the collection.
    return this.entries;
  }
}
