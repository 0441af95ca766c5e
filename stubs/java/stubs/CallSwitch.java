// Stand-in for the operator's telephony server (live calls, XML call requests and the event
// channel), written for this project's tests and start command; not the operator's code.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;

import static stubs.Json.obj;

/**
 * Calls ringing the user, the event channels that stream their events, subscriptions, transfer
 * and conference requests, and event acknowledgements. Calls are server-wide; events go to every
 * channel holding a subscription. All state changes are synchronized on the instance.
 */
final class CallSwitch {

    static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    static final int CHANNEL_EXPIRES_SECONDS = 3600;
    private static final String CLOSE = new String("close"); // identity marker in a channel queue

    volatile long heartbeatMillis;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final Set<String> unacknowledged = new LinkedHashSet<>();
    private final List<String> acknowledged = new ArrayList<>();
    private int callCount, eventCount, channelCount, subscriptionCount;
    private boolean refuseNextParticipant;

    CallSwitch(long heartbeatMillis) {
        this.heartbeatMillis = heartbeatMillis;
    }

    static final class Channel {
        final String id, user;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        String subscriptionId;
        int sequence;
        Channel(String id, String user) { this.id = id; this.user = user; }
    }

    static final class Call {
        final String id, user;
        final boolean incoming;
        final int appearance;
        final List<String[]> parties = new ArrayList<>(); // address, name
        String state, info;
        boolean conference;
        long start = System.currentTimeMillis(), answer, held, release;
        Call(String id, String user, boolean incoming, int appearance) {
            this.id = id; this.user = user; this.incoming = incoming; this.appearance = appearance;
        }
    }

    /** One event to push: its type, the inner text of eventData, and a single target or null for all. */
    static final class Event {
        final String type, data;
        final Channel only;
        Event(String type, String data, Channel only) { this.type = type; this.data = data; this.only = only; }
    }

    /** Answer to an XML request: HTTP status, body, and the events to push once answered. */
    static final class Reply {
        final int status;
        final String body;
        final List<Event> events = new ArrayList<>();
        Reply(int status, String body) { this.status = status; this.body = body; }
    }

    static Reply error(int status, String token, String text) {
        return new Reply(status, token + " " + text);
    }

