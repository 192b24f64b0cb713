package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bills backend, which is not in this repository: a small HTTP server on
 * loopback that keeps its state in memory, seeded at each start, and does the work of every
 * endpoint the app posts to. Every JSON answer is {status, msg, token, data}; a token it hands out
 * stays valid. The bop gateway page and the PayPal page stand in for the payment gateways: they
 * show the bill and its amount and pay nothing.
 *
 * Run: java stubs/backend/stubserver/BillsBackend.java [port]   (8765 by default)
 */
public class BillsBackend {
    private static final String[] PAID_TEXT = {"Unpaid", "Paid", "Cancelled"};
    private static final String[] INVITATION_STATUS = {"Pending", "Registered", "Declined"};

    private final HttpServer server;
    private final String base;
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> invoices = new ArrayList<>();
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Map<String, Object>> services = new ArrayList<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    public static void main(String[] args) throws IOException {
        BillsBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Bills backend stand-in at " + backend.base);
    }

    public static BillsBackend start(int port) throws IOException {
        return new BillsBackend(port);
    }

    private BillsBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keys that start with "_" are the backend's own and never leave it. */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private void seed() {
        Map<String, Object> sara = user("Sara Haddad", "sara@bills.test", "sara1234", "عادي", 1);
        Map<String, Object> omar = user("Omar Nasser", "omar@bills.test", "omar1234", "تاجر", 0);
        sara.put("idNo", "401234567");
        invoice("101", omar, sara, "Electricity December", "150", "ILS", false, 0);
        invoice("102", omar, sara, "Internet November", "90", "ILS", false, 1);
        invoice("103", omar, sara, "Water December", "45.5", "ILS", false, 0);
        invoice("104", sara, omar, "Design work", "300", "USD", false, 0);
        invoice("105", sara, omar, "Catering deposit", "120", "USD", true, 0);
        invitations(sara).add(invitation("lina@mail.test", "2026-11-02 10:00:00", 0));
        invitations(sara).add(invitation("ali@mail.test", "2026-10-15 09:30:00", 1));
        invitations(sara).add(invitation("huda@mail.test", "2026-09-01 18:45:00", 2));
        list(sara, "_notifications").add(row("title", "Invoice 101 is due", "body",
                "<b>Electricity December</b> from Omar Nasser: 150 ILS", "date", "2026-12-01", "photo", ""));
        list(sara, "_notifications").add(row("title", "Welcome to Bills", "body",
                "Your account is ready.", "date", "2026-09-01", "photo", ""));
        list(sara, "_notifications").add(row("title", "Payment received", "body",
                "Invoice 102 was paid.", "date", "2026-11-21", "photo", ""));
        categories.add(row("id", "1", "name", "Electricity"));
        categories.add(row("id", "2", "name", "Internet"));
        categories.add(row("id", "8", "name", "Sadad bills"));
        services.add(row("id", "1001", "companyName", "Northern Electric", "serviceName", "Home electricity",
                "companyLogo", "", "_category", "1"));
        services.add(row("id", "2001", "companyName", "NetCo", "serviceName", "Fiber 100", "companyLogo", "", "_category", "2"));
        services.add(row("id", "8001", "companyName", "City Water", "serviceName", "Water bill", "companyLogo", "", "_category", "8"));
        services.add(row("id", "8002", "companyName", "Telecom", "serviceName", "Landline", "companyLogo", "", "_category", "8"));
        list(sara, "_services").add(myService(services.get(3)));
    }

    private Map<String, Object> user(String name, String email, String password, String type, int verified) {
        String code = email.substring(0, email.indexOf('@')).toUpperCase();
        Map<String, Object> user = row("name", name, "idNo", "", "email", email, "mobile", "059900000" + (users.size() + 1),
                "tel", "", "photo", "", "userType", type, "virfyInt", verified, "bioMetricAuthenticator", 0,
                "notificationStatus", 1, "invite_link", base + "invite/" + code, "_password", password,
                "_invitations", new ArrayList<>(), "_notifications", new ArrayList<>(), "_services", new ArrayList<>());
        users.add(user);
        return user;
    }

    private void invoice(String id, Map<String, Object> from, Map<String, Object> to, String product,
                         String total, String currency, boolean temporary, int isPaid) {
        invoices.add(row("id", id, "product", product, "total", total, "carrncy", currency,
                "date", "2026-12-0" + (invoices.size() + 1), "isPaid", isPaid,
                "_from", from, "_to", to, "_temporary", temporary));
    }

    private static Map<String, Object> invitation(String email, String date, int status) {
        return row("email", email, "date", date, "status", String.valueOf(status), "status_name", INVITATION_STATUS[status]);
    }

    private static Map<String, Object> myService(Map<String, Object> service) {
        return row("serviceCo", service.get("companyName"), "seriveName", service.get("serviceName"),
                "serviceDesc", service.get("serviceName"), "serviceMainId", service.get("id"),
                "date", LocalDate.now().toString(), "image", service.get("companyLogo"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> user, String key) {
        return (List<Map<String, Object>>) user.get(key);
    }

    private static List<Map<String, Object>> invitations(Map<String, Object> user) {
        return list(user, "_invitations");
    }

    /** An invoice as its viewer sees it: the other side's name and photo, and its paid text. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> invoice, Map<String, Object> viewer) {
        Map<String, Object> other = invoice.get("_to") == viewer ? (Map<String, Object>) invoice.get("_from")
                : (Map<String, Object>) invoice.get("_to");
        Map<String, Object> view = new LinkedHashMap<>(invoice);
        view.put("name", other.get("name"));
        view.put("photo", other.get("photo"));
        view.put("isPaidText", PAID_TEXT[(int) invoice.get("isPaid")]);
        return view;
    }

    /** Filter 1 incoming, 2 outgoing, 3 temporary outgoing; null for any other. */
    private List<Map<String, Object>> invoices(Map<String, Object> user, int filter, String text) {
        if (filter < 1 || filter > 3) {
            return null;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> invoice : invoices) {
            boolean listed = (filter == 1 ? invoice.get("_to") : invoice.get("_from")) == user
                    && invoice.get("_temporary").equals(filter == 3);
            Map<String, Object> view = view(invoice, user);
            if (listed && contains(text, view.get("name"), view.get("product"))) {
                found.add(view);
            }
        }
        return found;
    }

    private static boolean contains(String text, Object... fields) {
        for (Object field : fields) {
            if (field.toString().toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, Object> form = form(exchange);
            if (query != null) {
                form.putAll(urlEncoded(query));
            }
            if (path.startsWith("photos/") && photos.containsKey(path)) {
                send(exchange, 200, "image/jpeg", photos.get(path));
            } else if (path.equals("gateway/bop") || path.equals("payByPaypal")) {
                Map<String, Object> bill = path.equals("payByPaypal")
                        ? unpaidIncoming(tokens.get(form.get("token")), (String) form.get("bill_id"))
                        : find(invoices, "id", form.get("bill"));
                String page = bill == null ? "No such unpaid bill."
                        : "Bill " + bill.get("id") + ": " + bill.get("product") + ", " + bill.get("total") + " " + bill.get("carrncy");
                String gateway = path.equals("payByPaypal") ? "PayPal" : "bop";
                send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + gateway + " (stand-in, pays nothing)</h1><p>"
                        + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                Object[] answer = answer(path, form);
                send(exchange, 200, "application/json; charset=UTF-8", json(row("status", answer[0] == null,
                        "msg", answer[0] == null ? answer[1] : answer[0], "token", answer[2], "data", answer[3]))
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {refusal or null, message, token, data}. */
    private Object[] answer(String path, Map<String, Object> form) {
        String token = (String) form.get("token");
        if (path.equals("login")) {
            Map<String, Object> user = find(users, "email", form.get("email"));
            if (user == null || !user.get("_password").equals(form.get("password"))) {
                return new Object[]{"Wrong email or password", null, null, null};
            }
            token = UUID.randomUUID().toString();
            tokens.put(token, user);
            return new Object[]{null, "Welcome " + user.get("name"), token, user};
        }
        if (path.equals("changePassword")) {
            Map<String, Object> user = find(users, "email", form.get("email"));
            return user == null ? new Object[]{"No account has this email", null, null, null}
                    : new Object[]{null, "A link to reset the password was sent to " + form.get("email"), null, null};
        }
        Map<String, Object> user = tokens.get(token);
        if (user == null) {
            return new Object[]{"Please sign in again", null, token, null};
        }
        String refusal = null;
        String msg = "Done";
        Object data = null;
        String text = String.valueOf(form.getOrDefault("text", ""));
        switch (path) {
            case "invoices":
            case "searchAPI": {
                int filter = Integer.parseInt(String.valueOf(form.getOrDefault("filter", "0")));
                if (path.equals("invoices")) {
                    data = invoices(user, filter, "");
                } else if (filter == 6) {
                    data = search(list(user, "_notifications"), text, "title", "body");
                } else {
                    data = invoices(user, filter == 3 ? 1 : filter == 4 ? 2 : filter == 7 ? 3 : 0, text);
                }
                refusal = data == null ? "Unknown filter" : null;
                break;
            }
            case "invoicesProcedure": {
                Map<String, Object> bill = unpaidIncoming(user, (String) form.get("bill_id"));
                String status = (String) form.get("status");
                Object method = form.get("paymentmethod");
                if (bill == null) {
                    refusal = "No unpaid bill " + form.get("bill_id") + " is addressed to you";
                } else if ("3".equals(status)) {
                    bill.put("isPaid", 2);
                    msg = "Bill " + bill.get("id") + " was cancelled";
                } else if ("1".equals(status) && "palpay".equals(method)) {
                    bill.put("isPaid", 1);
                    msg = "Bill " + bill.get("id") + " was paid with PalPay";
                } else if ("1".equals(status) && "bop".equals(method)) {
                    data = row("payURL", base + "gateway/bop?bill=" + bill.get("id"));
                    msg = "Continue on the payment page";
                } else {
                    refusal = "Unknown procedure";
                }
                break;
            }
            case "invitations":
            case "filterInvitations":
                data = path.equals("invitations") ? invitations(user)
                        : search(invitations(user), String.valueOf(form.get("filter")), "status");
                break;
            case "sendEmailInvite": {
                String email = String.valueOf(form.get("uesr_email"));
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    refusal = "The email is not valid";
                } else if (email.equalsIgnoreCase((String) user.get("email"))) {
                    refusal = "You cannot invite yourself";
                } else if (find(invitations(user), "email", email) != null) {
                    refusal = email + " is already invited";
                } else {
                    invitations(user).add(0, invitation(email,
                            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), 0));
                    msg = "An invitation was sent to " + email;
                }
                break;
            }
            case "reminderUser": {
                Map<String, Object> invitation = find(invitations(user), "email", form.get("email"));
                if (invitation == null || !invitation.get("status").equals("0")) {
                    refusal = "Only a pending invitation can be reminded";
                } else {
                    msg = "A reminder was sent to " + form.get("email");
                }
                break;
            }
            case "notification":
                data = list(user, "_notifications");
                break;
            case "fingerprint":
            case "activateNotifications": {
                Object status = form.get("status");
                if (!"0".equals(status) && !"1".equals(status)) {
                    refusal = "The status is 0 or 1";
                } else {
                    user.put(path.equals("fingerprint") ? "bioMetricAuthenticator" : "notificationStatus",
                            Integer.parseInt((String) status));
                    msg = "Settings saved";
                    data = user;
                }
                break;
            }
            case "updateProfile": {
                Object email = form.get("email");
                Map<String, Object> owner = find(users, "email", email);
                if (email == null || "".equals(email) || "".equals(form.getOrDefault("mobile", ""))) {
                    refusal = "Email and mobile are required";
                } else if (owner != null && owner != user) {
                    refusal = "Another account has this email";
                } else {
                    for (String[] field : new String[][]{{"name", "name"}, {"id_no", "idNo"}, {"email", "email"},
                            {"mobile", "mobile"}, {"tel", "tel"}}) {
                        user.put(field[1], form.getOrDefault(field[0], ""));
                    }
                    msg = "Profile saved";
                    data = user;
                }
                break;
            }
            case "updatePhoto":
                if (!(form.get("photo") instanceof byte[])) {
                    refusal = "No photo was sent";
                } else {
                    String name = "photos/" + (photos.size() + 1) + ".jpg";
                    photos.put(name, (byte[]) form.get("photo"));
                    user.put("photo", base + name);
                    msg = "Photo saved";
                    data = user;
                }
                break;
            case "upgradeAccount":
                if ("".equals(form.getOrDefault("type", ""))) {
                    refusal = "Choose an account type";
                } else {
                    user.put("userType", form.get("type"));
                    token = UUID.randomUUID().toString();
                    tokens.put(token, user);
                    msg = "The account is now " + form.get("type");
                    data = user;
                }
                break;
            case "serviceCategories":
                data = categories;
                break;
            case "services":
                data = search(services, String.valueOf(form.get("category_id")), "_category");
                break;
            case "myServices":
                data = list(user, "_services");
                break;
            case "definePaymentService": {
                Map<String, Object> service = find(services, "id", form.get("service_id"));
                if (service == null || !service.get("_category").equals("8")) {
                    refusal = "This service cannot be defined for payment";
                } else if (find(list(user, "_services"), "serviceMainId", service.get("id")) != null) {
                    refusal = service.get("serviceName") + " is already among your services";
                } else {
                    list(user, "_services").add(myService(service));
                    msg = service.get("serviceName") + " was added to your services";
                }
                break;
            }
            default:
                refusal = "Unknown request " + path;
        }
        return new Object[]{refusal, msg, token, data};
    }

    private Map<String, Object> unpaidIncoming(Map<String, Object> user, String id) {
        Map<String, Object> bill = find(invoices, "id", id);
        return bill != null && bill.get("_to") == user && bill.get("isPaid").equals(0) ? bill : null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        for (Map<String, Object> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows one of whose fields holds the text; for a single key, the rows whose field is the text. */
    private static List<Map<String, Object>> search(List<Map<String, Object>> rows, String text, String... keys) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean match = keys.length == 1 ? row.get(keys[0]).equals(text)
                    : contains(text, row.get(keys[0]), row.get(keys[1]));
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The posted fields: URL-encoded text, or multipart parts where a file part is its bytes. */
    private static Map<String, Object> form(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            return urlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, Object> form = new HashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char a byte, so a file's bytes come back unchanged
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            boolean file = part.substring(0, split).contains("filename=");
            form.put(key, file ? content : new String(content, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, Object> urlEncoded(String text) {
        Map<String, Object> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!entry.getKey().toString().startsWith("_")) {
                    out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
                }
            }
            return out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : list) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String text) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : text.toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
