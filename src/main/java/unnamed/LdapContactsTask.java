/*
 * Imports contacts from an LDAP directory into the contact database. queryContacts opens a TLS
 * connection through connectLdap and searches the people subtree for every entry that has a uid.
 * It closes the connection, then stores each mobile number under the LDAP source and the username.
 * A search that fails part way still yields whatever entries came back.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ssl.HostNameSSLSocketVerifier;
import com.unboundid.util.ssl.SSLUtil;

import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

public class LdapContactsTask extends ContactSourceTask {
    protected static final String TAG = "aiw";

    public LdapContactsTask(Context context) {
        super(context, ContactSource.ContactSourceType.LDAP);
    }

    private LDAPConnection connectLdap(ContactParams params) throws LDAPException {
        SSLUtil sslContext = new SSLUtil();

        SSLSocketFactory sslSocketFactory;

        try {
            sslSocketFactory = sslContext.createSSLSocketFactory();
        } catch (Exception e) {
            // Any failure to build the TLS socket factory is turned into a local LDAP error, so it
            // leaves through the method's declared LDAPException.
            throw new LDAPException(ResultCode.LOCAL_ERROR);
        }

        LDAPConnectionOptions connectionOptions = new LDAPConnectionOptions();
        // Sets a 30 second connect timeout, no automatic reconnect, and messages of up to 1048576
        // bytes (1 MiB). It also adds a host name check on the server certificate that accepts
        // wildcards.
        connectionOptions.setConnectTimeoutMillis(30000);
        connectionOptions.setAutoReconnect(false);
        connectionOptions.setMaxMessageSize(1048576);
        connectionOptions.setSSLSocketVerifier(new HostNameSSLSocketVerifier(true));

        int port = 443;
        String host = params.getUrl().replace("https://", "").replace("http://", "");
        host = "https://" + host;

        try {
            URL url = new URL(host);

            if (url.getPort() > 0) {
                port = url.getPort();
            }

            host = url.getHost();
            Log.d(TAG, url.getHost() + ":" + url.getPort());
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalFormedException: " + e);
        }

        LDAPConnection connection = new LDAPConnection(sslSocketFactory, connectionOptions, host, port);

        // Binds only when both the username and the password are present; otherwise the connection
        // is returned unbound.
        if (params.getUsername() != null && params.getPassword() != null) {
            try {
                connection.bind(String.format("uid=%s, ou=people, dc=example, dc=com", escapeDnValue(params.getUsername())), params.getPassword());
            } catch (LDAPException e) {
                // Closes the connection before rethrowing, so a failed bind does not leave it
                // open.
                connection.close();
                throw e;
            }
        }

        return connection;
    }

    // Escapes characters that have a special meaning inside a DN attribute value.
    private static String escapeDnValue(String value) {
        // For example, "Smith, J" becomes "Smith\, J", and a leading "#" gets a backslash before
        // it.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            boolean edge = (i == 0 && (ch == ' ' || ch == '#')) || (i == value.length() - 1 && ch == ' ');
            if (edge || ",+\"\\<>;=".indexOf(ch) >= 0) {
                builder.append('\\');
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    @Override
    protected Integer queryContacts(ContactParams... params) {
        LDAPConnection connection = null;
        SearchResult searchResult;

        try {
            connection = connectLdap(params[0]);

            // Matches every entry with a uid across the whole subtree and requests only mobile, sn
            // and givenName. The search is capped at 100000 entries and 30 seconds.
            Filter filter = Filter.create("(uid=*)");
            SearchRequest searchRequest = new SearchRequest("ou=people, dc=example, dc=com", SearchScope.SUB,
                    filter, "mobile", "sn", "givenName");
            searchRequest.setSizeLimit(100000);
            searchRequest.setTimeLimitSeconds(30);

            searchResult = connection.search(searchRequest);
        } catch (LDAPSearchException e) {
            // A failed search still carries the result received so far.
            searchResult = e.getSearchResult();
        } catch (LDAPException e) {
            // Wrapping a connect or bind failure yields a SearchResult that carries its result
            // code for the logging below.
            searchResult = new LDAPSearchException(e).getSearchResult();
        } finally {
            // Runs on both success and failure, so the connection is closed before any entry is
            // stored.
            if (connection != null) {
                connection.close();
            }
        }

        Log.d(TAG, "Result: [" + searchResult.getResultCode() + "]");

        if (searchResult.getSearchEntries() != null) {
            Log.d(TAG, "Entries Size: [" + searchResult.getSearchEntries().size() + "]");

            for (int i = 0; i < searchResult.getSearchEntries().size(); i++) {
                SearchResultEntry ldapEntry = searchResult.getSearchEntries().get(i);

                // Each entry needs givenName, sn and mobile and is skipped without them; only the first name values are used,
                // and every mobile number is stored without its international prefix, brackets,
                // dashes or spaces.
                if (ldapEntry.getAttribute("givenName") == null || ldapEntry.getAttribute("sn") == null
                        || ldapEntry.getAttribute("mobile") == null) {
                    continue;
                }
                String name = ldapEntry.getAttribute("givenName").getValues()[0] + " " + ldapEntry.getAttribute("sn").getValues()[0];
                String[] mobile = ldapEntry.getAttribute("mobile").getValues();

                for (String number : mobile) {
                    number = StringUtil.stripInternationalPrefix(number);
                    number = number.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

                    // Each number becomes its own database entry, keyed by source name and the
                    // username from the params.
                    ContactCallDatabase.getInstance().setContact(ContactSource.ContactSourceType.LDAP.name(), params[0].getUsername(), name, number);
                }
            }

            // Counts every returned entry, including those skipped for missing attributes. A null
            // entry list returns null, which showResult reports as an error.
            return searchResult.getSearchEntries().size();
        }

        return null;
    }

    @Override
    protected Integer doInBackground(ContactParams... params) {
        return queryContacts(params);
    }
}
