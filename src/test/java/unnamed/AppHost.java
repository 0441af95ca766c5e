package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.onm.activity.startup.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.OperatorServer;

/**
 * The host's part of running the app under Robolectric, for the tests and the start command: starts
 * the operator stand-in and points the app's base-URL setting at it, grants what a user would grant,
 * launches the activities and runs the services the app starts, and idles the main looper. No app
 * logic lives here.
 */
public class AppHost {

    public static final String[] USER_PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS",
            "android.permission.CALL_PHONE"};

    public final OperatorServer server;
    public final Application app;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Intent> otherIntents = new ArrayList<>();
    private int startId;

    public AppHost() throws Exception {
        freshProcess();
        server = OperatorServer.start(0, 2000);
        System.setProperty(NetworkHelper.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_PERMISSIONS);
        // the phone has a SIM card
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
    }

    /**
     * The host's part: each test is a fresh install in a new process, but the app's singletons
     * outlive a test in this JVM (other test classes set a user name, for one). Their cached state
     * is set back to what a new process starts with.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        renew(CacheManager.getInstance());
        // commands and listeners of an earlier test's screens
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(ContentsManager.getInstance(), "pendingCommands")).clear();
        ReflectionHelpers.setField(ContentsManager.getInstance(), "listenerA", null);
        ReflectionHelpers.setField(ContentsManager.getInstance(), "listenerB", null);
        Constants.unsetValue = "-1";
        // the database gets a helper on this application (the start screen opens it), the
        // phone-state listener registers anew, the channel supervisor counts no started Home, and
        // calls tracked by an earlier test's channel are dropped
        ContactCallDatabase database = ContactCallDatabase.getInstance();
        ReflectionHelpers.setField(database, "helper", new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()));
        ReflectionHelpers.setField(database, "database", null);
        ReflectionHelpers.setField(CallStateListener.getInstance(), "listening", false);
        ReflectionHelpers.setField(WebChannelSupervisor.getInstance(), "activeCount", new java.util.concurrent.atomic.AtomicInteger(0));
        for (TrackedCall call : CallEventAggregator.getInstance().getCalls()) {
            CallEventAggregator.getInstance().removeCall(call.getCallDetails().getCallId());
        }
        CallEventAggregator.getInstance().clearLastCallInfo();
        ((java.util.concurrent.atomic.AtomicInteger) ReflectionHelpers.getStaticField(
                com.ixvoza.onm.activity.home.HomeActivity.class, "startCount")).set(0);
    }

    /** Sets the singleton's instance fields back to those of a newly made instance of its class. */
    private static <T> void renew(T singleton) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> c = singleton.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (java.lang.reflect.Field f : singleton.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    if (f.get(fresh) instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) f.get(singleton)).clear();
                    }
                } else {
                    f.set(singleton, f.get(fresh));
                }
            }
        }
    }

    public void close() {
        for (ActivityController<? extends Activity> c : activities) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        System.clearProperty(NetworkHelper.BASE_URL_PROPERTY);
        server.stop();
    }

    /** A user's tap on the launcher icon. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartupActivity.class.getName());
        return start(intent);
    }

    private Activity start(Intent intent) {
        Activity top = current();
        if (top != null) {
            ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
            c.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (a.getClass() == cls && !a.isFinishing() && !a.isDestroyed()) {
                // singleTask: the running instance gets the intent
                c.newIntent(intent).start().resume();
                activities.remove(c);
                activities.add(c);
                return a;
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        activities.add(c);
        return c.get();
    }

    /** The top activity that is not finishing, or null. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** One step: runs started services, launches started activities, idles the main looper. */
    public void step() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
        }
        Activity top = current();
        while ((intent = nextStartedActivity()) != null) {
            String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (cls != null && cls.startsWith("com.ixvoza.onm.")) {
                start(intent);
            } else {
                otherIntents.add(intent);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedActivity() {
        Intent i = shadowOf(app).getNextStartedActivity();
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (i == null) {
                i = shadowOf(c.get()).getNextStartedActivity();
            }
        }
        return i;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    /** Intents the app sent to other apps (dialer, browser, settings). */
    public List<Intent> otherIntents() {
        return otherIntents;
    }

    /** Steps until the condition holds; false on timeout. */
    public boolean await(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Steps until some shown text contains the given text. */
    public boolean awaitText(String text, long millis) {
        return await(() -> visibleText().contains(text), millis);
    }

    /** The text of every shown TextView of the top activity and its dialogs, one per line. */
    public String visibleText() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) {
            return "";
        }
        collect(a.getWindow().getDecorView(), sb);
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), sb);
                }
            }
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Finds a shown view whose text equals the given text, in the top activity or its dialogs. */
    public View findByText(String text) {
        Activity a = current();
        View found = find(a.getWindow().getDecorView(), text);
        if (found == null && a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    found = find(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                    if (found != null) {
                        break;
                    }
                }
            }
        }
        return found;
    }

    private static View find(View v, String text) {
        if (v == null || !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Taps the view with this text, or its nearest clickable ancestor. */
    public void tap(String text) {
        View v = findByText(text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + visibleText());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        step();
    }

    /** The first shown text field of the top activity, or null. */
    public EditText field() {
        return current() == null ? null : field(current().getWindow().getDecorView());
    }

    private static EditText field(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText r = field(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Types into the screen's field and taps the button with this id, as a user does. */
    public void typeAndTap(String text, int buttonId) {
        field().setText(text);
        current().findViewById(buttonId).performClick();
        step();
    }

    private boolean clickable(int id) {
        View v = current() == null ? null : current().findViewById(id);
        return v != null && v.isShown() && v.isClickable();
    }

    /**
     * Signs up from the launcher as a user does: the mobile number, then the PIN the stand-in sent,
     * until Home is on top. False when a step times out.
     */
    public boolean signUp(String msisdn, long millis) {
        launch();
        if (!await(() -> field() != null && clickable(R.id.button1), millis)) {
            return false;
        }
        typeAndTap(msisdn, R.id.button1);
        if (!await(() -> server.lastPin(msisdn) != null && clickable(R.id.button2), millis)) {
            return false;
        }
        typeAndTap(server.lastPin(msisdn), R.id.button2);
        return await(() -> current() != null && current().getClass().getSimpleName().equals("HomeActivity"), millis);
    }

    /** Writes a PNG of the top activity's window (real pixels under GraphicsMode NATIVE). */
    public File screenshot(File dir, String name) throws Exception {
        View root = current().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
