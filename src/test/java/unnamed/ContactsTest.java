package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvoza.onm.widget.PageMarkedPhoneBook;
import com.ixvoza.onm.widget.PageNumericKeyboard;
import com.ixvoza.onm.widget.PageSystemPhoneBook;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.EwsServer;
import stubs.GoogleServer;
import stubs.LdapDirectory;

/**
 * The contact sources against their stand-ins (LDAP over LDAPS, EWS, Google token + feed), the caller
 * lookup and search over the imported and device contacts, the phone book pages and the dial pad.
 * The host's part: a device contacts provider (in-memory SQLite), the database opened as the start
 * screen does, and Google's hosts mapped to the Google stand-in.
 */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    private static final String USER = "912345678";
    private static final long TIMEOUT_MILLIS = 20000;

    private static volatile int googlePort;

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance().setUsername(USER);
        reopenDatabase();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ContactSource source : ContactCallDatabase.getInstance().getDistinctAccounts()) {
            ContactCallDatabase.getInstance().deleteAccountContacts(source.getName(), source.getSourceType().name());
        }
    }

    @Test
    public void ldapImportListsLooksUpAndRemoves() throws Exception {
        LdapDirectory ldap = LdapDirectory.start(0);
        try {
            Integer count = new LdapContactsTask(activity).queryContacts(new ContactParams(ldap.hostAndPort(), "alice", "alice-secret"));
            assertEquals(Integer.valueOf(2), count);
        } finally {
            ldap.stop();
        }
        List<ContactSource> sources = ContactCallDatabase.getInstance().getDistinctAccounts();
        assertEquals(1, sources.size());
        assertEquals(ContactSource.ContactSourceType.LDAP, sources.get(0).getSourceType());
        assertEquals("alice", sources.get(0).getName());

        ContactEntry2 bruno = ContactLookup.findContact(app, "912000102");
        assertNotNull(bruno);
        assertEquals("Bruno Costa", bruno.getName());
        assertEquals(ContactSource.ContactSourceType.LDAP, bruno.getCategories().get(0));
        assertEquals("Alice Martins", ContactLookup.findContact(app, "351912000101").getName());

        List<String> byName = search("Mart");
        assertTrue(byName.toString(), byName.contains("Alice Martins"));
        assertFalse(byName.toString(), byName.contains("Bruno Costa"));
        assertTrue(search("0000103").contains("Bruno Costa"));

        assertTrue(ContactCallDatabase.getInstance().deleteAccountContacts("alice", "LDAP"));
        assertTrue(ContactCallDatabase.getInstance().getDistinctAccounts().isEmpty());
        assertNull(ContactLookup.findContact(app, "912000102"));
    }

    @Test
    public void ldapWrongPasswordShowsTheError() throws Exception {
        LdapDirectory ldap = LdapDirectory.start(0);
        try {
            new LdapContactsTask(activity).execute(new ContactParams(ldap.hostAndPort(), "alice", "wrong"));
            assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        } finally {
            ldap.stop();
        }
        assertEquals(app.getString(R.string.ph_contact_source_added_alert_error_title), ShadowToast.getTextOfLatestToast());
        assertTrue(ContactCallDatabase.getInstance().getDistinctAccounts().isEmpty());
    }

    @Test
    public void exchangeImport() throws Exception {
        EwsServer ews = EwsServer.start(0, "carla", "carla-secret");
        try {
            Integer count = new ExchangeContactsTask(activity).queryContacts(new ContactParams(ews.url(), "carla", "carla-secret"));
            assertEquals(Integer.valueOf(3), count);
            assertNull(new ExchangeContactsTask(activity).queryContacts(new ContactParams(ews.url(), "carla", "wrong")));
        } finally {
            ews.stop();
        }
        assertEquals("Carla Sousa", ContactLookup.findContact(app, "213000202").getName());
        assertEquals("Diogo Reis", ContactLookup.findContact(app, "913000203").getName());
        assertEquals(ContactSource.ContactSourceType.MicrosoftExchange,
                ContactCallDatabase.getInstance().getDistinctAccounts().get(0).getSourceType());
    }

    @Test
    public void googleTokenExchangeAndFeedImport() throws Exception {
        mapGoogleHosts();
        GoogleServer google = GoogleServer.start(0);
        googlePort = google.port();
        try {
            String token = exchangeCode(google.issueCode());
            Integer count = new GoogleContactsTask(activity).fetchContacts(token);
            assertEquals(Integer.valueOf(2), count);
        } finally {
            google.stop();
        }
        List<ContactSource> sources = ContactCallDatabase.getInstance().getDistinctAccounts();
        assertEquals("user@example.com", sources.get(0).getName());
        assertEquals(ContactSource.ContactSourceType.GoogleContacts, sources.get(0).getSourceType());
        assertEquals("Gil Antunes", ContactLookup.findContact(app, "214000303").getName());
    }

    @Test
    public void deviceContactIsNamedAndFound() throws Exception {
        assertEquals("Helena Dias", ContactLookup.findContact(app, "915000401").getName());
        assertTrue(search("Helena").contains("Helena Dias"));
        assertTrue(search("5000402").contains("Ivo Nunes"));
    }

    @Test
    public void phoneBookPagesListAndFilter() throws Exception {
        PageSystemPhoneBook all = (PageSystemPhoneBook) LayoutInflater.from(activity).inflate(R.layout.page_system_phone_book, null);
        ListView allList = all.findViewById(R.id.phonebook_list);
        assertTrue(await(() -> allList.getVisibility() == View.VISIBLE));
        assertEquals(2, contactRows(allList));

        PageMarkedPhoneBook starred = (PageMarkedPhoneBook) LayoutInflater.from(activity).inflate(R.layout.page_marked_phone_book, null);
        ListView starredList = starred.findViewById(R.id.phonebook_list);
        assertTrue(await(() -> starredList.getVisibility() == View.VISIBLE));
        assertEquals(1, contactRows(starredList));

        ((EditText) all.findViewById(R.id.search_field)).setText("5000402");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contactRows(allList));
        ((EditText) all.findViewById(R.id.search_field)).setText("nobody");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, all.findViewById(R.id.text).getVisibility());
    }

    @Test
    public void dialPadTypesDeletesAndHandsOver() {
        PageNumericKeyboard pad = (PageNumericKeyboard) LayoutInflater.from(activity).inflate(R.layout.page_numeric_keyboard, null);
        final AtomicReference<String> primary = new AtomicReference<>();
        pad.setCallback(new PageNumericKeyboard.Callback() {
            @Override
            public void onPrimaryAction(View source, String inputText) {
                primary.set(inputText);
            }

            @Override
            public void onSecondaryAction(View source, String inputText) {
            }
        });
        EditText field = pad.findViewById(R.id.page_ntc_input_field);
        pad.findViewById(R.id.layout_keys_item_num9).performClick();
        pad.findViewById(R.id.layout_keys_item_num1).performClick();
        pad.findViewById(R.id.layout_keys_item_num2).performClick();
        pad.findViewById(R.id.layout_keys_item_num0).performLongClick();
        assertEquals("912+", field.getText().toString());
        pad.findViewById(R.id.layout_keys_action_right).performClick();
        assertEquals("912", field.getText().toString());
        pad.findViewById(R.id.layout_keys_action_middle).performClick();
        assertEquals("912", primary.get());
        pad.findViewById(R.id.layout_keys_action_right).performLongClick();
        assertEquals("", field.getText().toString());
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /**
     * ContactCallDatabase is a process singleton, and Robolectric closes every database after a test:
     * give it a helper on this test's application and open it, as the start screen does.
     */
    private void reopenDatabase() throws Exception {
        ContactCallDatabase database = ContactCallDatabase.getInstance();
        java.lang.reflect.Field helper = ContactCallDatabase.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(database, new DatabaseHelper(app));
        java.lang.reflect.Field connection = ContactCallDatabase.class.getDeclaredField("database");
        connection.setAccessible(true);
        connection.set(database, null);
        database.getWritableDatabase();
    }

    private List<String> search(String query) throws Exception {
        final List<String> names = new ArrayList<>();
        final boolean[] done = { false };
        ContactLookup.searchContacts(app, query, true, new ContactLookup.LookupCallback() {
            @Override
            public void onLoaderCreated(androidx.loader.content.CursorLoader loader) {
            }

            @Override
            public void onContactsFound(List<ContactEntry2> contacts) {
                for (ContactEntry2 contact : contacts) names.add(contact.getName());
                done[0] = true;
            }
        });
        assertTrue(await(() -> done[0]));
        return names;
    }

    private static int contactRows(ListView list) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SearchableNode) rows++;
        }
        return rows;
    }

    private boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The token request AppAuth makes after the sign-in redirect, sent to Google's fixed URL. */
    private static String exchangeCode(String code) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.googleapis.com/oauth2/v4/token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("code=" + code + "&grant_type=authorization_code&redirect_uri=pt.vodafone.onm%3A%2Foauth2callback&client_id=test")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return json.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        }
    }

    private static boolean hostsMapped;

    /**
     * The host's part for Google: https to Google's hosts goes to the stand-in over http. Set once
     * for the JVM; https to any other host fails (nothing else is served here).
     */
    private static synchronized void mapGoogleHosts() {
        if (hostsMapped) return;
        hostsMapped = true;
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!"https".equals(protocol)) return null;
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return openConnection(url, null);
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                    String host = url.getHost();
                    if (host.endsWith("google.com") || host.endsWith("googleapis.com")) {
                        return new URL("http", "127.0.0.1", googlePort, url.getFile()).openConnection();
                    }
                    throw new IOException("No https host but Google's is served here: " + host);
                }
            };
        });
    }

    /** Device contacts provider: two contacts with a phone (Helena starred), in memory. */
    public static class DeviceContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT, photo_uri TEXT, has_phone_number INTEGER, starred INTEGER)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data4 TEXT, data2 INTEGER, data3 TEXT)");
            db.execSQL("INSERT INTO contacts VALUES (1, 'Helena Dias', NULL, NULL, 1, 1), (2, 'Ivo Nunes', NULL, NULL, 1, 0)");
            db.execSQL("INSERT INTO phones VALUES (1, 1, 'Helena Dias', '915 000 401', '+351915000401', 2, NULL), (2, 2, 'Ivo Nunes', '915000402', '+351915000402', 2, NULL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
