// Stand-in for a Microsoft Exchange server's EWS endpoint (the Exchange contact source), written for
// this project's tests and start command: answers the SOAP FindItem request that ews-java-api 2.0
// sends for the contacts folder, from its own contact list (default stubs/data/ews-contacts.txt),
// behind HTTP Basic authentication. Not Microsoft's code.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * EWS at {@code http://127.0.0.1:PORT/EWS/Exchange.asmx}, plain HTTP (the app keeps an http:// URL as
 * typed). One account; a request without it gets 401 with a Basic challenge, a wrong password 401.
 * Only FindItem on the contacts folder is served; any other operation gets a SOAP fault.
 * Start: {@code java -cp <test classes> stubs.EwsServer <port> [user password [contacts file]]}.
 */
public final class EwsServer {

    public static final String DEFAULT_CONTACTS = "stubs/data/ews-contacts.txt";
    public static final String PATH = "/EWS/Exchange.asmx";

    /** A contact: display name and its numbers by EWS PhoneNumberKey name. */
    public static final class Contact {
        final String name;
        final Map<String, String> phones = new LinkedHashMap<>();

        Contact(String name) {
            this.name = name;
        }
    }

    private final HttpServer http;
    private final String user;
    private final String password;
    private final List<Contact> contacts;
    private volatile int findItemCount;

    private EwsServer(int port, String user, String password, List<Contact> contacts) throws IOException {
        this.user = user;
        this.password = password;
        this.contacts = contacts;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public static EwsServer start(int port, String user, String password, String contactsFile) throws IOException {
        return new EwsServer(port, user, password, readContacts(contactsFile));
    }

    public static EwsServer start(int port, String user, String password) throws IOException {
        return start(port, user, password, DEFAULT_CONTACTS);
    }

    /** Lines "Name|Key=number|Key=number"; '#' starts a comment line. */
    static List<Contact> readContacts(String file) throws IOException {
        List<Contact> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Contact contact = new Contact(parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                contact.phones.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            list.add(contact);
        }
        return list;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's host field takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    /** How many FindItem requests were answered. */
    public int findItemCount() {
        return findItemCount;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String answer;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && body.contains("FindItem") && body.contains("Id=\"contacts\"")) {
            answer = findItemResponse();
            findItemCount++;
        } else {
            status = 500;
            answer = envelope("<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>Only FindItem on the contacts folder is served by this stand-in</faultstring></s:Fault>");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Basic credentials; an NTLM-style "DOMAIN\\user" name is taken by its user part. */
    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) return false;
        String name = pair.substring(0, colon);
        name = name.substring(name.lastIndexOf('\\') + 1);
        return name.equals(user) && pair.substring(colon + 1).equals(password);
    }

    private String findItemResponse() {
        StringBuilder items = new StringBuilder();
        int id = 0;
        for (Contact contact : contacts) {
            id++;
            items.append("<t:Contact><t:ItemId Id=\"contact-").append(id).append("\" ChangeKey=\"ck-").append(id).append("\"/>")
                    .append("<t:DisplayName>").append(escape(contact.name)).append("</t:DisplayName>");
            if (!contact.phones.isEmpty()) {
                items.append("<t:PhoneNumbers>");
                for (Map.Entry<String, String> phone : contact.phones.entrySet()) {
                    items.append("<t:Entry Key=\"").append(phone.getKey()).append("\">")
                            .append(escape(phone.getValue())).append("</t:Entry>");
                }
                items.append("</t:PhoneNumbers>");
            }
            items.append("</t:Contact>");
        }
        return envelope("<m:FindItemResponse xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
                + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
                + "<m:ResponseMessages><m:FindItemResponseMessage ResponseClass=\"Success\">"
                + "<m:ResponseCode>NoError</m:ResponseCode>"
                + "<m:RootFolder TotalItemsInView=\"" + contacts.size() + "\" IncludesLastItemInRange=\"true\">"
                + "<t:Items>" + items + "</t:Items></m:RootFolder>"
                + "</m:FindItemResponseMessage></m:ResponseMessages></m:FindItemResponse>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Header><h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"3\" MajorBuildNumber=\"123\""
                + " MinorBuildNumber=\"3\" Version=\"Exchange2010_SP2\""
                + " xmlns:h=\"http://schemas.microsoft.com/exchange/services/2006/types\"/></s:Header>"
                + "<s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        EwsServer server = start(port, args.length > 2 ? args[1] : "carla", args.length > 2 ? args[2] : "carla-secret",
                args.length > 3 ? args[3] : DEFAULT_CONTACTS);
        System.out.println("EWS stand-in at " + server.url() + " (" + server.contacts.size() + " contacts)");
        Thread.currentThread().join();
    }
}
