// Stand-in for Google's sign-in, OAuth token endpoint and Contacts (GData) feed (the Google contact
// source), written for this project's tests and start command; not Google's code. The app's fixed
// https://accounts.google.com, https://www.googleapis.com and https://www.google.com URLs reach it
// through the test host, which maps those hosts to this server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * On 127.0.0.1, plain HTTP, the same paths as Google's:
 * <ul>
 * <li>GET {@code /o/oauth2/v2/auth}: the sign-in; the account signs in at once and is redirected to
 * {@code redirect_uri?code=...&state=...}.</li>
 * <li>POST {@code /oauth2/v4/token}: {@code grant_type=authorization_code} with a code issued above
 * gives {@code {"access_token":...,"token_type":"Bearer","expires_in":3600}}; any other code 400.</li>
 * <li>GET {@code /m8/feeds/contacts/default/full}: with {@code Authorization: Bearer <token>}, the
 * account's contacts as an Atom/GData feed whose {@code <id>} is the account; otherwise 401.</li>
 * </ul>
 * Start: {@code java -cp <test classes> stubs.GoogleServer <port> [account [contacts file]]}.
 */
public final class GoogleServer {

    public static final String DEFAULT_CONTACTS = "stubs/data/google-contacts.txt";

    private final HttpServer http;
    private final String account;
    private final List<String[]> contacts;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private int issued;

    private GoogleServer(int port, String account, List<String[]> contacts) throws IOException {
        this.account = account;
        this.contacts = contacts;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/o/oauth2/v2/auth", this::authorize);
        http.createContext("/oauth2/v4/token", this::token);
        http.createContext("/m8/feeds/contacts/default/full", this::feed);
        http.start();
    }

    public static GoogleServer start(int port, String account, String contactsFile) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(contactsFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            list.add(line.split("\\|"));
        }
        return new GoogleServer(port, account, list);
    }

    public static GoogleServer start(int port) throws IOException {
        return start(port, "user@example.com", DEFAULT_CONTACTS);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String account() {
        return account;
    }

    /** A new authorization code, as the sign-in page would give (for hosts that skip the browser). */
    public synchronized String issueCode() {
        String code = "code-" + (++issued);
        codes.add(code);
        return code;
    }

    public void stop() {
        http.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_request\"}");
            return;
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(issueCode())
                + (query.get("state") != null ? "&state=" + encode(query.get("state")) : "");
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String code = form.get("code");
        if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(form.get("grant_type"))
                || code == null || !codes.remove(code)) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = "token-" + code;
        tokens.add(token);
        send(exchange, 200, "application/json",
                "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    private void feed(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
            send(exchange, 401, "text/plain", "Token invalid");
            return;
        }
        String updated = "2024-01-01T00:00:00.000Z";
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
                + "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'"
                + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'>"
                + "<id>" + escape(account) + "</id><updated>" + updated + "</updated>"
                + "<title>" + escape(account) + "'s Contacts</title>"
                + "<openSearch:totalResults>" + contacts.size() + "</openSearch:totalResults>");
        int id = 0;
        for (String[] contact : contacts) {
            id++;
            xml.append("<entry><id>http://www.google.com/m8/feeds/contacts/").append(escape(account))
                    .append("/base/").append(id).append("</id><updated>").append(updated).append("</updated>")
                    .append("<title>").append(escape(contact[0])).append("</title>")
                    .append("<gd:name><gd:fullName>").append(escape(contact[0])).append("</gd:fullName></gd:name>");
            for (int i = 1; i < contact.length; i++) {
                xml.append("<gd:phoneNumber rel='http://schemas.google.com/g/2005#mobile'>")
                        .append(escape(contact[i].trim())).append("</gd:phoneNumber>");
            }
            xml.append("</entry>");
        }
        xml.append("</feed>");
        exchange.getResponseHeaders().add("GData-Version", "3.0");
        send(exchange, 200, "application/atom+xml; charset=UTF-8", xml.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8444;
        GoogleServer server = start(port, args.length > 1 ? args[1] : "user@example.com",
                args.length > 2 ? args[2] : DEFAULT_CONTACTS);
        System.out.println("Google stand-in at " + server.baseUrl() + " for " + server.account());
        Thread.currentThread().join();
    }
}
