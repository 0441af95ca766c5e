package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import com.ixvoza.onm.widget.PageMarkedPhoneBook;
import com.ixvoza.onm.widget.PageNumericKeyboard;
import com.ixvoza.onm.widget.PageSystemPhoneBook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubs.EwsServer;
import stubs.GoogleServer;
import stubs.LdapDirectory;

/**
 * The contact jobs: adding an LDAP, Exchange or Google source from Preferences through the app's
 * screens against the stand-ins (LDAP over LDAPS, EWS, Google sign-in + token + feed), removing one;
 * the caller lookup and search over imported and device contacts, the phone book pages, the dial pad.
 * The host's part: sign-up through AppHost, a device contacts provider (in-memory SQLite), the
 * database opened as the start screen does, a registered browser, the redirect back into the app,
 * and Google's fixed https hosts mapped to the Google stand-in.
 */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    private static final String USER = "912345678";
    private static final long TIMEOUT_MILLIS = 20000;
    private static final long WAIT = 10000;

    private Application app;
    private Activity activity;
    private AppHost host;
    private final Map<Class<?>, ActivityController<? extends Activity>> others = new HashMap<>();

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
        if (host != null) host.close();
    }

    @Test
    public void ldapSourceAddedFromPreferencesImportsThenIsRemoved() throws Exception {
        LdapDirectory ldap = LdapDirectory.start(0);
        try {
            openSourceForm("LDAP");
            submitForm(ldap.hostAndPort(), "alice", "wrong");
            String error = app.getString(R.string.ph_contact_source_added_alert_error_title);
            assertTrue(host.await(() -> error.equals(ShadowToast.getTextOfLatestToast()), WAIT));
            openSourceForm("LDAP");
            submitForm(ldap.hostAndPort(), "alice", "alice-secret");
            assertTrue(host.visibleText(), awaitSourceRow("alice"));
        } finally {
            ldap.stop();
        }
        assertEquals("Bruno Costa", ContactLookup.findContact(app, "912000102").getName());

        sourceRow("alice").findViewById(R.id.send).performClick();
        host.step();
        host.tap(app.getString(R.string.android_r2_1_preferences_delete_contact_positive_button));
        assertNull(sourceRow("alice"));
        assertNull(ContactLookup.findContact(app, "912000102"));
        assertTrue(ContactCallDatabase.getInstance().getDistinctAccounts().isEmpty());
    }

    @Test
    public void exchangeSourceAddedFromPreferencesImports() throws Exception {
        EwsServer ews = EwsServer.start(0, "carla", "carla-secret");
        try {
            openSourceForm(app.getString(R.string.ph_preferences_source_microsoft_exchange));
            submitForm(ews.url(), "carla", "carla-secret");
            assertTrue(host.visibleText(), awaitSourceRow("carla"));
        } finally {
            ews.stop();
        }
        assertEquals("Diogo Reis", ContactLookup.findContact(app, "913000203").getName());
    }

    @Test
    public void googleSourceSignsInExchangesTheTokenAndImports() throws Exception {
        GoogleServer google = GoogleServer.start(0);
        System.setProperty(GOOGLE_PORT, String.valueOf(google.port()));
        try {
            mapGoogleHosts();
            registerBrowser();
            openSourceList();
            host.tap(app.getString(R.string.ph_preferences_source_google_contacts));
            // the host's part: AppAuth's activity opens the browser, which signs in and is sent back
            // to the app's redirect URI
            launchOther(AuthorizationManagementActivity.class);
            Intent redirect = browse(nextOther(Intent.ACTION_VIEW).getData());
            launchOther(RedirectUriReceiverActivity.class, redirect);
            launchOther(AuthorizationManagementActivity.class);
            // Preferences' list is read through its adapter: AppHost brings HomeActivity back with
            // start() after stop() (no restart), and its window is not laid out again
            assertTrue(host.visibleText(), host.await(() -> {
                View list = view(R.id.source_list);
                return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof SourceListAdapter
                        && ((RecyclerView) list).getAdapter().getItemCount() == 1;
            }, WAIT));
            assertEquals(google.account(), ContactCallDatabase.getInstance().getDistinctAccounts().get(0).getName());
        } finally {
            System.clearProperty(GOOGLE_PORT);
            google.stop();
        }
        assertEquals("Gil Antunes", ContactLookup.findContact(app, "214000303").getName());
    }

    @Test
    public void deviceContactIsNamedAndFound() throws Exception {
        assertEquals("Helena Dias", ContactLookup.findContact(app, "915000401").getName());
        assertTrue(search("Helena").contains("Helena Dias"));
        assertTrue(search("5000402").contains("Ivo Nunes"));
    }

    @Test
    public void importedContactIsNamedAndFound() throws Exception {
        // as the source tasks store a number
        ContactCallDatabase.getInstance().setContact("LDAP", "alice", "Bruno Costa", "912000102");
        ContactEntry2 bruno = ContactLookup.findContact(app, "912000102");
        assertEquals("Bruno Costa", bruno.getName());
        assertEquals(ContactSource.ContactSourceType.LDAP, bruno.getCategories().get(0));
        assertEquals(Arrays.asList("Bruno Costa"), search("Cost"));
        assertTrue(search("000102").contains("Bruno Costa"));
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

    // ---- the host's part for the screens ----------------------------------------------------------

    /** Signs up through the start screens (number, PIN from the stand-in) and opens Preferences. */
    private void signIn() throws Exception {
        host = new AppHost();
        assertTrue(host.current() + "\n" + host.visibleText(), host.signUp(USER, WAIT));
        host.tap(app.getString(R.string.android_r2_menu_preferences));
    }

    /** Preferences → the add button → the source types. */
    private void openSourceList() throws Exception {
        if (host == null) signIn();
        tapView(R.id.add_source_button);
    }

    /** The source types → the form of the type with this label. */
    private void openSourceForm(String label) throws Exception {
        openSourceList();
        host.tap(label);
        assertTrue(host.visibleText(), host.await(() -> view(R.id.host_input) != null, WAIT));
    }

    private void submitForm(String address, String user, String password) {
        ((EditText) view(R.id.host_input)).setText(address);
        ((EditText) view(R.id.username_input)).setText(user);
        ((EditText) view(R.id.password_input)).setText(password);
        tapView(R.id.button);
    }

    /** Steps until Preferences lists a configured source with this account. */
    private boolean awaitSourceRow(String account) {
        return host.await(() -> sourceRow(account) != null, WAIT);
    }

    private View sourceRow(String account) {
        View list = view(R.id.source_list);
        if (!(list instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            TextView line2 = row.findViewById(R.id.line2);
            if (line2 != null && account.contentEquals(line2.getText())) return row;
        }
        return null;
    }

    private View view(int id) {
        return host.current() == null ? null : host.current().getWindow().getDecorView().findViewById(id);
    }

    private void tapView(int id) {
        View v = view(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " in:\n" + host.visibleText(), v);
        v.performClick();
        host.step();
    }

    /** A browser is installed, as on a phone: AppAuth looks for one to open the sign-in page. */
    private void registerBrowser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Browser";
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(browser);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
                .addCategory(Intent.CATEGORY_BROWSABLE), info);
    }

    /** Runs the next intent the app sent for this AppAuth activity, as the system would. */
    private void launchOther(Class<? extends Activity> cls) {
        Intent intent = null;
        for (Intent i : host.otherIntents()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) intent = i;
        }
        assertNotNull("no intent for " + cls.getSimpleName() + " in " + host.otherIntents(), intent);
        host.otherIntents().remove(intent);
        launchOther(cls, intent);
    }

    private void launchOther(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> running = others.get(cls);
        if (running != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            running.newIntent(intent).resume();
        } else {
            // as the system does, an activity that finishes in onCreate goes no further
            running = Robolectric.buildActivity(cls, intent).create();
            if (!running.get().isFinishing()) running.start().postCreate(null).resume().visible();
            others.put(cls, running);
        }
        host.step();
    }

    private Intent nextOther(String action) {
        for (Intent i : host.otherIntents()) {
            if (action.equals(i.getAction())) {
                host.otherIntents().remove(i);
                return i;
            }
        }
        throw new AssertionError("no " + action + " intent in " + host.otherIntents());
    }

    /** The browser: opens the sign-in page and follows its redirect into the app's redirect URI. */
    private static Intent browse(Uri page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static final String GOOGLE_PORT = "contacts.test.googlePort";

    /**
     * https to Google's hosts goes to the Google stand-in over http (its port in a system property).
     * Set once for the JVM; https to any other host fails (nothing else is served here).
     */
    private static synchronized void mapGoogleHosts() {
        if (System.getProperty(GOOGLE_PORT + ".mapped") != null) return;
        System.setProperty(GOOGLE_PORT + ".mapped", "true");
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
                    String port = System.getProperty(GOOGLE_PORT);
                    if (port != null && (host.endsWith("google.com") || host.endsWith("googleapis.com"))) {
                        return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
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
