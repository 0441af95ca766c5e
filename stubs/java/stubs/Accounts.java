// Stand-in for the operator's telephony server (sign-up, sessions and line settings of the JSON
// API), written for this project's tests and start command; not the operator's code.
package stubs;

import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.Json.obj;

/**
 * Users, SMS PINs, sessions and the stored settings of each user's terminals. Every reply is built
 * from this state; POSTs change it. All methods are synchronized on the instance.
 */
final class Accounts {

    static final long PIN_LIFETIME_MILLIS = 5 * 60 * 1000L;
    static final String[] REASONS = {"meeting", "travelling", "unavailable", "sick", "vacation"};
    static final String[] CF_TYPES = {"cfu", "cfb", "cfna", "cfnr"};

    private final SecureRandom random = new SecureRandom();
    private final PrintStream out;
    /** msisdn key (last 9 digits) to account. */
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<String, String> lastPins = new LinkedHashMap<>();
    private final Map<Long, String> sessions = new LinkedHashMap<>();
    private final Map<String, String> sims = new LinkedHashMap<>();
    /** When set, login replies answer statusCode 18 with this applicationStoreURI. */
    private String updateUri;

    Accounts(PrintStream out) {
        this.out = out;
    }

    private static final class Pin {
        final String pin, msisdn;
        final long issued;
        Pin(String pin, String msisdn, long issued) { this.pin = pin; this.msisdn = msisdn; this.issued = issued; }
    }

    /** Thrown by a handler to answer an error document. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static String key(String msisdn) {
        String d = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    static String one(Map<String, List<String>> p, String k) {
        List<String> v = p.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Map<String, Object> reply(int code, String message, long sessionId) {
        return obj("statusCode", code, "statusMessage", message, "sessionID", sessionId);
    }

    private long sessionOf(String header) {
        try {
            long id = Long.parseLong(header == null ? "" : header.trim());
            return sessions.containsKey(id) ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private long openSession(String userKey, String sim) {
        sessions.values().removeIf(userKey::equals); // one session per user
        long id;
        do { id = 100000 + random.nextInt(Integer.MAX_VALUE - 100000); } while (sessions.containsKey(id));
        sessions.put(id, userKey);
        sims.put(sim == null ? "" : sim, userKey);
        return id;
    }

    private Map<String, Object> loginReply(Account a, long session) {
        Map<String, Object> r = reply(updateUri != null ? 18 : 0, "OK", session);
        r.put("msisdn", a.msisdn);
        if (updateUri != null) r.put("applicationStoreURI", updateUri);
        return r;
    }

    static final java.util.Set<String> PATHS = java.util.Set.of("requestpin", "validatepin", "validatelogin",
            "languages", "checksession", "features", "extensioninfo", "callforward", "callwaiting", "donotdisturb",
            "absencereason", "followme", "rbwf", "callerid", "groups", "managersecretary", "ringingcontrol");

    /** Answers one JSON path (name without ".json"); null when that path takes no such method. */
    synchronized Map<String, Object> handle(String name, boolean post, Map<String, List<String>> p,
                                            String sessionHeader, String sim) {
        long session = sessionOf(sessionHeader);
        switch (name) {
            case "requestpin": {
                String msisdn = one(p, "msisdnRequest");
                String digits = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
                if (digits.length() < 9 || digits.length() > 15) return reply(23, "SVC0002", -1);
                String pin = String.format("%06d", random.nextInt(1_000_000));
                pins.put(key(msisdn), new Pin(pin, msisdn.trim(), System.currentTimeMillis()));
                lastPins.put(key(msisdn), pin);
                out.println("PIN " + msisdn.trim() + " " + pin);
                out.flush();
                return reply(0, "OK", 0);
            }
            case "validatepin": {
                String k = key(one(p, "msisdnRequest"));
                Pin pin = pins.get(k);
                if (pin == null || System.currentTimeMillis() - pin.issued > PIN_LIFETIME_MILLIS) {
                    pins.remove(k);
                    return reply(25, "SVC0001", -1);
                }
                if (!pin.pin.equals(one(p, "pin"))) return reply(24, "SVC0002", -1);
                pins.remove(k);
                Account a = users.computeIfAbsent(k, x -> new Account(pin.msisdn));
                return loginReply(a, openSession(k, sim));
            }
            case "validatelogin": {
                String k = sims.get(sim == null ? "" : sim);
                String username = one(p, "username");
                if (k == null || (username != null && !key(username).equals(k))) return reply(15, "SVC0001", -1);
                return loginReply(users.get(k), openSession(k, sim));
            }
            case "languages": {
                String lang = one(p, "language");
                Map<String, Object> dict = dictionary(lang);
                if (dict == null) return reply(2, "SVC0002", Math.max(session, 0));
                Map<String, Object> r = reply(0, "OK", Math.max(session, 0));
                r.put("requestID", 1);
                r.put("language", obj("countryCode", lang.toUpperCase(), "dictionary", dict));
                return r;
            }
            default:
                break;
        }
        if (session < 0) return reply(16, "SVC0001", -1);
        Account a = users.get(sessions.get(session));
        if ("checksession".equals(name)) return loginReply(a, session);
        try {
            Map<String, Object> body = post && !"features".equals(name) ? a.post(name, p) : a.get(name, p);
            if (body == null) return null;
            Map<String, Object> r = reply(0, "OK", session);
            r.putAll(body);
            return r;
        } catch (Fail f) {
            return reply(f.code, f.getMessage(), session);
        }
    }

