package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.onm.R;
import com.ixvoza.onm.widget.ClickSpan;
import com.ixvoza.onm.widget.SliderLayout;
import com.ixvoza.onm.widget.TextEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screens, each reached from HomeActivity's menu after signing up through the app,
 * against the operator stand-in: each change reaches the stand-in's state and shows again after the
 * screen is reloaded from the menu.
 */
@RunWith(AppTestRunner.class)
public class FeatureScreensTest {

    private static final String MOBILE = "351912345678";
    private static final String DESK = "+351212345678";
    private static final long WAIT = 8000;

    private AppHost host;

    @Before
    public void signUp() throws Exception {
        host = new AppHost();
        assertTrue(host.visibleText(), host.signUp("912345678", WAIT));
        assertTrue(host.await(() -> host.current() != null && host.current().getClass().getSimpleName().equals("HomeActivity")
                && host.visibleText().contains("to use feature 1"), WAIT));
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void overviewListsExtensionsWithHelpLinkAndNumber() {
        String text = host.visibleText();
        assertTrue(text, text.contains("Dial " + MOBILE + " to use feature 1 (Voicemail)"));
        assertTrue(text, text.contains("Dial " + DESK + " to use feature 2 (*98)"));
        TextView help = (TextView) host.current().findViewById(R.id.side_main_cell_label);
        for (ClickSpan<?> span : ((Spanned) help.getText()).getSpans(0, help.length(), ClickSpan.class)) {
            span.onClick(help);
        }
        host.step();
        List<String> sent = new ArrayList<>();
        for (Intent i : host.otherIntents()) {
            sent.add(i.getAction() + " " + i.getDataString());
        }
        assertTrue(sent.toString(), sent.contains(Intent.ACTION_VIEW + " http://www.example.com/help"));
        assertTrue(sent.toString(), sent.contains(Intent.ACTION_DIAL + " tel:16000"));
    }

    @Test
    public void callForwardingOnOffRefusedNumberAndAlwaysDisablesTheOthers() throws Exception {
        open("Call forwarding", "Calls are not forwarded.");
        String[] labels = {"All calls", "When not answered", "When busy", "When not reachable"};
        String[] types = {"cfu", "cfna", "cfb", "cfnr"};
        saveForward(labels[0], "12");
        assertTrue(host.visibleText().contains("The number is not valid."));
        host.tap("OK");
        assertFalse(forward("cfu").getBoolean("status"));
        for (int n = 3; n >= 0; n--) {
            final String type = types[n];
            saveForward(labels[n], "0123456789");
            awaitState(() -> forward(type).getBoolean("status") && "0123456789".equals(forward(type).getString("destination")));
            if (n == 0) {
                break;
            }
            expand(MOBILE);
            click(row(labels[n], 0).findViewById(R.id.toggle_button));
            awaitState(() -> !forward(type).getBoolean("status"));
        }
        reload("Call forwarding", "All calls are forwarded to 0123456789.");
        expand(MOBILE);
        for (int n = 1; n < 4; n++) {
            assertFalse(labels[n], row(labels[n], 0).findViewById(R.id.toggle_button).isEnabled());
        }
        click(row(labels[0], 0).findViewById(R.id.toggle_button));
        awaitState(() -> !forward("cfu").getBoolean("status"));
        assertTrue(host.awaitText("Calls are not forwarded.", WAIT));
    }

    @Test
    public void doNotDisturbOnOffFromDurationAndAbsenceReason() throws Exception {
        open("Do not disturb", "Do not disturb is off.");
        click(row(DESK, 0).findViewById(R.id.toggle_button));
        awaitState(() -> dnd(1).getBoolean("status") && dnd(1).getLong("time") == 240);
        assertFalse(dnd(0).getBoolean("status"));
        host.tap("Calls from all callers are held back.");
        host.tap("Internal callers");
        awaitState(() -> dnd(1).getBoolean("onNet") && !dnd(1).getBoolean("offNet"));
        host.tap("Calls from internal callers are held back.");
        host.tap("External callers");
        awaitState(() -> !dnd(1).getBoolean("onNet") && dnd(1).getBoolean("offNet"));
        host.tap("Do not disturb is on for 240 min.");
        SliderLayout slider = first(SliderLayout.class);
        android.widget.SeekBar bar = slider.findViewById(R.id.popup_slider_seek_bar);
        bar.setProgress(3);
        slider.onStopTrackingTouch(bar);
        host.step();
        awaitState(() -> dnd(1).getLong("time") == 90);

        host.tap("No absence reason is set.");
        host.tap("In a meeting");
        awaitState(() -> absence().getBoolean("status") && absence().getJSONArray("absenceReasonStatusList").getJSONObject(0).getBoolean("status"));

        reload("Do not disturb", "Callers hear that you are in a meeting.");
        String text = host.visibleText();
        assertTrue(text, text.contains("Calls from external callers are held back."));
        assertTrue(text, text.contains("Do not disturb is on for 90 min."));
        host.tap("Callers hear that you are in a meeting.");
        host.tap("No absence reason");
        awaitState(() -> !absence().getBoolean("status"));
        click(row(DESK, 0).findViewById(R.id.toggle_button));
        awaitState(() -> !dnd(1).getBoolean("status"));
        assertTrue(host.awaitText("Calls from all callers come through.", WAIT));
    }

    @Test
    public void huntGroupJoinAndLeave() throws Exception {
        open("Hunt groups", "Support");
        click(row("Support", 0).findViewById(R.id.toggle_button));
        awaitState(() -> group(0, 1).getBoolean("active"));
        reload("Hunt groups", "Support");
        assertTrue(row("Support", 0).findViewById(R.id.detail).isSelected());
        click(row("Sales", 1).findViewById(R.id.toggle_button));
        awaitState(() -> group(1, 0).getBoolean("active"));
        click(row("Support", 0).findViewById(R.id.toggle_button));
        awaitState(() -> !group(0, 1).getBoolean("active"));
        assertFalse(row("Support", 0).findViewById(R.id.detail).isSelected());
    }

    @Test
    public void callWaitingAutoCallbackAndFollowMe() throws Exception {
        open("Call waiting", "Your calls follow you to " + MOBILE + ".");
        click(row(MOBILE, 0).findViewById(R.id.toggle_button));
        awaitState(() -> !item("callWaiting", "callWaitingItemList", 0).getBoolean("status"));
        click(row(DESK, 1).findViewById(R.id.toggle_button));
        awaitState(() -> item("rbwf", "RBWFItemList", 1).getBoolean("status"));
        click(row(DESK, 2).findViewById(R.id.toggle_button));
        awaitState(() -> !item("followMe", "followMeItemList", 1).getBoolean("status"));
        reload("Call waiting", "Automatic callback");
        String text = host.visibleText();
        assertFalse(text, text.contains("Your calls follow you to"));
        assertFalse(row(MOBILE, 0).findViewById(R.id.detail).isSelected());
        assertTrue(row(DESK, 1).findViewById(R.id.detail).isSelected());
    }

    @Test
    public void ringOrderModesNumbersAndOrder() throws Exception {
        open("How my phones ring", "Only your main phone rings.");
        host.tap("One after another");
        View save = (View) host.findByText("Guardar").getParent();
        assertFalse(save.isEnabled());
        click(row(MOBILE, 0).findViewById(R.id.toggle_button));
        click(row(DESK, 0).findViewById(R.id.toggle_button));
        assertFalse(save.isEnabled());
        for (View check : all(com.ixvoza.onm.widget.CheckView.class)) {
            click(check);
        }
        assertTrue(save.isEnabled());
        View desk = (View) host.findByText("2 - " + DESK).getParent();
        click(desk);
        ViewGroup list = (ViewGroup) desk.getParent().getParent();
        click(list.getChildAt(list.indexOfChild((View) desk.getParent()) + 1).findViewById(R.id.button1));
        assertTrue(host.visibleText().contains("1 - " + DESK));
        click(save);
        awaitState(() -> ringing().getJSONArray("ringingOrder").length() == 2
                && DESK.equals(ringing().getJSONArray("ringingOrder").getJSONObject(0).getString("msisdn")));
        assertEquals(2, ringing().getJSONArray("ringingTriggers").length());
        reload("How my phones ring", "1 - " + DESK);
        assertTrue(host.findByText("One after another").isSelected());
        host.tap("All at once");
        click((View) host.findByText("Guardar").getParent());
        awaitState(() -> "parallel".equals(ringing().getString("ringingMode")));
        host.tap("Individual");
        awaitState(() -> ringing().getJSONArray("ringingOrder").length() == 0);
        assertEquals("sequential", ringing().getString("ringingMode"));
        reload("How my phones ring", "Only your main phone rings.");
    }

    @Test
    public void callerIdAnonymousIdentityAndLanguage() throws Exception {
        open("Preferences", "Choose the number that the people you call see.");
        click(row(MOBILE, 1));
        androidx.fragment.app.DialogFragment picker = dialog();
        android.widget.ListView list = picker.getDialog().findViewById(R.id.dialog_confirm_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (DESK.equals(((CallerIdEntry) list.getAdapter().getItem(i)).getValue())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        host.step();
        awaitState(() -> DESK.equals(item("callerId", "callerIdItemList", 0).getString("callerSelected")));
        assertEquals(DESK, ((TextView) row(DESK, 0).getChildAt(0)).getText().toString());
        click(row(DESK, 1).findViewById(R.id.toggle_button));
        awaitState(() -> item("callerId", "callerIdItemList", 1).getBoolean("anonymous"));
        reload("Preferences", "Choose the number that the people you call see.");
        assertFalse(row(DESK, 1).findViewById(R.id.detail).isSelected());
        click(row(DESK, 1).findViewById(R.id.toggle_button));
        awaitState(() -> !item("callerId", "callerIdItemList", 1).getBoolean("anonymous"));

        assertTrue(host.visibleText().contains("How my phones ring\n"));
        host.tap("English");
        assertTrue(host.visibleText(), host.await(() -> host.visibleText().contains("Ring order\n") && settled(), WAIT));
        assertFalse(host.visibleText().contains("Desligado"));
        host.tap("Portuguese");
        assertTrue(host.await(() -> host.visibleText().contains("How my phones ring\n") && settled(), WAIT));
        assertTrue(host.visibleText().contains("Ligado"));
    }

    @Test
    public void managerAndSecretaryModes() throws Exception {
        open("Call screening", "My availability");
        host.tap("Collaborative mode");
        awaitState(() -> screening(0).getBoolean("screeningModeFlag"));
        click((View) row("Available", 0).getParent());
        awaitState(() -> screening(0).getBoolean("privacyModeFlag"));
        reload("Call screening", "My availability");
        assertTrue(host.findByText("Collaborative mode").isSelected() || ((View) host.findByText("Collaborative mode").getParent()).isSelected());
        host.tap("Secretary");
        host.tap("Collaborative secretary");
        awaitState(() -> screening(1).getBoolean("screeningModeFlag"));
        click((View) row("Screen calls for my manager", 0).getParent());
        awaitState(() -> !screening(1).getBoolean("secretaryStatus"));
    }

    @Test
    public void errorReplyShowsTheErrorDialogAndRedrawsFromTheCache() throws Exception {
        open("Hunt groups", "Support");
        // the stand-in no longer offers Support to the mobile line, so joining it is refused
        Object accounts = ReflectionHelpers.getField(host.server, "accounts");
        Object account = ((java.util.Map<?, ?>) ReflectionHelpers.getField(accounts, "users")).values().iterator().next();
        Object mobile = ((List<?>) ReflectionHelpers.getField(account, "terminals")).get(0);
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(mobile, "huntGroups")).remove("hg-2");
        click(row("Support", 0).findViewById(R.id.toggle_button));
        assertTrue(host.await(() -> host.visibleText().contains("Error\n") && settled(), WAIT));
        assertFalse(row("Support", 0).findViewById(R.id.detail).isSelected());
        assertTrue(row("Sales", 0).findViewById(R.id.detail).isSelected());
        assertTrue(row("Support", 1).findViewById(R.id.detail).isSelected());
        // the dialog keeps its texts when the activity is made again, as on a rotation
        List<org.robolectric.android.controller.ActivityController<?>> shown = ReflectionHelpers.getField(host, "activities");
        shown.get(shown.size() - 1).recreate();
        host.step();
        assertTrue(host.visibleText(), host.visibleText().contains("Error\n"));
        host.tap("OK");
        assertFalse(host.visibleText().contains("Error\n"));
    }

    private JSONObject screening(int terminal) throws Exception {
        return item("managerSecretary", "managerSecretaryItemList", terminal).getJSONArray("groups").getJSONObject(0);
    }

    private androidx.fragment.app.DialogFragment dialog() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) host.current())
                .getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment) {
                return (androidx.fragment.app.DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog");
    }

    private JSONObject ringing() throws Exception {
        return user().getJSONObject("ringingControl");
    }

    private JSONObject group(int terminal, int group) throws Exception {
        return item("groups", "groupsItemList", terminal).getJSONArray("groups").getJSONObject(group);
    }

    private JSONObject item(String feature, String list, int terminal) throws Exception {
        return user().getJSONObject(feature).getJSONArray(list).getJSONObject(terminal);
    }

    /** Leaves the screen for the overview and opens it again from the menu. */
    private void reload(String menuLabel, String expected) {
        open("Overview", "to use feature 1");
        open(menuLabel, expected);
    }

    private JSONObject dnd(int terminal) throws Exception {
        return user().getJSONObject("doNotDisturb").getJSONArray("doNotDisturbItemList").getJSONObject(terminal);
    }

    private JSONObject absence() throws Exception {
        return user().getJSONObject("absenceReason");
    }

    private JSONObject forward(String type) throws Exception {
        return user().getJSONObject("callForward").getJSONArray("callForwardItemList").getJSONObject(0).getJSONObject(type);
    }

    /** Expands the mobile terminal's forwarding rows, types the number into one setting and saves it. */
    private void saveForward(String label, String number) {
        expand(MOBILE);
        ViewGroup toggleRow = row(label, 0);
        ViewGroup expand = (ViewGroup) toggleRow.getParent();
        int at = expand.indexOfChild(toggleRow);
        TextEdit edit = expand.getChildAt(at + 1).findViewById(R.id.input);
        click(edit);
        edit.setText(number);
        host.step();
        click(expand.getChildAt(at + 2).findViewById(R.id.button1));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Opens a screen from the menu and waits for its first load from the stand-in. */
    private void open(String menuLabel, String expected) {
        host.tap(menuLabel);
        assertTrue(host.visibleText(), host.await(() -> host.visibleText().contains(expected) && settled(), WAIT));
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** Steps until the stand-in's state (or anything else) satisfies the check. */
    private void awaitState(Check check) {
        assertTrue(host.server.state(), host.await(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, WAIT));
        assertTrue("replies not handled", host.await(FeatureScreensTest::settled, WAIT));
    }

    /** The app has handled the reply of every command it sent. */
    private static boolean settled() {
        try {
            java.lang.reflect.Field f = ContentsManager.class.getDeclaredField("pendingCommands");
            f.setAccessible(true);
            return ((java.util.Map<?, ?>) f.get(ContentsManager.getInstance())).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's stored settings of the signed-up user. */
    private JSONObject user() throws Exception {
        return new JSONObject(host.server.state()).getJSONArray("users").getJSONObject(0);
    }

    private <T extends View> T first(Class<T> cls) {
        List<T> all = all(cls);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Shown views of this class in the top activity, in drawing order. */
    private <T extends View> List<T> all(Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (host.current() != null) {
            collect(host.current().getWindow().getDecorView(), cls, found);
        }
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> cls, List<T> found) {
        if (!v.isShown()) {
            return;
        }
        if (cls.isInstance(v)) {
            found.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, found);
            }
        }
    }

    /** Taps the summary row that follows this terminal's note, unless its rows are shown already. */
    private void expand(String terminal) {
        if (all(TextEdit.class).isEmpty()) {
            View note = host.findByText(terminal);
            ViewGroup parent = (ViewGroup) note.getParent();
            click(parent.getChildAt(parent.indexOfChild(note) + 1));
        }
    }

    /** The n-th shown row (parent of a TextView) whose label is this text. */
    private ViewGroup row(String label, int n) {
        List<ViewGroup> rows = new ArrayList<>();
        for (TextView t : all(TextView.class)) {
            if (label.contentEquals(t.getText()) && t.getParent() instanceof ViewGroup) {
                rows.add((ViewGroup) t.getParent());
            }
        }
        if (rows.size() <= n) {
            StringBuilder sb = new StringBuilder();
            tree(host.current().findViewById(R.id.content_layout), "", sb);
            throw new AssertionError("no row " + n + " \"" + label + "\" in:\n" + sb);
        }
        return rows.get(n);
    }

    private static void tree(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(v.getClass().getSimpleName()).append(" vis=").append(v.getVisibility()).append(" h=").append(v.getHeight())
                .append(v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "").append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tree(((ViewGroup) v).getChildAt(i), indent + "  ", sb);
            }
        }
    }

    private void click(View v) {
        v.performClick();
        host.step();
    }
}
