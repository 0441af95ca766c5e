// Stand-in for the operator's telephony server (JSON API, XML call requests, event channel),
// written for this project's tests and start command; not the operator's code.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in of the operator server, on 127.0.0.1 only.
 * <ul>
 * <li>JSON API: {@code /<name>.json}, GET (query) or POST (form body), headers {@code sessionID}
 * and {@code simCardID}.</li>
 * <li>XML: POST {@code /calls} (subscription, callTransfer, conference), PUT {@code /calls/{eventId}}
 * (acknowledgement), POST {@code /channels} (event stream), PUT or DELETE {@code /channels/{id}}.</li>
 * <li>Control: GET {@code /control/<command>?...}, the same as stdin lines when run standalone,
 * and the public methods below for in-process tests.</li>
 * </ul>
 * Start: {@code java -cp <classes> stubs.OperatorServer <port> [heartbeatSeconds]}.
 */
public final class OperatorServer {

    public static final long DEFAULT_HEARTBEAT_MILLIS = 15_000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final PrintStream out;
    private final Accounts accounts;
    private final CallSwitch calls;

    private OperatorServer(int port, long heartbeatMillis, PrintStream out) throws IOException {
        this.out = out;
        this.accounts = new Accounts(out);
        this.calls = new CallSwitch(heartbeatMillis);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "operator-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on this port (0 = any free port) with the default heartbeat. */
    public static OperatorServer start(int port) throws IOException {
        return start(port, DEFAULT_HEARTBEAT_MILLIS);
    }

    public static OperatorServer start(int port, long heartbeatMillis) throws IOException {
        return new OperatorServer(port, heartbeatMillis, System.out);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the base every path is appended to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        calls.closeAll();
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests (the same operations as /control/...) ---------------------------------

    /** The last PIN issued for this number (any spelling with the same last 9 digits), or null. */
    public String lastPin(String msisdn) {
        return accounts.lastPin(msisdn);
    }

    /** A call from this number rings the user; returns the call id. */
    public String ring(String from) {
        return calls.ring(from, null, null);
    }

    /** As {@link #ring(String)}, with a caller name and an info text (hunt-group label); both may be null. */
    public String ring(String from, String name, String info) {
        return calls.ring(from, name, info);
    }

    public void answer(String callId) {
        calls.answer(callId);
    }

    public void hold(String callId) {
        calls.hold(callId);
    }

    public void hangup(String callId) {
        calls.hangup(callId);
    }

    /** The next conference addParticipant fails (FailedEvent, destination busy). */
    public void refuseNextParticipant() {
        calls.refuseNextParticipant();
    }

    /** Sends closeChannelEvent with this code to every open channel and ends them; returns how many. */
    public int closeChannels(int code) {
        return calls.close(null, code, "Channel closed by server", "channel.closed");
    }

    /** Forgets the session of this user, or every session when msisdn is null; returns how many. */
    public int expireSessions(String msisdn) {
        return accounts.expire(msisdn);
    }

    /** While set (non-empty), login and checksession replies carry statusCode 18 with this URI. */
    public void requireUpdate(String applicationStoreUri) {
        accounts.setUpdateUri(applicationStoreUri);
    }

    public void setHeartbeatMillis(long millis) {
        calls.heartbeatMillis = millis;
    }

    /** JSON dump of users and their stored settings, calls, channels and acknowledgements. */
    public String state() {
        Map<String, Object> m = new LinkedHashMap<>(accounts.dump());
        m.putAll(calls.dump());
        return Json.write(m);
    }

    /** Runs one control command; throws IllegalArgumentException/IllegalStateException on bad input. */
    public String control(String command, Map<String, String> p) {
        switch (command) {
            case "ring": return ring(need(p, "from"), p.get("name"), p.get("info"));
            case "answer": answer(need(p, "call")); return "OK";
            case "hold": hold(need(p, "call")); return "OK";
            case "hangup": hangup(need(p, "call")); return "OK";
            case "refuse-next-participant": refuseNextParticipant(); return "OK";
            case "close-channel": {
                int code = Integer.parseInt(p.getOrDefault("code", "7"));
                return String.valueOf(calls.close(p.get("channel"), code,
                        p.getOrDefault("message", "Channel closed by server"), p.getOrDefault("key", "channel.closed")));
            }
            case "expire-session": return String.valueOf(expireSessions(p.get("msisdn")));
            case "pin": {
                String pin = lastPin(need(p, "msisdn"));
                if (pin == null) throw new IllegalArgumentException("no PIN for " + p.get("msisdn"));
                return pin;
            }
            case "update": requireUpdate(p.get("uri")); return "OK";
            case "state": return state();
            default: throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + k);
        return v;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/control/")) {
                Map<String, List<String>> q = new LinkedHashMap<>();
                Json.parseForm(ex.getRequestURI().getRawQuery(), q);
                Map<String, String> p = new LinkedHashMap<>();
                q.forEach((k, v) -> p.put(k, v.get(0)));
                String command = path.substring("/control/".length());
                try {
                    String r = control(command, p);
                    send(ex, 200, command.equals("state") ? "application/json" : "text/plain", r);
                } catch (IllegalStateException e) {
                    send(ex, 409, "text/plain", e.getMessage());
                } catch (IllegalArgumentException e) {
                    send(ex, 404, "text/plain", e.getMessage());
                }
            } else if (path.endsWith(".json")) {
                json(ex, path.substring(1, path.length() - 5), method, body);
            } else if (path.equals("/channels") && method.equals("POST")) {
                calls.serve(ex, accounts.userOf(ex.getRequestHeaders().getFirst("sessionID")));
            } else if (path.startsWith("/channels/") && (method.equals("PUT") || method.equals("DELETE"))) {
                boolean ok = calls.delete(path.substring("/channels/".length()));
                send(ex, ok ? 200 : 404, "text/plain", ok ? "" : "ERROR_40401 no such channel");
            } else if (path.equals("/calls") && method.equals("POST")) {
                CallSwitch.Reply r = calls.post(body);
                send(ex, r.status, r.status == 200 ? "application/xml" : "text/plain", r.body);
                calls.publish(r.events);
            } else if (path.startsWith("/calls/") && (method.equals("PUT") || method.equals("POST"))) {
                boolean ok = calls.acknowledge(path.substring("/calls/".length()));
                send(ex, ok ? 200 : 404, "text/plain", ok ? "" : "ERROR_40401 no such event");
            } else {
                send(ex, 404, "text/plain", "ERROR_40401 " + method + " " + path);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", "ERROR_50001 " + e);
            } catch (IOException ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, String name, String method, byte[] body) throws IOException {
        if (!Accounts.PATHS.contains(name)) {
            send(ex, 404, "text/plain", "ERROR_40401 /" + name + ".json");
            return;
        }
        boolean post = method.equals("POST");
        if (!post && !method.equals("GET")) {
            send(ex, 405, "text/plain", "ERROR_40501 " + method);
            return;
        }
        Map<String, List<String>> p = new LinkedHashMap<>();
        Json.parseForm(ex.getRequestURI().getRawQuery(), p);
        if (post) Json.parseForm(new String(body, StandardCharsets.UTF_8), p);
        Map<String, Object> reply = accounts.handle(name, post, p, ex.getRequestHeaders().getFirst("sessionID"),
                ex.getRequestHeaders().getFirst("simCardID"));
        if (reply == null) send(ex, 405, "text/plain", "ERROR_40501 " + method + " /" + name + ".json");
        else send(ex, 200, "application/json", Json.write(reply));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    // ---- standalone ----------------------------------------------------------------------------

    /** Primary argument of each stdin command, so "ring 912345678" means ring from=912345678. */
    private static final Map<String, String> PRIMARY = Map.of("ring", "from", "answer", "call", "hold", "call",
            "hangup", "call", "close-channel", "code", "expire-session", "msisdn", "pin", "msisdn", "update", "uri");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        long heartbeat = args.length > 1 ? Long.parseLong(args[1]) * 1000 : DEFAULT_HEARTBEAT_MILLIS;
        OperatorServer s = start(port, heartbeat);
        PrintStream out = s.out;
        out.println("OperatorServer listening on " + s.baseUrl());
        out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            Map<String, String> p = new LinkedHashMap<>();
            for (int i = 1; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                if (eq > 0) p.put(words[i].substring(0, eq), words[i].substring(eq + 1));
                else if (PRIMARY.containsKey(words[0])) p.put(PRIMARY.get(words[0]), words[i]);
            }
            try {
                out.println(s.control(words[0], p));
            } catch (RuntimeException e) {
                out.println("ERROR " + e.getMessage());
            }
            out.flush();
        }
        new CountDownLatch(1).await(); // stdin closed: keep serving until killed
    }
}
