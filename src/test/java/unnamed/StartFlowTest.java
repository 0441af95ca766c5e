package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.onm.R;
import com.ixvoza.onm.widget.ClickSpan;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start of the app as a user goes through it: cold start, sign-up with an SMS PIN, restart with
 * the saved session, the Home menu, and the server's update prompt and error codes.
 */
@RunWith(AppTestRunner.class)
public class StartFlowTest {

    private static final String NUMBER = "912345678";
    private static final long WAIT = 15000;

    private AppHost host;
    private HttpServer faults;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
        if (faults != null) {
            faults.stop(0);
        }
    }

    @Test
    public void coldStartWithoutSessionOpensNumberScreen() {
        host.launch();
        assertTrue(awaitNumberScreen());
        assertEquals("CredentialsActivity", currentName());
        assertTrue(host.visibleText().contains("Step 1 of 2"));
    }

    @Test
    public void requestPinAcceptsOnlyPortugueseMobileNumbers() {
        host.launch();
        assertTrue(awaitNumberScreen());

        host.typeAndTap("212345678", R.id.button1);
        assertTrue(host.awaitText(text(R.string.android_error_number_format), WAIT));
        assertNull(host.server.lastPin("212345678"));
        host.tap(text(R.string.android_ok));
        assertTrue(host.visibleText().contains("Step 1 of 2"));

        host.typeAndTap(" " + NUMBER + " ", R.id.button1);
        assertTrue(awaitPinScreen());
        assertTrue(host.visibleText().contains("+351" + NUMBER));
        assertNotNull(host.server.lastPin(NUMBER));
    }

    @Test
    public void rightPinStoresSessionFetchesDataAndOpensHome() {
        toPinScreen();
        String pin = host.server.lastPin(NUMBER);
        host.typeAndTap(pin.equals("000000") ? "111111" : "000000", R.id.button2);
        assertTrue(host.awaitText(text(R.string.android_r2_alert_error_pin_mismatch), WAIT));
        host.tap(text(R.string.android_ok));
        assertTrue(awaitPinScreen());

        // the stand-in keeps a PIN until it is used, so the right one still works
        host.typeAndTap(pin, R.id.button2);
        assertTrue(awaitHome());
        assertNotEquals("-1", PrefsHelper.loadPrefEncrypted(host.app, "REST_SESSION", "-1"));
        CacheManager cache = CacheManager.getInstance();
        assertFalse(CollectionUtil.isEmpty(cache.getHuntGroups()));
        assertFalse(CollectionUtil.isEmpty(cache.getManagers()));
        assertEquals("Cancelar", cache.getText("android.r2.cancel", R.string.android_r2_cancel));
    }

    @Test
    public void resendSendsANewPinAndChangeNumberGoesBack() {
        toPinScreen();
        String first = host.server.lastPin(NUMBER);
        tapId(R.id.button1); // "Send the PIN again"
        assertTrue(host.await(() -> !first.equals(host.server.lastPin(NUMBER)), WAIT));
        assertTrue(awaitPinScreen());

        tapSpan(text(R.string.android_r2_confirmpin_change));
        assertTrue(awaitNumberScreen());
        assertFalse(host.visibleText().contains("Step 2 of 2"));
    }

    @Test
    public void restartWithSavedSessionGoesHomeWithoutNumberScreen() {
        signUp();
        host.current().onBackPressed(); // Home's first screen: back finishes
        host.step();
        assertEquals(null, host.current());

        host.launch();
        List<String> seen = new ArrayList<>();
        assertTrue(host.await(() -> {
            seen.add(currentName());
            return "HomeActivity".equals(currentName());
        }, WAIT));
        assertFalse(seen.toString(), seen.contains("CredentialsActivity"));
    }

    @Test
    public void homeMenuListsCachedItemsOpensScreensAndBackFinishes() {
        signUp();
        settle();
        String text = host.visibleText();
        for (int id : new int[] {R.string.android_r2_menu_overview, R.string.android_r2_1_menu_activecalls,
                R.string.android_r2_menu_donotdisturb, R.string.android_r2_menu_callforward,
                R.string.android_r2_menu_callscreen, R.string.android_r2_menu_callwaiting,
                R.string.android_r2_menu_huntgroups, R.string.android_r2_menu_howphonesring,
                R.string.android_r2_menu_calllog, R.string.android_r2_menu_preferences}) {
            assertTrue(text(id), text.contains(text(id)));
        }
        assertTrue(fragment() instanceof OverviewFragment);

        host.tap(text(R.string.features_menu)); // opens the menu
        settle();
        assertEquals(dp(144), host.current().findViewById(R.id.content_layout).getTranslationX(), 1f);
        host.tap(text(R.string.android_r2_menu_callwaiting));
        settle();
        assertTrue(fragment() instanceof SettingsFragment);
        assertEquals(0f, host.current().findViewById(R.id.content_layout).getTranslationX(), 1f);

        host.current().onBackPressed(); // back to Overview
        host.step();
        assertTrue(fragment() instanceof OverviewFragment);
        Activity home = host.current();
        home.onBackPressed();
        host.step();
        assertTrue(home.isFinishing() || home.isDestroyed());
    }

    @Test
    public void updateRequiredShowsPromptWhoseUpdateOpensTheStore() {
        String store = "https://store.example.com/onm";
        host.server.requireUpdate(store);
        toPinScreen();
        host.typeAndTap(host.server.lastPin(NUMBER), R.id.button2);
        assertTrue(host.awaitText(text(R.string.alert_error_update), WAIT));

        Activity credentials = host.current();
        host.tap(text(R.string.r2_update));
        assertTrue(host.await(() -> !host.otherIntents().isEmpty(), WAIT));
        Intent view = host.otherIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getDataString());
        assertTrue(credentials.isFinishing() || credentials.isDestroyed());
    }

    @Test
    public void serviceAndPolicyErrorCodesShowTheirMessages() throws Exception {
        host.launch();
        assertTrue(awaitNumberScreen());
        String[] reply = {"{\"statusCode\":2,\"statusMessage\":\"SVC0001\",\"sessionID\":-1}"};
        serveFaults(reply);

        host.typeAndTap(NUMBER, R.id.button1);
        assertTrue(host.awaitText(host.app.getString(ServiceUtil.getServiceResId("SVC0001")), WAIT));
        host.tap(text(R.string.r2_ok));

        reply[0] = "{\"statusCode\":3,\"statusMessage\":\"POL0002\",\"sessionID\":-1}";
        host.typeAndTap(NUMBER, R.id.button1);
        assertTrue(host.awaitText(host.app.getString(ServiceUtil.getPolicyResId("POL0002")), WAIT));
        host.tap(text(R.string.r2_ok));
        assertTrue(host.visibleText().contains("Step 1 of 2"));
    }

    // ---- rules the jobs rest on ---------------------------------------------------------------

    @Test
    public void updateLaterContinuesSignUpAndThePromptIsShownOncePerProcess() {
        host.server.requireUpdate("https://store.example.com/onm");
        toPinScreen();
        host.typeAndTap(host.server.lastPin(NUMBER), R.id.button2);
        assertTrue(host.awaitText(text(R.string.alert_error_update), WAIT));
        host.tap(text(R.string.r2_later));
        assertTrue(awaitHome());
        assertTrue(host.otherIntents().isEmpty());

        // a second sign-up in the same process is not asked again
        host.current().onBackPressed();
        host.step();
        PrefsHelper.savePrefEncrypted(host.app, "REST_SESSION", "-1");
        toPinScreen();
        host.typeAndTap(host.server.lastPin(NUMBER), R.id.button2);
        assertTrue(awaitHome());
    }

    @Test
    public void restartWithAnExpiredSessionRenewsItAndStillGoesHome() {
        signUp();
        String before = PrefsHelper.loadPrefEncrypted(host.app, "REST_SESSION", "-1");
        host.current().onBackPressed();
        host.step();
        assertEquals(1, host.server.expireSessions(NUMBER));

        host.launch();
        assertTrue(awaitHome());
        String after = PrefsHelper.loadPrefEncrypted(host.app, "REST_SESSION", "-1");
        assertNotEquals("-1", after);
        assertNotEquals(before, after);
    }

    // ---- host helpers ------------------------------------------------------------------------

    private void signUp() {
        toPinScreen();
        host.typeAndTap(host.server.lastPin(NUMBER), R.id.button2);
        assertTrue(awaitHome());
    }

    private void toPinScreen() {
        host.launch();
        assertTrue(awaitNumberScreen());
        host.typeAndTap(NUMBER, R.id.button1);
        assertTrue(awaitPinScreen());
    }

    private boolean awaitNumberScreen() {
        return host.await(() -> "CredentialsActivity".equals(currentName())
                && host.visibleText().contains("Step 1 of 2") && host.field() != null, WAIT);
    }

    private boolean awaitPinScreen() {
        return host.await(() -> host.visibleText().contains("Step 2 of 2") && host.field() != null
                && host.current().findViewById(R.id.button2) != null, WAIT);
    }

    private boolean awaitHome() {
        return host.await(() -> "HomeActivity".equals(currentName()), WAIT);
    }

    private String currentName() {
        Activity a = host.current();
        return a == null ? null : a.getClass().getSimpleName();
    }

    private Fragment fragment() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    private float dp(int dp) {
        return dp * host.app.getResources().getDisplayMetrics().density;
    }

    private void tapId(int id) {
        host.current().findViewById(id).performClick();
        host.step();
    }

    /** Taps the link (click span) shown with this text. */
    private void tapSpan(String text) {
        TextView v = (TextView) host.findByText(text);
        assertNotNull("no link " + text, v);
        ClickSpan<?>[] spans = ((Spanned) v.getText()).getSpans(0, v.getText().length(), ClickSpan.class);
        spans[0].onClick(v);
        host.step();
    }

    /** Lets time pass on the main looper, so animations (the menu slide) run to their end. */
    private void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.step();
        }
    }

    /** An operator server that answers every JSON request with reply[0] (an error document). */
    private void serveFaults(String[] reply) throws Exception {
        faults = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        faults.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        faults.start();
        System.setProperty(NetworkHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + faults.getAddress().getPort());
    }
}
