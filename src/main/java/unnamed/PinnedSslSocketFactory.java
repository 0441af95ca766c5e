package unnamed;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for https on Constants.httpsPort (see HttpUtils.createSslFactory, reached only when
 * Constants.useCustomSslFactory is set). No pinned keys ship with this build, so both choices give
 * the library's default factory, which verifies certificates and host names.
 */
public class PinnedSslSocketFactory {

    private PinnedSslSocketFactory() {
        // do nothing
    }

    public static SSLSocketFactory create(boolean forcePin) {
        return SSLSocketFactory.getSocketFactory();
    }
}
