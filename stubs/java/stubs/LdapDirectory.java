// Stand-in for a company LDAP directory (the LDAP contact source), written for this project's tests
// and start command: UnboundID's in-memory directory server over LDAPS with a self-signed certificate
// made at start, its people loaded from an LDIF file (default stubs/data/ldap-people.ldif).
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.net.InetAddress;

/**
 * Directory {@code dc=example,dc=com} on 127.0.0.1, LDAPS only (the app always connects with TLS and
 * checks the certificate and host name against the JVM's trust store, which start points at this
 * one). The app's host field takes {@code 127.0.0.1:PORT}, user {@code alice}, password
 * {@code alice-secret} with the default file.
 * Start: {@code java -cp <test classes + unboundid> stubs.LdapDirectory <port> [ldif]}.
 */
public final class LdapDirectory {

    public static final String BASE_DN = "dc=example,dc=com";
    public static final String DEFAULT_LDIF = "stubs/data/ldap-people.ldif";

    private final InMemoryDirectoryServer server;

    private LdapDirectory(InMemoryDirectoryServer server) {
        this.server = server;
    }

    /** Starts on this port (0 = any free port) with the people of this LDIF file. */
    public static LdapDirectory start(int port, String ldifPath) throws Exception {
        ObjectPair<File, char[]> keyStore =
                SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("127.0.0.1", "JKS");
        // The app checks the server's certificate against the JVM's trust store: this one.
        System.setProperty("javax.net.ssl.trustStore", keyStore.getFirst().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(keyStore.getSecond()));
        SSLUtil serverSsl = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(),
                "JKS", "server-cert"), null);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS",
                InetAddress.getByName("127.0.0.1"), port, serverSsl.createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, new File(ldifPath));
        server.startListening();
        return new LdapDirectory(server);
    }

    public static LdapDirectory start(int port) throws Exception {
        return start(port, DEFAULT_LDIF);
    }

    public int port() {
        return server.getListenPort();
    }

    /** What the app's host field takes. */
    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    /** Number of entries under ou=people. */
    public int countPeople() throws Exception {
        return server.countEntriesBelow("ou=people," + BASE_DN) - 1;
    }

    public void stop() {
        server.shutDown(true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10636;
        LdapDirectory directory = start(port, args.length > 1 ? args[1] : DEFAULT_LDIF);
        System.out.println("LDAPS directory " + BASE_DN + " on " + directory.hostAndPort()
                + " (" + directory.countPeople() + " people), trust store "
                + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }
}