    private static Map<String, Object> dictionary(String lang) {
        if ("EN".equalsIgnoreCase(lang)) {
            return obj("android.r2.ok", "OK", "android.r2.cancel", "Cancel", "android.r2.save", "Save",
                    "android.r2.on", "On", "android.r2.off", "Off", "android.r2.menu.howphonesring", "Ring order");
        }
        if ("PT".equalsIgnoreCase(lang)) {
            return obj("android.r2.ok", "OK", "android.r2.cancel", "Cancelar", "android.r2.save", "Guardar",
                    "android.r2.on", "Ligado", "android.r2.off", "Desligado");
        }
        return null;
    }

    synchronized String lastPin(String msisdn) {
        return lastPins.get(key(msisdn));
    }

    /** Forgets the session of one user (msisdn given) or all sessions (null). Returns how many. */
    synchronized int expire(String msisdn) {
        int before = sessions.size();
        if (msisdn == null) sessions.clear();
        else sessions.values().removeIf(key(msisdn)::equals);
        return before - sessions.size();
    }

    synchronized void setUpdateUri(String uri) {
        updateUri = uri == null || uri.isEmpty() ? null : uri;
    }

    /** The msisdn of the user holding this session header, or null. */
    synchronized String userOf(String sessionHeader) {
        long s = sessionOf(sessionHeader);
        return s < 0 ? null : users.get(sessions.get(s)).msisdn;
    }

