package unnamed;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;

import java.security.GeneralSecurityException;

import microsoft.exchange.webservices.data.core.EwsSSLProtocolSocketFactory;
import microsoft.exchange.webservices.data.core.ExchangeService;

/**
 * Replaces the socket factory registry of ExchangeService so https connections use
 * DefaultHostnameVerifier; a setup failure is rethrown unchecked.
 */
public class ExchangeServiceClient extends ExchangeService {
    // Registers the socket factories used for http and https connections.
    @Override
    public Registry<ConnectionSocketFactory> createConnectionSocketFactoryRegistry() {
        try {
            return RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", EwsSSLProtocolSocketFactory.build(null, new DefaultHostnameVerifier()))
                    .build();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Could not initialize ConnectionSocketFactory instances for HttpClientConnectionManager", e);
        }
    }
}
