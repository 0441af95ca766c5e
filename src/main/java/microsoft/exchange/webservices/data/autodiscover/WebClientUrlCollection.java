package microsoft.exchange.webservices.data.autodiscover;

import java.text.ParseException;
import java.util.ArrayList;

import microsoft.exchange.webservices.data.core.EwsXmlReader;
import microsoft.exchange.webservices.data.core.enumeration.misc.XmlNamespace;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceXmlDeserializationException;


/**
 * Represents a collection of WebClientUrl objects.
 *
 */
public final class WebClientUrlCollection {

  // Fields
  private ArrayList<WebClientUrl> urls;

  /**
   * Initializes a new instance of the WebClientUrlCollection class.
   */
  public WebClientUrlCollection() {
    this.urls = new ArrayList<WebClientUrl>();
  }

  /**
   * Loads from xml.
   *
   * @param reader the reader
   * @return the web client url collection
   * @throws ParseException the parse exception
   * @throws ServiceXmlDeserializationException the service xml deserialization
   *           exception
   */
  public static WebClientUrlCollection loadFromXml(
      EwsXmlReader reader) throws ParseException,
      ServiceXmlDeserializationException, Exception {
    WebClientUrlCollection webClientUrls = new WebClientUrlCollection();

    // Each pass reads a node first and stops at the WebClientUrls end element in the Autodiscover
    // namespace. Elements with other names are skipped.
    do {
      reader.read();

      if ((reader.getNodeType().getNodeType() == 1) &&
          reader.getLocalName().equals("WebClientUrl")) {
        // Results are added without filtering.
        webClientUrls.getUrls().add(WebClientUrl.loadFromXml(reader));
      }
    } while (!reader.isEndElement(XmlNamespace.Autodiscover,
        "WebClientUrls"));

    return webClientUrls;
  }

  /**
   * Gets the URLs contained in this collection.
   *
   * @return the urls
   */
  public ArrayList<WebClientUrl> getUrls() {
    // Never null, since urls is set only in the constructor. This is the live list, not a copy.
    return this.urls;
  }
}
