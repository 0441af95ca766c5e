package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixvoza.onm.service.ContentsService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.OperatorServer;

/**
 * The JSON and XML requests through the app's own ContentsManager, against the operator stand-in
 * on loopback. The test does the host's part only: it runs each started ContentsService intent
 * (one service instance, as Android would keep) and idles the main looper.
 */
@RunWith(AppTestRunner.class)
public class ContentsManagerTest {

    private static final String COMMAND_ID = "com.ixvoza.onm.service.COMMAND.ID";
    private static final String STATUS = "com.ixvoza.onm.service.STATUS";
    private static final String RESULT = "com.ixvoza.onm.service.RESULT";
    private static final long TIMEOUT_MILLIS = 20000;

    private OperatorServer server;
    private Application app;
    private ContentsManager manager;
    private ServiceController<ContentsService> service;
    private int startId;

    private final List<Bundle> completed = new CopyOnWriteArrayList<Bundle>();
    private final Map<String, String> updatedIds = new ConcurrentHashMap<String, String>();

    private final ContentsManager.CommandListener listener = new ContentsManager.CommandListener() {
        @Override
        public void onCommandInitiated(Bundle extras) {
        }

        @Override
        public void onCommandCompleted(Bundle extras) {
            completed.add(extras);
        }

        @Override
        public void onCommandUpdatedID(String oldId, String newId) {
            updatedIds.put(oldId, newId);
        }

        @Override
        public void onServiceStopped() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = OperatorServer.start(0);
        System.setProperty(NetworkHelper.BASE_URL_PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        Constants.unsetValue = "-1";
        manager = ContentsManager.getInstance();
        manager.registerListenerA(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterListenerA(listener);
        System.clearProperty(NetworkHelper.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the started services and idles the main looper until the command (or its resend) completes. */
    private Bundle await(String commandId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < deadline) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (!ContentsService.class.getName().equals(intent.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(ContentsService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            String id = commandId;
            while (updatedIds.containsKey(id) && !updatedIds.get(id).equals(id)) {
                id = updatedIds.get(id);
            }
            for (Bundle b : completed) {
                if (id.equals(b.getString(COMMAND_ID))) {
                    completed.remove(b); // the same request gets the same id again later
                    return b;
                }
            }
            Thread.sleep(20);
        }
        fail("no reply for command " + commandId);
        return null;
    }

    private static GenericItem<?> result(Bundle b) {
        return (GenericItem<?>) b.getParcelable(RESULT);
    }

    /** Signs up with the PIN the stand-in "sent"; returns the session id. */
    private long signUp(String msisdn) throws InterruptedException {
        Bundle pinReply = await(manager.requestPinForNumber(app, msisdn));
        assertEquals(0, pinReply.getInt(STATUS));
        assertEquals(0, result(pinReply).getStatusCode());
        String pin = server.lastPin(msisdn);
        assertNotNull(pin);
        Bundle login = await(manager.confirmPin(app, msisdn, pin));
        assertEquals(0, login.getInt(STATUS));
        assertEquals(0, result(login).getStatusCode());
        return result(login).getSessionId();
    }

    @Test
    public void pinSignUpStoresSession() throws Exception {
        String msisdn = "912000001";
        Bundle pinReply = await(manager.requestPinForNumber(app, msisdn));
        assertEquals(0, result(pinReply).getStatusCode());
        String pin = server.lastPin(msisdn);
        assertNotNull(pin);

        String wrong = "000000".equals(pin) ? "111111" : "000000";
        Bundle bad = await(manager.confirmPin(app, msisdn, wrong));
        assertEquals(0, bad.getInt(STATUS));
        assertEquals(24, result(bad).getStatusCode());
        assertEquals("SVC0002", result(bad).getStatusMessage());

        Bundle good = await(manager.confirmPin(app, msisdn, pin));
        assertEquals(0, result(good).getStatusCode());
        long session = result(good).getSessionId();
        assertTrue(session >= 0);
        assertEquals(Long.toString(session), Constants.unsetValue);
        assertEquals(Long.toString(session), PrefsHelper.loadPrefEncrypted(app, "REST_SESSION", null));
    }

    @Test
    public void callForwardWriteIsReadBack() throws Exception {
        String msisdn = "912000002";
        String destination = "219876543";
        signUp(msisdn);

        Bundle before = await(manager.activateFeatures(app, new String[] {"extensionInfo", "callForward"}));
        assertEquals(0, result(before).getStatusCode());
        assertNotEquals(destination, forwardDestination((ProjectDataHolder) result(before), msisdn));

        Bundle set = await(manager.setCallForwardFeature(app, false, true, "cfu", msisdn, destination));
        assertEquals(0, set.getInt(STATUS));
        assertEquals(0, result(set).getStatusCode());
        assertTrue(server.state().contains(destination));

        Bundle after = await(manager.activateFeatures(app, new String[] {"extensionInfo", "callForward"}));
        assertEquals(0, result(after).getStatusCode());
        assertEquals(destination, forwardDestination((ProjectDataHolder) result(after), msisdn));
    }

    /** The unconditional forward destination of this terminal in a features reply. */
    private static String forwardDestination(ProjectDataHolder holder, String terminal) {
        assertNotNull(holder.getValue());
        for (ContactDetails forward : holder.getValue().getGroups()) {
            if (terminal.equals(forward.getDisplayName())) {
                return forward.getAddress() != null ? forward.getAddress().getValue() : null;
            }
        }
        fail("no call forward item for " + terminal);
        return null;
    }

    @Test
    public void expiredSessionIsRenewedAndCommandResent() throws Exception {
        String msisdn = "912000003";
        long first = signUp(msisdn);
        assertEquals(1, server.expireSessions(msisdn));

        String commandId = manager.activateFeatures(app, new String[] {"extensionInfo"});
        Bundle reply = await(commandId);
        assertTrue(updatedIds.containsKey(commandId));
        assertEquals(0, reply.getInt(STATUS));
        assertEquals(0, result(reply).getStatusCode());
        long renewed = result(reply).getSessionId();
        assertTrue(renewed >= 0);
        assertNotEquals(first, renewed);
        assertEquals(Long.toString(renewed), Constants.unsetValue);
    }

    @Test
    public void xmlErrorBroadcastsMessageFromBody() throws Exception {
        String commandId = manager.startBlindTransfer("no-such-call", "912999999", "user");
        Bundle reply = await(commandId);
        assertEquals(404, reply.getInt(STATUS));

        String message = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixvoza.onm.STATUS_CODE".equals(i.getAction())) {
                message = i.getStringExtra("STATUS_CODE_MESSAGE");
            }
        }
        assertEquals(app.getString(R.string.com_ixvoza_network_error_not_found), message);
        assertNotEquals(HttpTransport.ErrorMessage.noNetworkMessage(), message);
    }
}