    synchronized Map<String, Object> dump() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Account> e : users.entrySet()) {
            Account a = e.getValue();
            Map<String, Object> u = obj("msisdn", a.msisdn);
            for (Map.Entry<Long, String> s : sessions.entrySet()) {
                if (s.getValue().equals(e.getKey())) u.put("sessionID", s.getKey());
            }
            for (String doc : Account.DOCS) u.putAll(a.get(doc, Map.of()));
            list.add(u);
        }
        return obj("users", list, "pendingPins", new ArrayList<>(pins.keySet()), "updateUri", updateUri);
    }

    // ------------------------------------------------------------------------------------------

    static final class Fwd {
        boolean on;
        String dest;
    }

    static final class MsGroup {
        final String id, managerCode, managerName, managerExtension, secretaryId, secretaryExtension;
        boolean privacy, screening, secretaryStatus = true;
        MsGroup(String id, String managerCode, String managerName, String managerExtension,
                String secretaryId, String secretaryExtension) {
            this.id = id; this.managerCode = managerCode; this.managerName = managerName;
            this.managerExtension = managerExtension; this.secretaryId = secretaryId;
            this.secretaryExtension = secretaryExtension;
        }
    }

    static final class Terminal {
        final String msisdn, shortCode, type, mafCode, mafDestination, role;
        final Map<String, Fwd> cf = new LinkedHashMap<>();
        int cfnaTimeout = 20;
        boolean callWaiting = true;
        boolean dnd, dndOnNet, dndOffNet;
        long dndMinutes;
        boolean followMe;
        String followMeDestination;
        boolean rbwf;
        boolean anonymous;
        String callerSelected;
        final Map<String, Boolean> huntGroups = new LinkedHashMap<>();
        final List<MsGroup> ms = new ArrayList<>();

        Terminal(String msisdn, String shortCode, String type, String mafCode, String mafDestination, String role) {
            this.msisdn = msisdn; this.shortCode = shortCode; this.type = type;
            this.mafCode = mafCode; this.mafDestination = mafDestination; this.role = role;
            for (String t : CF_TYPES) cf.put(t, new Fwd());
            callerSelected = msisdn;
        }
    }

    /** One user: a mobile terminal (the msisdn signed up with) and a desk extension. */
    static final class Account {
        static final String[] DOCS = {"extensioninfo", "callforward", "callwaiting", "donotdisturb",
                "absencereason", "followme", "rbwf", "callerid", "groups", "managersecretary", "ringingcontrol"};

        final String msisdn;
        final List<Terminal> terminals = new ArrayList<>();
        final List<String[]> huntGroups = new ArrayList<>(); // id, name, notification, prefix
        boolean absenceOn;
        String absenceReason;
        String ringingMode = "sequential";
        final List<Object[]> ringingOrder = new ArrayList<>();    // msisdn, order, type
        final List<Object[]> ringingTriggers = new ArrayList<>(); // msisdn, order, type
        int revision = 1;

        Account(String msisdn) {
            this.msisdn = msisdn;
            String k = key(msisdn);
            String tail = k.substring(Math.max(0, k.length() - 3));
            Terminal mobile = new Terminal(msisdn, "6" + tail, "mobile", "maf0001", "123", "manager");
            Terminal desk = new Terminal("+35121" + k.substring(Math.min(2, k.length())), "2" + tail, "fix",
                    "maf0002", "*98", "secretary");
            terminals.add(mobile);
            terminals.add(desk);
            huntGroups.add(new String[] {"hg-1", "Sales", "Sales line", "VND"});
            huntGroups.add(new String[] {"hg-2", "Support", "Support line", "SUP"});
            mobile.huntGroups.put("hg-1", true);
            mobile.huntGroups.put("hg-2", false);
            desk.huntGroups.put("hg-1", false);
            desk.huntGroups.put("hg-2", true);
            desk.followMe = true;
            desk.followMeDestination = mobile.msisdn;
            mobile.ms.add(new MsGroup("1", "M" + tail, "Me", mobile.shortCode, "S2100", "2100"));
            desk.ms.add(new MsGroup("2", "M7001", "Director", "7001", "S" + desk.shortCode, desk.shortCode));
        }

        Terminal terminal(Map<String, List<String>> p, boolean required) {
            String t = one(p, "terminal");
            if (t == null) {
                if (required) throw new Fail(2, "SVC0001");
                return null;
            }
            for (Terminal x : terminals) if (x.msisdn.equals(t)) return x;
            for (Terminal x : terminals) if (key(x.msisdn).equals(key(t)) || x.shortCode.equals(t)) return x;
            throw new Fail(2, "SVC0002");
        }

        Terminal find(String number) {
            if (number == null) return null;
            for (Terminal x : terminals) {
                if (x.msisdn.equals(number) || x.shortCode.equals(number) || key(x.msisdn).equals(key(number))) return x;
            }
            return null;
        }

        static boolean bool(Map<String, List<String>> p, String k) {
            String v = one(p, k);
            if (v == null) throw new Fail(2, "SVC0001");
            return "true".equalsIgnoreCase(v);
        }

        static String number(String v) {
            if (v == null || !v.matches("\\+?[0-9*#]{3,15}")) throw new Fail(2, "SVC0002");
            return v;
        }

        // ---- documents -----------------------------------------------------------------------

        Map<String, Object> maf(Terminal t) {
            return obj("messageDestination", t.mafDestination, "msisdn", t.msisdn, "statusMessage", t.mafCode,
                    "status", true, "visible", true);
        }

        Map<String, Object> extension(Terminal t) {
            return obj("msisdn", t.msisdn, "shortCode", t.shortCode, "type", t.type, "mafItem", maf(t));
        }

        Map<String, Object> forward(Terminal t) {
            Map<String, Object> m = obj("msisdn", t.msisdn, "status", t.cf.values().stream().anyMatch(f -> f.on),
                    "visible", true);
            for (Map.Entry<String, Fwd> e : t.cf.entrySet()) {
                Map<String, Object> f = obj("destination", e.getValue().dest, "id", e.getKey(), "type", e.getKey(),
                        "status", e.getValue().on);
                if ("cfna".equals(e.getKey())) f.put("timeout", t.cfnaTimeout);
                m.put(e.getKey(), f);
            }
            return m;
        }

        Map<String, Object> waiting(Terminal t) {
            return obj("msisdn", t.msisdn, "status", t.callWaiting, "visible", true, "onNet", true, "offNet", true);
        }

        Map<String, Object> dnd(Terminal t) {
            String action = t.dndOnNet && t.dndOffNet ? "all" : t.dndOffNet ? "offnet" : t.dndOnNet ? "onnet" : null;
            return obj("msisdn", t.msisdn, "action", action, "updateID", String.valueOf(revision),
                    "time", t.dndMinutes, "status", t.dnd, "visible", true, "onNet", t.dndOnNet, "offNet", t.dndOffNet);
        }

        Map<String, Object> followMe(Terminal t) {
            return obj("msisdn", t.msisdn, "destination", t.followMeDestination, "status", t.followMe, "visible", true);
        }

        Map<String, Object> rbwf(Terminal t) {
            return obj("msisdn", t.msisdn, "status", t.rbwf, "visible", true);
        }

        Map<String, Object> callerId(Terminal t) {
            List<Object> callers = new ArrayList<>();
            for (Terminal x : terminals) callers.add(obj("msisdn", x.msisdn, "shortCode", x.shortCode, "type", x.type));
            return obj("msisdn", t.msisdn, "callerSelected", t.callerSelected, "anonymous", t.anonymous,
                    "status", true, "visible", true, "callersList", callers);
        }

        Map<String, Object> absence() {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < REASONS.length; i++) {
                list.add(obj("id", String.valueOf(i + 1), "reason", REASONS[i], "status", REASONS[i].equals(absenceReason)));
            }
            return obj("updateID", String.valueOf(revision), "status", absenceOn, "visible", true,
                    "absenceReasonStatusList", list);
        }

        static List<Object> positions(List<Object[]> l) {
            List<Object> r = new ArrayList<>();
            for (Object[] o : l) r.add(obj("msisdn", o[0], "order", o[1], "type", o[2]));
            return r;
        }

        Map<String, Object> ringing() {
            return obj("ringingMode", ringingMode, "updateID", String.valueOf(revision),
                    "status", !ringingOrder.isEmpty() && !ringingTriggers.isEmpty(), "visible", true,
                    "ringingOrder", positions(ringingOrder), "ringingTriggers", positions(ringingTriggers));
        }

        Map<String, Object> groups(Terminal t) {
            List<Object> g = new ArrayList<>();
            for (String[] h : huntGroups) {
                g.add(obj("id", h[0], "name", h[1], "groupNotification", h[2], "callerPrefix", h[3],
                        "type", "huntgroup", "active", Boolean.TRUE.equals(t.huntGroups.get(h[0]))));
            }
            return obj("msisdn", t.msisdn, "groups", g);
        }

        Map<String, Object> managerSecretary(int index, Terminal t) {
            List<Object> g = new ArrayList<>();
            for (MsGroup m : t.ms) {
                g.add(obj("id", m.id, "managerCode", m.managerCode, "managerName", m.managerName,
                        "managerExtension", m.managerExtension, "secretaryId", m.secretaryId,
                        "secretaryExtension", m.secretaryExtension, "privacyModeFlag", m.privacy,
                        "screeningModeFlag", m.screening, "secretaryStatus", m.secretaryStatus));
            }
            return obj("id", String.valueOf(index + 1), "msisdn", t.msisdn, "shortCode", t.shortCode, "type", t.role,
                    "status", true, "visible", true, "groups", g);
        }

        interface PerTerminal { Map<String, Object> of(Terminal t); }

        List<Object> each(PerTerminal f) {
            List<Object> l = new ArrayList<>();
            for (Terminal t : terminals) l.add(f.of(t));
            return l;
        }

        /** GET documents and the features.json read. Returns null for an unknown name. */
        Map<String, Object> get(String name, Map<String, List<String>> p) {
            switch (name) {
                case "extensioninfo": return obj("extensions", each(this::extension));
                case "callforward": return obj("callForward", obj("callForwardItemList", each(this::forward)));
                case "callwaiting": return obj("callWaiting", obj("callWaitingItemList", each(this::waiting)));
                case "donotdisturb": return obj("doNotDisturb", obj("doNotDisturbItemList", each(this::dnd)));
                case "absencereason": return obj("absenceReason", absence());
                case "followme": return obj("followMe", obj("followMeItemList", each(this::followMe)));
                case "rbwf": return obj("rbwf", obj("RBWFItemList", each(this::rbwf)));
                case "callerid": return obj("callerId", obj("callerIdItemList", each(this::callerId)));
                case "groups": return obj("groups", obj("groupsItemList", each(this::groups)));
                case "ringingcontrol": return obj("ringingControl", ringing());
                case "managersecretary": {
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < terminals.size(); i++) l.add(managerSecretary(i, terminals.get(i)));
                    return obj("managerSecretary", obj("managerSecretaryItemList", l));
                }
                case "features": return obj("features", features(p.getOrDefault("FEATURE", List.of())));
                default: return null;
            }
        }

        /**
         * One element {"name", "feature"} per terminal (per user for absence reason and ringing
         * control), in the order asked. Unknown names get no element: the app's parser would
         * otherwise mis-align the names it collected with the feature objects.
         */
        List<Object> features(List<String> names) {
            List<Object> l = new ArrayList<>();
            for (String n : names) {
                List<Object> items;
                switch (n.toLowerCase()) {
                    case "absencereason": items = List.of(absence()); break;
                    case "ringingcontrol": items = List.of(ringing()); break;
                    case "callerid": items = each(this::callerId); break;
                    case "callforward": items = each(this::forward); break;
                    case "callwaiting": items = each(this::waiting); break;
                    case "dnd": items = each(this::dnd); break;
                    case "extensioninfo": items = each(this::extension); break;
                    case "followme": items = each(this::followMe); break;
                    case "maf": items = each(this::maf); break;
                    case "rbwf": items = each(this::rbwf); break;
                    default: items = List.of();
                }
                for (Object item : items) l.add(obj("name", n, "feature", item));
            }
            return l;
        }

        // ---- changes -------------------------------------------------------------------------

        /** Applies one settings POST; the reply is the "mafs" document. Null for an unknown name. */
        Map<String, Object> post(String name, Map<String, List<String>> p) {
            String action = one(p, "controllerAction");
            switch (name) {
                case "callforward": {
                    Terminal t = terminal(p, true);
                    String type = one(p, "cfType");
                    Fwd f = type == null ? null : t.cf.get(type.toLowerCase());
                    if (f == null) throw new Fail(2, "SVC0002");
                    if (!"changestatus".equalsIgnoreCase(action) && !"changedestination".equalsIgnoreCase(action)) {
                        throw new Fail(2, "SVC0002");
                    }
                    boolean on = bool(p, "newStatus");
                    String dest = one(p, "newDestination");
                    if (dest != null) dest = number(dest);
                    if (on && dest == null && f.dest == null) throw new Fail(2, "SVC0001");
                    f.on = on;
                    if (dest != null) f.dest = dest;
                    break;
                }
                case "callwaiting": {
                    Terminal t = terminal(p, true);
                    t.callWaiting = bool(p, "callWaitingStatus");
                    break;
                }
                case "donotdisturb": {
                    Terminal t = terminal(p, true);
                    if ("changestatus".equalsIgnoreCase(action)) {
                        boolean on = !t.dnd;
                        t.dnd = on;
                        t.dndOnNet = on;
                        t.dndOffNet = on;
                        t.dndMinutes = on ? 240 : 0;
                    } else if ("updatefeature".equalsIgnoreCase(action)) {
                        String type = one(p, "type");
                        String duration = one(p, "duration");
                        if (duration != null) {
                            try {
                                t.dndMinutes = Long.parseLong(duration);
                            } catch (NumberFormatException e) {
                                throw new Fail(2, "SVC0002");
                            }
                        }
                        if ("all".equalsIgnoreCase(type)) { t.dndOnNet = true; t.dndOffNet = true; }
                        else if ("offnet".equalsIgnoreCase(type)) { t.dndOnNet = false; t.dndOffNet = true; }
                        else if ("onnet".equalsIgnoreCase(type)) { t.dndOnNet = true; t.dndOffNet = false; }
                        else if (type != null) throw new Fail(2, "SVC0002");
                        t.dnd = true;
                    } else {
                        throw new Fail(2, "SVC0002");
                    }
                    break;
                }
                case "absencereason": {
                    boolean on = bool(p, "absenceStatus");
                    if ("changestatus".equalsIgnoreCase(action)) {
                        absenceOn = on;
                    } else if ("changereason".equalsIgnoreCase(action)) {
                        String reason = one(p, "absenceReason");
                        String match = null;
                        for (String r : REASONS) if (r.equalsIgnoreCase(reason)) match = r;
                        if (match == null) throw new Fail(2, "SVC0002");
                        absenceReason = match;
                        absenceOn = on;
                    } else {
                        throw new Fail(2, "SVC0002");
                    }
                    break;
                }
                case "callerid": {
                    Terminal t = terminal(p, true);
                    if ("true".equalsIgnoreCase(one(p, "anonymous"))) {
                        t.anonymous = true;
                    } else {
                        String id = one(p, "newCallerID");
                        if (id != null) {
                            Terminal x = find(id);
                            if (x == null) throw new Fail(2, "SVC0002");
                            t.callerSelected = x.msisdn;
                        }
                        t.anonymous = false;
                    }
                    break;
                }
                case "followme": {
                    Terminal t = terminal(p, true);
                    if ("changestatus".equalsIgnoreCase(action)) {
                        boolean on = bool(p, "newStatus");
                        if (on && t.followMeDestination == null) throw new Fail(2, "SVC0001");
                        t.followMe = on;
                    } else if ("changedestination".equalsIgnoreCase(action)) {
                        String dest = one(p, "newDestination");
                        if (dest == null) throw new Fail(2, "SVC0001");
                        Terminal x = find(dest);
                        t.followMeDestination = x != null ? x.msisdn : number(dest);
                        t.followMe = true;
                    } else {
                        throw new Fail(2, "SVC0002");
                    }
                    break;
                }
                case "rbwf": {
                    Terminal t = terminal(p, true);
                    t.rbwf = bool(p, "rbwfStatus");
                    break;
                }
                case "groups": {
                    Terminal t = terminal(p, true);
                    String id = one(p, "groupID");
                    if (id == null || !t.huntGroups.containsKey(id)) throw new Fail(2, "SVC0002");
                    t.huntGroups.put(id, bool(p, "groupStatus"));
                    break;
                }
                case "managersecretary": {
                    Terminal t = terminal(p, true);
                    String profile = one(p, "profile");
                    if (profile == null || !profile.equalsIgnoreCase(t.role)) throw new Fail(3, "POL0002");
                    List<MsGroup> targets = new ArrayList<>();
                    if ("secretary".equalsIgnoreCase(profile)) {
                        String code = one(p, "managerCode");
                        for (MsGroup m : t.ms) if (m.managerCode.equals(code)) targets.add(m);
                        if (targets.isEmpty()) throw new Fail(2, "SVC0002");
                    } else {
                        targets.addAll(t.ms);
                    }
                    for (MsGroup m : targets) {
                        if ("managerStatus".equalsIgnoreCase(action) && "manager".equalsIgnoreCase(profile)) {
                            m.privacy = bool(p, "managerPrivacy");
                        } else if ("receptionMode".equalsIgnoreCase(action)) {
                            m.screening = bool(p, "managerScreening");
                        } else if ("screeningStatus".equalsIgnoreCase(action)) {
                            m.secretaryStatus = bool(p, "screeningStatus");
                        } else {
                            throw new Fail(2, "SVC0002");
                        }
                    }
                    break;
                }
                case "ringingcontrol": {
                    String mode = one(p, "ringingMode");
                    if (!"parallel".equalsIgnoreCase(mode) && !"sequential".equalsIgnoreCase(mode)) {
                        throw new Fail(2, "SVC0002");
                    }
                    ringingMode = mode.toLowerCase();
                    // A form cannot carry an empty array, so a missing RT or RO means an empty one.
                    fillPositions(ringingTriggers, p.getOrDefault("RT", List.of()));
                    fillPositions(ringingOrder, p.getOrDefault("RO", List.of()));
                    break;
                }
                default:
                    return null;
            }
            revision++;
            return obj("mafs", each(t -> obj("messageDestination", t.mafDestination, "msisdn", t.msisdn,
                    "statusMessage", t.mafCode)));
        }

        private void fillPositions(List<Object[]> into, List<String> names) {
            List<Object[]> l = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                Terminal t = find(names.get(i));
                if (t == null) throw new Fail(2, "SVC0002");
                l.add(new Object[] {t.msisdn, i + 1, t.type});
            }
            into.clear();
            into.addAll(l);
        }
    }
}
