package unnamed;

import java.security.GeneralSecurityException;

import microsoft.exchange.webservices.data.core.EwsSSLProtocolSocketFactory;
import microsoft.exchange.webservices.data.core.ExchangeService;

/**
 * Replaces the socket factory registry of ExchangeService so https connections use
 * SslHostnameVerifier.INSTANCE; a setup failure is rethrown unchecked.
 */
public class ExchangeServiceClient extends ExchangeService {
    // Registers the socket factories used for http and https connections.
    @Override
    public SocketFactoryRegistry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry() {
        try {
            return SocketFactoryRegistryBuilder.create()
                    .register("http", new PlainSocketFactory())
                    .register("https", EwsSSLProtocolSocketFactory.build(null, SslHostnameVerifier.INSTANCE))
                    .build();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Could not initialize ConnectionSocketFactory instances for HttpClientConnectionManager", e);
        }
    }
}
