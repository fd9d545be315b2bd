// Stand-in for the vendor's web server that AppHttpClient and the update pages reach: the app-update
// JSON, the APK it names (plain files of a folder) and the account API (log in, log out, password,
// gateway list, create, delete). A JDK HttpServer on 127.0.0.1; accounts, sessions and gateways live
// in memory. Written from this app's callers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The vendor server. {@link #start()} opens it on a free port of 127.0.0.1 and sets the system
 * properties the app reads its addresses from ({@link #PROP_HOST} and the others).
 * <p>
 * Update: {@link #offer} names the release on offer (its version code and an APK file of the
 * folder); GET /app_upgrade.json answers {"version":n,"url":"http://127.0.0.1:port/apk/name"} and
 * GET /apk/name sends that file with its length. Nothing is on offer until {@link #offer} is called
 * (404).
 * <p>
 * Accounts: form POSTs to /smart/index/{loginPost, logout, changePost, deviceList, deleteDevice,
 * newDevice} with the fields AppHttpClient sends. Every answer is JSON {"code":0,"msg":"ok",...};
 * a refused call has a non-zero code ({@link #CODE_BAD_REQUEST} and the others) and a message.
 * Log in opens a session (cookie "sid"), which log out ends.
 */
public class VendorServer {

    /** AppHttpClient.HOST */
    public static final String PROP_HOST = "mesh.vendor.host";
    /** AppHttpClient.URL_API, a format with one %s for the action */
    public static final String PROP_API = "mesh.vendor.api";
    /** AppHttpClient.URL_CHECK_VER */
    public static final String PROP_CHECK_VER = "mesh.vendor.checkver";
    /** the upgrade JSON of AppHttpClient.checkVersion */
    public static final String PROP_UPGRADE = "mesh.vendor.upgrade";
    /**
     * The port of the last start. The app reads its addresses into static fields once, so a new
     * start in the same JVM takes the same port again when it is free.
     */
    public static final String PROP_PORT = "mesh.vendor.port";

    public static final int CODE_OK = 0;
    public static final int CODE_BAD_REQUEST = 1;
    public static final int CODE_WRONG_LOGIN = 2;
    public static final int CODE_NOT_LOGGED_IN = 3;
    public static final int CODE_PASSWORDS_DIFFER = 4;
    public static final int CODE_NO_SUCH_DEVICE = 5;
    public static final int CODE_DEVICE_TAKEN = 6;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LOCALHOST = "127.0.0.1";

    private final File folder;
    private final SecureRandom random = new SecureRandom();

    /** user name to account */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** session id to user name */
    private final Map<String, String> sessions = new HashMap<>();
    private int nextDeviceId = 1;

    /** The release on offer: its version code and file name, or null. */
    private Integer offeredVersion;
    private String offeredFile;

    private HttpServer http;

    private static final class Account {
        String password;
        final List<Gateway> gateways = new ArrayList<>();

        Account(String password) {
            this.password = password;
        }
    }

    /** A gateway a user keeps on the server: its id and its own login. */
    private static final class Gateway {
        final int id;
        final String username;
        final String password;

        Gateway(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    /**
     * @param folder the folder whose plain files are served as APKs
     */
    public VendorServer(File folder) {
        this.folder = folder;
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        int port = Integer.getInteger(PROP_PORT, 0);
        try {
            http = HttpServer.create(new InetSocketAddress(LOCALHOST, port), 0);
        } catch (BindException e) {
            http = HttpServer.create(new InetSocketAddress(LOCALHOST, 0), 0);
        }
        http.createContext("/", new Handler());
        http.start();
        String base = "http://" + LOCALHOST + ":" + getPort() + "/";
        System.setProperty(PROP_PORT, String.valueOf(getPort()));
        System.setProperty(PROP_HOST, base);
        System.setProperty(PROP_API, base + "smart/index/%s");
        System.setProperty(PROP_CHECK_VER, base + "smartapp/version.json");
        System.setProperty(PROP_UPGRADE, base + "app_upgrade.json");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * Offers a release: the version code the upgrade JSON gives and the file of the folder its
     * URL names.
     */
    public synchronized void offer(int version, String fileName) {
        offeredVersion = version;
        offeredFile = fileName;
    }

    /** Opens an account (the server's own sign-up is not part of the app). */
    public synchronized void addUser(String username, String password) {
        accounts.put(username, new Account(password));
    }

    // ---------------------------------------------------------------- HTTP

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                if (path.equals("/app_upgrade.json") || path.equals("/smartapp/version.json")) {
                    String json = upgradeJson();
                    if (json == null) {
                        send(exchange, 404, "text/plain", "nothing on offer".getBytes(UTF_8));
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
                    }
                } else if (path.startsWith("/apk/") && "GET".equals(method)) {
                    sendFile(exchange, path.substring("/apk/".length()));
                } else if (path.startsWith("/smart/index/")) {
                    Map<String, String> form = "POST".equals(method)
                            ? parseForm(readBody(exchange)) : new HashMap<String, String>();
                    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                    JsonObject answer = account(path.substring("/smart/index/".length()), form,
                            sessionOf(cookie), exchange);
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
                } else {
                    send(exchange, 404, "text/plain", ("no " + path).getBytes(UTF_8));
                }
            } finally {
                exchange.close();
            }
        }
    }

    private synchronized String upgradeJson() {
        if (offeredVersion == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("version", offeredVersion);
        json.addProperty("url", "http://" + LOCALHOST + ":" + getPort() + "/apk/" + offeredFile);
        return json.toString();
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no file " + name).getBytes(UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static String sessionOf(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String cookie = part.trim();
            if (cookie.startsWith("sid=")) {
                return cookie.substring(4);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private synchronized JsonObject account(String action, Map<String, String> form, String session,
                                            HttpExchange exchange) {
        if ("logout".equals(action)) {
            if (session == null || sessions.remove(session) == null) {
                return refused(CODE_NOT_LOGGED_IN, "not logged in");
            }
            return ok();
        }
        if ("changePost".equals(action)) {
            return changePassword(form);
        }
        if (!"loginPost".equals(action) && !"deviceList".equals(action)
                && !"deleteDevice".equals(action) && !"newDevice".equals(action)) {
            return refused(CODE_BAD_REQUEST, "no action " + action);
        }
        String username = form.get("login[username]");
        if (username == null || form.get("login[password]") == null) {
            return refused(CODE_BAD_REQUEST, "login[username] and login[password] are needed");
        }
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(form.get("login[password]"))) {
            return refused(CODE_WRONG_LOGIN, "wrong user name or password");
        }
        if ("loginPost".equals(action)) {
            String sid = newSessionId();
            sessions.put(sid, username);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
            JsonObject answer = ok();
            answer.addProperty("username", username);
            return answer;
        }
        if ("newDevice".equals(action)) {
            String deviceUser = form.get("device[username]");
            String devicePassword = form.get("device[password]");
            if (deviceUser == null || deviceUser.isEmpty() || devicePassword == null) {
                return refused(CODE_BAD_REQUEST, "device[username] and device[password] are needed");
            }
            for (Gateway gateway : account.gateways) {
                if (gateway.username.equals(deviceUser)) {
                    return refused(CODE_DEVICE_TAKEN, "device " + deviceUser + " is already there");
                }
            }
            Gateway gateway = new Gateway(nextDeviceId++, deviceUser, devicePassword);
            account.gateways.add(gateway);
            JsonObject answer = ok();
            answer.add("device", toJson(gateway));
            return answer;
        }
        if ("deleteDevice".equals(action)) {
            String id = form.get("device_id");
            for (Gateway gateway : account.gateways) {
                if (String.valueOf(gateway.id).equals(id)) {
                    account.gateways.remove(gateway);
                    return ok();
                }
            }
            return refused(CODE_NO_SUCH_DEVICE, "no device " + id);
        }
        // deviceList
        JsonArray list = new JsonArray();
        for (Gateway gateway : account.gateways) {
            list.add(toJson(gateway));
        }
        JsonObject answer = ok();
        answer.add("devices", list);
        return answer;
    }

    private JsonObject changePassword(Map<String, String> form) {
        String username = form.get("username");
        String current = form.get("current_password");
        String password = form.get("password");
        String confirmation = form.get("confirmation");
        if (!"1".equals(form.get("change_password")) || username == null || current == null
                || password == null || password.isEmpty() || confirmation == null) {
            return refused(CODE_BAD_REQUEST, "username, current_password, password, confirmation and change_password=1 are needed");
        }
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(current)) {
            return refused(CODE_WRONG_LOGIN, "wrong user name or password");
        }
        if (!password.equals(confirmation)) {
            return refused(CODE_PASSWORDS_DIFFER, "password and confirmation differ");
        }
        account.password = password;
        return ok();
    }

    private static JsonObject toJson(Gateway gateway) {
        JsonObject json = new JsonObject();
        json.addProperty("device_id", gateway.id);
        json.addProperty("username", gateway.username);
        json.addProperty("password", gateway.password);
        return json;
    }

    private static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("code", CODE_OK);
        json.addProperty("msg", "ok");
        return json;
    }

    private static JsonObject refused(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private String newSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