    // ---- XML rendering -------------------------------------------------------------------------

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else if (c > 0x7e) sb.append("&#").append((int) c).append(';');
            else sb.append(c);
        }
        return sb.toString();
    }

    static String el(String name, Object value) {
        return value == null ? "" : "<" + name + ">" + esc(value.toString()) + "</" + name + ">";
    }

    private static List<String> operations(Call c) {
        if ("Active".equals(c.state)) {
            return c.conference ? List.of("AddParticipant", "RemoveParticipant") : List.of("Blind", "Transfer", "AddParticipant");
        }
        if ("Held".equals(c.state) && !c.conference) return List.of("Blind", "Transfer", "AddParticipant");
        return List.of();
    }

    /** One call element as it is now; error is a whole error element or null. */
    static String callXml(Call c, String targetAddress, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("<call callType=\"").append(c.conference ? "ConferenceCall" : "GenericCall").append("\">");
        sb.append(el("callId", c.id)).append(el("extTrackingId", "trk-" + c.id));
        sb.append(el("personality", c.incoming ? "Terminator" : "Originator")).append(el("state", c.state));
        sb.append("<remotePartyList>");
        for (String[] p : c.parties) {
            sb.append("<remoteParty>").append(el("name", p[1])).append(el("address", p[0])).append(el("userId", p[0]));
            sb.append("<userDN countryCode=\"351\">").append(esc(p[0])).append("</userDN>");
            sb.append(el("callType", "Network")).append("</remoteParty>");
        }
        sb.append("</remotePartyList>");
        if (c.user != null) sb.append("<endpoint>").append(el("addressOfRecord", c.user)).append("</endpoint>");
        sb.append(el("appearance", c.appearance)).append(el("startTime", c.start));
        if (c.answer > 0) sb.append(el("answerTime", c.answer));
        if (c.held > 0) sb.append(el("heldTime", c.held));
        if (c.release > 0) sb.append(el("releaseTime", c.release));
        List<String> ops = operations(c);
        if (!ops.isEmpty()) {
            sb.append("<allowedOperations>");
            for (String op : ops) sb.append(el("operation", op));
            sb.append("</allowedOperations>");
        }
        sb.append(el("info", c.info));
        if (error != null) sb.append(error);
        String first = c.parties.isEmpty() ? null : c.parties.get(0)[0];
        sb.append("<metadata>");
        // The target of an operation (transfer, conference add) is the side the call now goes to.
        sb.append(el("calledParticipantAddress", targetAddress != null ? targetAddress : c.incoming ? c.user : first));
        sb.append(el("callingParticipantAddress", c.incoming ? first : c.user));
        sb.append(el("owner", c.user)).append(el("targetAddress", targetAddress));
        sb.append("</metadata></call>");
        return sb.toString();
    }

    private static Event event(String type, Call c, String targetAddress) {
        return new Event(type, "<calls>" + callXml(c, targetAddress, null) + "</calls>", null);
    }

    /** Wraps and queues events; call after the request that caused them has been answered. */
    synchronized void publish(List<Event> events) {
        for (Event e : events) {
            for (Channel ch : channels.values()) {
                if (ch.subscriptionId == null || (e.only != null && e.only != ch)) continue;
                String id = "ev-" + (++eventCount);
                unacknowledged.add(id);
                ch.queue.offer("<event eventType=\"" + e.type + "\">" + el("eventId", id)
                        + el("sequenceNumber", ++ch.sequence) + el("userId", ch.user)
                        + el("externalApplicationId", "operator-stand-in") + el("subscriptionId", ch.subscriptionId)
                        + el("channelId", ch.id) + el("targetId", ch.user)
                        + "<eventData eventType=\"" + e.type + "\">" + e.data + "</eventData></event>");
            }
        }
    }

    // ---- calls driven by the control API -----------------------------------------------------

    /** A call from number rings the user; returns its id. */
    String ring(String from, String name, String info) {
        List<Event> ev = new ArrayList<>();
        String id;
        synchronized (this) {
            String user = null;
            for (Channel ch : channels.values()) {
                if (user == null || ch.subscriptionId != null) user = ch.user;
                if (ch.subscriptionId != null) break;
            }
            id = "call-" + (++callCount);
            Call c = new Call(id, user, true, calls.size() + 1);
            c.parties.add(new String[] {from, name});
            c.state = "Alerting";
            c.info = info;
            calls.put(id, c);
            ev.add(event("CallRingingEvent", c, user));
        }
        publish(ev);
        return id;
    }

    private Call call(String id) {
        Call c = calls.get(id);
        if (c == null) throw new IllegalArgumentException("no call " + id);
        return c;
    }

    void answer(String id) {
        List<Event> ev = new ArrayList<>();
        synchronized (this) {
            Call c = call(id);
            if (!"Alerting".equals(c.state) && !"Held".equals(c.state)) throw new IllegalStateException(id + " is " + c.state);
            c.state = "Active";
            if (c.answer == 0) c.answer = System.currentTimeMillis();
            ev.add(event("CallEstablishedEvent", c, null));
        }
        publish(ev);
    }

    void hold(String id) {
        List<Event> ev = new ArrayList<>();
        synchronized (this) {
            Call c = call(id);
            if (!"Active".equals(c.state)) throw new IllegalStateException(id + " is " + c.state);
            c.state = "Held";
            c.held = System.currentTimeMillis();
            ev.add(event("CallHoldEvent", c, null));
        }
        publish(ev);
    }

    void hangup(String id) {
        List<Event> ev = new ArrayList<>();
        synchronized (this) {
            Call c = call(id);
            boolean missed = "Alerting".equals(c.state);
            c.state = "Released";
            c.release = System.currentTimeMillis();
            calls.remove(id);
            ev.add(event(missed ? "MissedCallEvent" : "CallDisconnectedEvent", c, null));
        }
        publish(ev);
    }

    synchronized void refuseNextParticipant() {
        refuseNextParticipant = true;
    }

    // ---- XML requests ----------------------------------------------------------------------------

    private static String text(Element root, String name) {
        NodeList l = root.getElementsByTagName(name);
        if (l.getLength() == 0) return null;
        String t = l.item(0).getTextContent().trim();
        return t.isEmpty() ? null : t;
    }

    /** POST /calls: dispatches on the root element of the body. */
    synchronized Reply post(byte[] body) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return error(400, "ERROR_40001", "body is not XML");
        }
        switch (root.getTagName()) {
            case "subscription": return subscribe(root);
            case "callTransfer": return transfer(root);
            case "conference": return conference(root);
            default: return error(400, "ERROR_40001", "unknown request " + root.getTagName());
        }
    }

    private Reply subscribe(Element root) {
        Channel ch = channels.get(text(root, "channelId"));
        if (ch == null) return error(404, "ERROR_40401", "no such channel");
        if (ch.subscriptionId == null) ch.subscriptionId = "sub-" + (++subscriptionCount);
        Reply r = new Reply(200, XML_DECL + "<subscription>" + el("subscriptionId", ch.subscriptionId)
                + el("channelId", ch.id) + "</subscription>");
        if (!calls.isEmpty()) {
            StringBuilder sb = new StringBuilder("<calls>");
            for (Call c : calls.values()) sb.append(callXml(c, null, null));
            r.events.add(new Event("CallSubscriptionEvent", sb.append("</calls>").toString(), ch));
        }
        return r;
    }

    private Reply transfer(Element root) {
        String type = text(root, "transferType");
        Call a = calls.get(text(root, "callSessionId"));
        if (a == null) return error(404, "ERROR_40401", "no such call");
        if (!operations(a).contains("Blind")) return error(412, "ERROR_41201", "call is " + a.state);
        Reply r = new Reply(200, "");
        if ("blind".equalsIgnoreCase(type)) {
            String target = text(root, "target");
            if (target == null) return error(400, "ERROR_40002", "target missing");
            a.state = "Transferring";
            r.events.add(event("CallTransferringEvent", a, target));
            a.state = "Transferred";
            r.events.add(event("CallTransferredEvent", a, target));
            calls.remove(a.id);
        } else if ("assisted".equalsIgnoreCase(type)) {
            Call b = calls.get(text(root, "affectedSession"));
            if (b == null || b == a) return error(404, "ERROR_40401", "no such affected call");
            if (!operations(b).contains("Transfer")) return error(412, "ERROR_41201", "call is " + b.state);
            String toA = b.parties.get(0)[0], toB = a.parties.get(0)[0];
            a.state = "Transferring";
            r.events.add(event("CallTransferringEvent", a, toA));
            b.state = "Transferring";
            r.events.add(event("CallTransferringEvent", b, toB));
            a.state = "Transferred";
            r.events.add(event("CallTransferredEvent", a, toA));
            b.state = "Transferred";
            r.events.add(event("CallTransferredEvent", b, toB));
            calls.remove(a.id);
            calls.remove(b.id);
        } else {
            return error(400, "ERROR_40001", "unknown transferType");
        }
        return r;
    }

    private Reply conference(Element root) {
        String op = text(root, "operation");
        String target = text(root, "target");
        Call c = calls.get(text(root, "callSessionId"));
        if (target == null) return error(400, "ERROR_40002", "target missing");
        if (c == null) return error(404, "ERROR_40401", "no such call");
        int at = -1;
        for (int i = 0; i < c.parties.size(); i++) if (c.parties.get(i)[0].equals(target)) at = i;
        Reply r = new Reply(200, "");
        if ("addParticipant".equalsIgnoreCase(op)) {
            if (!operations(c).contains("AddParticipant")) return error(412, "ERROR_41201", "call is " + c.state);
            if (at >= 0) return error(412, "ERROR_41201", "already a participant");
            if (refuseNextParticipant) {
                refuseNextParticipant = false;
                String err = "<error operationType=\"addParticipant\">" + el("failType", "Error") + el("cause", "busy")
                        + el("stringKey", "ngin.callback.response.destination.busy") + "</error>";
                boolean was = c.conference;
                c.conference = true; // the app shows a failed add on the conference card
                r.events.add(new Event("FailedEvent", "<calls>" + callXml(c, target, err) + "</calls>", null));
                c.conference = was;
                return r;
            }
            c.parties.add(new String[] {target, null});
            c.conference = true;
            c.state = "Active";
            r.events.add(event("ConferenceConnectedEvent", c, target));
            r.events.add(event("ConferenceAddEvent", c, target));
        } else if ("removeParticipant".equalsIgnoreCase(op)) {
            if (at < 0) return error(404, "ERROR_40401", "not a participant");
            if (!c.conference || c.parties.size() < 2) return error(412, "ERROR_41201", "not a conference");
            c.parties.remove(at);
            c.conference = c.parties.size() > 1;
            r.events.add(event(c.conference ? "ConferenceRemoveParticipantEvent" : "ConferenceRemoveEvent", c, target));
        } else {
            return error(400, "ERROR_40001", "unknown operation");
        }
        return r;
    }

    /** PUT /calls/{eventId}. */
    synchronized boolean acknowledge(String eventId) {
        if (!unacknowledged.remove(eventId)) return false;
        acknowledged.add(eventId);
        return true;
    }

    // ---- channels --------------------------------------------------------------------------------

    /** POST /channels: streams documents on this exchange until the channel is closed. */
    void serve(HttpExchange ex, String user) throws IOException {
        Channel ch;
        synchronized (this) {
            ch = new Channel("ch-" + (++channelCount), user);
            channels.put(ch.id, ch);
        }
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        try {
            write(os, "<channel>" + el("channelId", ch.id) + el("expires", CHANNEL_EXPIRES_SECONDS) + "</channel>");
            long nextBeat = System.currentTimeMillis() + heartbeatMillis;
            while (true) {
                // A heartbeat goes out every heartbeatMillis, whether or not events were sent.
                String doc = ch.queue.poll(Math.max(1, nextBeat - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (doc == CLOSE) break;
                if (doc != null) write(os, doc);
                if (System.currentTimeMillis() >= nextBeat) {
                    write(os, "<channelHeartBeat/>");
                    nextBeat = System.currentTimeMillis() + heartbeatMillis;
                }
            }
        } catch (IOException | InterruptedException e) {
            // client went away or server stopping
        } finally {
            synchronized (this) {
                channels.remove(ch.id);
            }
            try {
                os.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    private static void write(OutputStream os, String doc) throws IOException {
        os.write((XML_DECL + "\n" + doc + "\n").getBytes(StandardCharsets.US_ASCII));
        os.flush();
    }

    /** PUT /channels/{id}: ends that stream. */
    synchronized boolean delete(String id) {
        Channel ch = channels.remove(id);
        if (ch == null) return false;
        ch.queue.offer(CLOSE);
        return true;
    }

    /** Sends closeChannelEvent to one channel (id) or all (null), then ends them. Returns how many. */
    synchronized int close(String id, int code, String message, String key) {
        int n = 0;
        for (Channel ch : new ArrayList<>(channels.values())) {
            if (id != null && !id.equals(ch.id)) continue;
            ch.queue.offer("<closeChannelEvent>" + el("code", code) + el("message", message) + el("key", key)
                    + "</closeChannelEvent>");
            ch.queue.offer(CLOSE);
            channels.remove(ch.id);
            n++;
        }
        return n;
    }

    synchronized void closeAll() {
        for (Channel ch : channels.values()) ch.queue.offer(CLOSE);
        channels.clear();
    }

    synchronized Map<String, Object> dump() {
        List<Object> cl = new ArrayList<>();
        for (Call c : calls.values()) {
            List<Object> parties = new ArrayList<>();
            for (String[] p : c.parties) parties.add(p[0]);
            cl.add(obj("callId", c.id, "state", c.state, "conference", c.conference, "parties", parties, "info", c.info));
        }
        List<Object> ch = new ArrayList<>();
        for (Channel c : channels.values()) ch.add(obj("channelId", c.id, "user", c.user, "subscriptionId", c.subscriptionId));
        return obj("calls", cl, "channels", ch, "acknowledgedEvents", new ArrayList<>(acknowledged),
                "unacknowledgedEvents", new ArrayList<>(unacknowledged), "refuseNextParticipant", refuseNextParticipant);
    }
}
