package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.onm.activity.home.HomeActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
        host = new AppHost();
        assertTrue(host.signUp(USER, WAIT));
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

    @Test
    public void blindTransferToANumberPickedFromSearch() {
        String call = blindTransferToCarla();
        assertTrue(host.await(() -> app().getString(R.string.L1_MonitorRequester_Transferred).equals(state(call)), WAIT));
        assertTrue(host.await(() -> card(call) == null, WAIT));
        assertEquals(null, badge());
        CallInfo logged = ContactCallDatabase.getInstance().getCallLogs().get(0);
        assertEquals(CallInfo.CallType.Transfer, logged.getType());
        assertEquals("213000202", logged.getToNumber());
    }

    @Test
    public void consultativeTransferBetweenTwoCalls() {
        host.tap(app().getString(R.string.ongoingcalls_title));
        String first = answeredCall("913000001");
        host.server.hold(first);
        String second = answeredCall("913000002");
        press(host.current().getWindow().getDecorView(), R.id.transfer_button);
        assertTrue(host.await(() -> card(first) == null && card(second) == null, WAIT));
        assertEquals(2, ContactCallDatabase.getInstance().getCallLogs().size());
        assertTrue(host.server.state().contains("\"calls\":[]"));
    }

    @Test
    public void conferenceAddsARefusedParticipantOnRetryAndRemovesItBySwipe() {
        ContactCallDatabase.getInstance().setContact("LDAP", "directory", "Diogo Reis", "913000203");
        host.tap(app().getString(R.string.ongoingcalls_title));
        String call = answeredCall("913000001");
        host.server.refuseNextParticipant();
        press(card(call), R.id.ongoing_calls_conference_start_button);
        search("Diogo");
        pick("Diogo Reis");
        assertTrue(host.visibleText(), await(() -> host.findByText(app().getString(R.string.ongoingcalls_conference_retry)) != null));
        host.tap(app().getString(R.string.ongoingcalls_conference_retry));
        assertTrue(await(() -> host.server.state().contains("\"parties\":[\"913000001\",\"351913000203\"]")));
        assertTrue(host.visibleText(), await(() -> host.findByText(app().getString(R.string.ongoingcalls_conference_retry)) == null
                && host.findByText("351913000203") != null));
        swipeLeft(row("351913000203"));
        assertTrue(((com.daimajia.swipe.SwipeLayout) row("351913000203")).isOpen());
        row("351913000203").findViewById(R.id.removeButton).performClick();
        assertTrue(await(() -> host.server.state().contains("\"parties\":[\"913000001\"]")));
        assertTrue(await(() -> host.findByText("351913000203") == null));
    }

    @Test
    public void newCallConfirmStartsTheDialer() {
        ContactCallDatabase.getInstance().setContact("LDAP", "directory", "Carla Sousa", "213000202");
        host.tap(app().getString(R.string.ongoingcalls_title));
        host.tap(app().getString(R.string.ongoingcalls_call_button));
        search("Carla");
        pick("Carla Sousa");
        assertTrue(host.visibleText().contains(app().getString(R.string.ongoingcalls_contacts_start_call_confirmation)));
        tapInDialog(app().getString(R.string.ongoingcalls_call_button));
        android.content.Intent dial = host.otherIntents().get(host.otherIntents().size() - 1);
        assertEquals(android.content.Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:213000202", dial.getDataString());
    }

    @Test
    public void callLogListsRecordedCallsAndHidesNames() {
        String call = blindTransferToCarla();
        String other = answeredCall("913000002");
        press(card(other), R.id.ongoing_calls_conference_start_button);
        search("Carla");
        pick("Carla Sousa");
        assertTrue(await(() -> ContactCallDatabase.getInstance().getCallLogs().size() >= 2));
        host.tap(app().getString(R.string.android_r2_menu_calllog));
        assertTrue(await(() -> host.visibleText().contains(app().getString(CallInfo.CallType.Conference.resId))));
        String text = host.visibleText();
        assertTrue(text, text.contains(app().getString(CallInfo.CallType.Transfer.resId)));
        assertTrue(text, text.contains("213000202") && !text.contains("Carla Sousa"));
        host.tap(app().getString(R.string.android_1_calllog_hide_names));
        assertTrue(await(() -> host.visibleText().contains("Carla Sousa")));
    }

    @Test
    public void closedChannelShowsItsDialogReconnectsAndLeavingHomeDeletesTheChannel() throws Exception {
        assertEquals(1, host.server.closeChannels(7));
        assertTrue(host.await(() -> host.findByText(app().getString(R.string.android_r2_1_reconnect)) != null, WAIT));
        assertTrue(host.visibleText().contains(app().getString(R.string.android_r2_1_comet_channel_closed_generic_error)));
        host.tap(app().getString(R.string.android_r2_1_reconnect));
        // the app has read the new channel once it subscribes on it
        assertTrue(host.await(() -> host.server.state().matches("(?s).*\"channelId\":\"ch-2\"[^}]*\"subscriptionId\":\"sub-.*"), WAIT));
        // Home goes to the background and comes back before it is left
        onHome(c -> c.pause().stop());
        onHome(c -> c.restart().resume());
        host.current().finish();
        assertTrue(host.await(() -> !host.server.state().contains("\"channelId\":\"ch-2\""), WAIT));
    }

    @Test
    public void phoneStatesShowTheHuntGroupBannerAndTheJumpBackBubble() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        String call = host.server.ring("913000001", null, "Sales line");
        assertTrue(host.await(() -> "1".equals(badge()), WAIT));
        onHome(c -> c.pause().stop());
        phoneState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "913000001");
        com.ixvoza.onm.widget.overlay.OverlayHuntGroup banner = overlay(com.ixvoza.onm.widget.overlay.OverlayHuntGroup.class);
        assertNotNull(banner);
        assertEquals("Sales line", text(banner, R.id.group));
        host.server.answer(call);
        phoneState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK, "913000001");
        assertEquals(null, overlay(com.ixvoza.onm.widget.overlay.OverlayHuntGroup.class));
        com.ixvoza.onm.widget.overlay.OverlayInCall bubble = overlay(com.ixvoza.onm.widget.overlay.OverlayInCall.class);
        assertTrue(bubble != null && bubble.getVisibility() == View.VISIBLE);
        bubble.findViewById(R.id.rlOverlayInCall).performClick();
        assertTrue(await(() -> isOn("HomeActivity") && host.findByText(app().getString(R.string.ongoingcalls_title)) != null
                && card(call) != null));
        phoneState(android.telephony.TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(null, overlay(com.ixvoza.onm.widget.overlay.OverlayInCall.class));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The host's part of a phone call: the telephony state changes and PHONE_STATE is broadcast. */
    private void phoneState(int state, String number) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        org.robolectric.Shadows.shadowOf(tm).setCallState(state, number);
        String name = state == android.telephony.TelephonyManager.CALL_STATE_RINGING ? android.telephony.TelephonyManager.EXTRA_STATE_RINGING
                : state == android.telephony.TelephonyManager.CALL_STATE_OFFHOOK ? android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK
                : android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
        app().sendBroadcast(new android.content.Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE, name)
                .putExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        host.step();
        host.step();
    }

    /** The shown overlay window of this class, or null. */
    private <T extends View> T overlay(Class<T> cls) {
        android.view.WindowManager wm = (android.view.WindowManager) app().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        return null;
    }

    /** The system moves Home through these lifecycle steps, e.g. pause and stop when the user goes to the home screen. */
    @SuppressWarnings("unchecked")
    private void onHome(java.util.function.Consumer<org.robolectric.android.controller.ActivityController<?>> steps) throws Exception {
        Field f = AppHost.class.getDeclaredField("activities");
        f.setAccessible(true);
        for (org.robolectric.android.controller.ActivityController<?> c : (java.util.List<org.robolectric.android.controller.ActivityController<?>>) f.get(host)) {
            if (c.get() instanceof HomeActivity) {
                steps.accept(c);
            }
        }
        host.step();
    }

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

    /** A call rung in and answered, once its card shows it active. */
    /** On Ongoing calls, a call from 913000001 is blind-transferred to the contact picked from search. */
    private String blindTransferToCarla() {
        ContactCallDatabase.getInstance().setContact("LDAP", "directory", "Carla Sousa", "213000202");
        host.tap(app().getString(R.string.ongoingcalls_title));
        String call = answeredCall("913000001");
        press(card(call), R.id.ongoing_calls_transfer_call_button);
        search("Carla");
        pick("Carla Sousa");
        return call;
    }

    private String answeredCall(String from) {
        String call = host.server.ring(from);
        assertTrue(host.await(() -> card(call) != null, WAIT));
        host.server.answer(call);
        assertTrue(host.await(() -> app().getString(R.string.L2_MonitorRequestor_Active).equals(state(call)), WAIT));
        return call;
    }

    private void press(View parent, int id) {
        View button = parent.findViewById(id);
        assertTrue("button " + app().getResources().getResourceEntryName(id) + " is disabled", button.isEnabled());
        button.performClick();
        host.step();
    }

    /** Types into the search panel of Ongoing calls. */
    private void search(String query) {
        EditText input = host.current().findViewById(R.id.search_query_input);
        assertTrue(input.isShown());
        input.setText(query);
        host.step();
    }

    /** Picks the search result with this name (its icon takes the tap). */
    private void pick(String name) {
        assertTrue(host.visibleText(), await(() -> host.findByText(name) != null));
        View row = host.findByText(name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.icon_contact_source).performClick();
        host.step();
    }

    /** Taps the button with this text in the shown dialog. */
    private void tapInDialog(String text) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View root = ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) {
                    if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                        v.performClick();
                        host.step();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The conference participant row showing this name. */
    private View row(String name) {
        View v = host.findByText(name);
        while (!(v instanceof com.daimajia.swipe.SwipeLayout)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger drags the row to the left over its whole width. */
    private void swipeLeft(View row) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, x = row.getWidth() - 1;
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        host.step();
    }

    /**
     * As AppHost.await, also letting the main looper's clock run one frame each step, so that views
     * laid out only in a layout pass (RecyclerView rows) are made.
     */
    private boolean await(java.util.function.BooleanSupplier condition) {
        return host.await(() -> {
            // A layout requested during a layout pass leaves the decor view flagged, which stops later
            // requests short of the window; a device's window manager relayouts the window often
            // enough to clear that, Robolectric's does not.
            View decor = host.current().getWindow().getDecorView();
            if (decor.isLayoutRequested() && !decor.getViewRootImpl().isLayoutRequested()) {
                decor.getViewRootImpl().requestLayout();
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
            return condition.getAsBoolean();
        }, WAIT);
    }

    private boolean isOn(String activity) {
        return host.current() != null && host.current().getClass().getSimpleName().equals(activity);
    }

    /** The active-calls badge text, or null while it is hidden. */
    private String badge() {
        Activity a = host.current();
        TextView badge = a == null ? null : (TextView) a.findViewById(R.id.active_calls_number);
        return badge == null || badge.getVisibility() != View.VISIBLE ? null : badge.getText().toString();
    }

}
