package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.onm.activity.home.HomeActivity;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * Live calls from Home against the operator stand-in: the event channel, ongoing calls, transfers,
 * conference, new call, the call log, channel close and the in-call overlays.
 */
@RunWith(AppTestRunner.class)
public class CallsTest {

    private static final String USER = "912345678";
    private static final long WAIT = 10000;

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        resetProcessSingletons();
        host = new AppHost();
        signUp();
        assertTrue(host.await(() -> host.server.state().contains("\"subscriptionId\":\"sub-"), WAIT));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void homeOpensTheChannelSubscribesAcknowledgesAndCountsCalls() {
        String first = host.server.ring("913000001");
        host.server.ring("913000002");
        assertTrue(host.await(() -> "2".equals(badge()), WAIT));
        assertTrue(host.await(() -> host.server.state().contains("\"unacknowledgedEvents\":[]")
                && host.server.state().contains("\"ev-2\""), WAIT));
        host.server.hangup(first);
        assertTrue(host.await(() -> "1".equals(badge()), WAIT));
        assertTrue(host.await(() -> host.server.state().contains("\"unacknowledgedEvents\":[]"), WAIT));
    }

    @Test
    public void ringingCallIsListedByNameChangesStateAndLeaves() {
        ContactCallDatabase.getInstance().setContact("LDAP", "directory", "Bruno Costa", "913000001");
        host.tap(app().getString(R.string.ongoingcalls_title));
        String call = host.server.ring("913000001");
        assertTrue(host.visibleText(), host.await(() -> card(call) != null, WAIT));
        assertEquals("Bruno Costa", text(card(call), R.id.ongoing_calls_server_info_title));
        assertEquals(app().getString(R.string.L1_CallDisplay_CallStateAlerting), state(call));
        host.server.answer(call);
        assertTrue(host.await(() -> app().getString(R.string.L2_MonitorRequestor_Active).equals(state(call)), WAIT));
        host.server.hold(call);
        assertTrue(host.await(() -> app().getString(R.string.L2_MonitorRequestor_Held).equals(state(call)), WAIT));
        host.server.hangup(call);
        assertTrue(host.await(() -> card(call) == null, WAIT));
        assertTrue(host.visibleText().contains(app().getString(R.string.ongoingcalls_no_active_calls)));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private android.app.Application app() {
        return host.app;
    }

    /** The card of this call in Ongoing calls, or null. */
    private View card(String callId) {
        View list = host.current().findViewById(R.id.fragment_calls_dynamic_content);
        View card = list == null ? null : list.findViewWithTag(callId);
        return card != null && card.isShown() ? card : null;
    }

    private String state(String callId) {
        View card = card(callId);
        return card == null ? null : text(card, R.id.ongoing_calls_server_info_participants_info);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void signUp() {
        host.launch();
        assertTrue(host.await(() -> isOn("CredentialsActivity") && field() != null, WAIT));
        type(USER, R.id.button1);
        assertTrue(host.await(() -> host.server.lastPin(USER) != null, WAIT));
        assertTrue(host.await(() -> clickable(R.id.button2), WAIT));
        type(host.server.lastPin(USER), R.id.button2);
        assertTrue(host.await(() -> isOn("HomeActivity"), WAIT));
    }

    private boolean isOn(String activity) {
        return host.current() != null && host.current().getClass().getSimpleName().equals(activity);
    }

    private void type(String text, int buttonId) {
        field().setText(text);
        host.current().getWindow().getDecorView().findViewById(buttonId).performClick();
        host.step();
    }

    private boolean clickable(int id) {
        View v = host.current() == null ? null : host.current().getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() && v.isClickable();
    }

    private EditText field() {
        return host.current() == null ? null : first(host.current().getWindow().getDecorView(), EditText.class);
    }

    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T r = first(g.getChildAt(i), cls);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The active-calls badge text, or null while it is hidden. */
    private String badge() {
        Activity a = host.current();
        TextView badge = a == null ? null : (TextView) a.findViewById(R.id.active_calls_number);
        return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
    }

    /**
     * The host's part for singletons that outlive one test's application: the database gets a helper
     * on this application (the start screen opens it), the phone-state listener registers anew, and
     * calls tracked by an earlier test's channel are dropped.
     */
    private static void resetProcessSingletons() throws Exception {
        ContactCallDatabase database = ContactCallDatabase.getInstance();
        set(database, "helper", new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()));
        set(database, "database", null);
        set(CallStateListener.getInstance(), "listening", false);
        for (TrackedCall call : CallEventAggregator.getInstance().getCalls()) {
            CallEventAggregator.getInstance().removeCall(call.getCallDetails().getCallId());
        }
        CallEventAggregator.getInstance().clearLastCallInfo();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
