// Stand-in for the IoT cloud the SDK (cn.aldevia.*) talks to: a REST server (JDK HttpServer) and an
// MQTT broker (moquette, in this JVM), both on 127.0.0.1. Written from this app's callers and the
// SDK's own request and packet classes; users, tokens, devices and subscriptions live in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud. {@link #start()} opens the REST server and the broker on free ports of 127.0.0.1 and
 * sets the system properties the app reads its addresses from ({@link #PROP_API} and the others).
 * Errors are answered as {"error":{"code":n,"msg":"..."}} with an HTTP error status.
 * <p>
 * Devices come from {@link WifiGateway}: {@link #registerDevice} gives each an id, and the
 * gateway reports its online state and data points here; the cloud session on the broker
 * ({@link CloudSession}) carries them to the app and the app's requests to the gateway.
 */
public class IotCloud {

    public static final String PROP_API = "mesh.cloud.api";
    public static final String PROP_API_PORT = "mesh.cloud.api.port";
    public static final String PROP_MQTT = "mesh.cloud.mqtt";
    public static final String PROP_MQTT_PORT = "mesh.cloud.mqtt.port";

    /** Error codes: the HTTP status, then a number. 4031021 and 4001010 are the ones the SDK acts on. */
    public static final int ERROR_BAD_REQUEST = 4001001;
    public static final int ERROR_EMAIL_TAKEN = 4001002;
    public static final int ERROR_REFRESH_TOKEN = 4001010;
    public static final int ERROR_WRONG_PASSWORD = 4031001;
    public static final int ERROR_NOT_SUBSCRIBED = 4031002;
    public static final int ERROR_NOT_YOUR_USER = 4031003;
    public static final int ERROR_TOKEN = 4031021;
    public static final int ERROR_USER_NOT_FOUND = 4041001;
    public static final int ERROR_DEVICE_NOT_FOUND = 4041002;
    public static final int ERROR_NO_SUCH_API = 4041099;

    /** Lifetime of an access token, in seconds. */
    public static final int TOKEN_EXPIRE_IN = 7200;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern USER_PATH = Pattern.compile("^/v2/user/(\\d+)(/.*)?$");
    private static final Pattern SUBSCRIBE_INFO_PATH = Pattern.compile("^/subscribe/info/(\\d+)$");
    private static final Pattern PRODUCT_PATH = Pattern.compile("^/v2/product/([^/]+)/(datapoints|device/(\\d+))$");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<Integer, User> usersById = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<>();
    private final Map<String, Token> refreshTokens = new LinkedHashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<String, List<DataPointDef>> productDataPoints = new LinkedHashMap<>();
    /** Mails the cloud would have sent (password forgotten), newest last. */
    private final List<String[]> mails = new ArrayList<>();

    private int nextUserId = 1001;
    private int nextDeviceId = 2001;

    private HttpServer http;
    private ExecutorService httpExecutor;
    private CloudSession session;

    /** A user account. */
    public static final class User {
        public final int id;
        public final String corpId;
        public final String email;
        String password;
        String nickname;
        String property = "{}";
        /** Subscribed devices: device id to its subscription. */
        final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();

        User(int id, String corpId, String email, String password) {
            this.id = id;
            this.corpId = corpId;
            this.email = email;
            this.password = password;
            this.nickname = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
        }
    }

    static final class Token {
        final int userId;
        final String access;
        final String refresh;
        final long expiresAt;

        Token(int userId, String access, String refresh, long expiresAt) {
            this.userId = userId;
            this.access = access;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    static final class Subscription {
        final int role;
        final String date;
        String pairingId;
        String pairingKey;

        Subscription(int role, String date) {
            this.role = role;
            this.date = date;
        }
    }

    /** A device known to the cloud. */
    public static final class Device {
        public final int id;
        public final String mac;
        public final String productId;
        volatile String name;
        volatile boolean online;
        final String activeDate;
        final int firmwareVersion;
        final int mcuVersion;
        /** The device's side: told of data points set and read from the cloud. */
        final DeviceLink link;

        Device(int id, String mac, String productId, String name, String activeDate, int firmwareVersion,
               int mcuVersion, DeviceLink link) {
            this.id = id;
            this.mac = mac;
            this.productId = productId;
            this.name = name;
            this.activeDate = activeDate;
            this.firmwareVersion = firmwareVersion;
            this.mcuVersion = mcuVersion;
            this.link = link;
        }

        public String getName() {
            return name;
        }
    }

    /** One data point definition of a product. */
    public static final class DataPointDef {
        public final int index;
        public final String name;
        public final int type;
        public final String description;

        public DataPointDef(int index, String name, int type, String description) {
            this.index = index;
            this.name = name;
            this.type = type;
            this.description = description;
        }
    }

    /** How the cloud reaches a device: its data points (XLinkCoreDataPoint wire bytes) and tickets. */
    public interface DeviceLink {
        /** Applies the data points; returns 0 or an error result. */
        int setDataPoints(byte[] dataPoints);

        /** All data points of the device, in wire bytes. */
        byte[] getDataPoints();

        /** A fresh ticket for pairing with the device on the LAN (the device will accept it). */
        byte[] newTicket();

        /** Whether the ticket is one the device handed out (it is used up). */
        boolean useTicket(byte[] ticket);

        /** The answer of a gateway to a gateway request, or null for a device that is none. */
        byte[] gatewayRequest(byte[] packet);
    }

    /**
     * Opens the REST server and the broker on free local ports and points the app at them.
     */
    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpExecutor = Executors.newFixedThreadPool(4);
        http.setExecutor(httpExecutor);
        http.createContext("/", new RestHandler());
        http.start();
        session = new CloudSession(this);
        session.start();
        System.setProperty(PROP_API, "http://127.0.0.1");
        System.setProperty(PROP_API_PORT, String.valueOf(getApiPort()));
        System.setProperty(PROP_MQTT, "127.0.0.1");
        System.setProperty(PROP_MQTT_PORT, String.valueOf(session.getPort()));
    }

    public synchronized void stop() {
        if (session != null) {
            session.stop();
            session = null;
        }
        if (http != null) {
            http.stop(0);
            httpExecutor.shutdownNow();
            http = null;
        }
    }

    public int getApiPort() {
        return http.getAddress().getPort();
    }

    public int getMqttPort() {
        return session.getPort();
    }

    // ---------------------------------------------------------------- store, for the gateway and tests

    /**
     * Makes the device known (or finds it again by mac and product) and returns its id.
     */
    public synchronized int registerDevice(String mac, String productId, String name, int firmwareVersion,
                                           int mcuVersion, List<DataPointDef> dataPointDefs, DeviceLink link) {
        for (Device device : devices.values()) {
            if (device.mac.equalsIgnoreCase(mac) && device.productId.equals(productId)) {
                return device.id;
            }
        }
        Device device = new Device(nextDeviceId++, mac, productId, name, now(), firmwareVersion, mcuVersion, link);
        devices.put(device.id, device);
        if (dataPointDefs != null) {
            productDataPoints.put(productId, new ArrayList<>(dataPointDefs));
        }
        return device.id;
    }

    public synchronized Device getDevice(int deviceId) {
        return devices.get(deviceId);
    }

    public synchronized User getUser(String email) {
        return usersByEmail.get(email.toLowerCase(Locale.ROOT));
    }

    /** The devices the user has subscribed, in subscription order. */
    public synchronized List<Device> getSubscribedDevices(int userId) {
        List<Device> result = new ArrayList<>();
        User user = usersById.get(userId);
        if (user != null) {
            for (Integer id : user.subscriptions.keySet()) {
                Device device = devices.get(id);
                if (device != null) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /** The mails sent so far, each {address, language}. */
    public synchronized List<String[]> getMails() {
        return new ArrayList<>(mails);
    }

    /**
     * Subscribes the user to the device (the cloud session does it for a subscription request);
     * false for an unknown user or device.
     */
    public synchronized boolean subscribe(int userId, int deviceId) {
        User user = usersById.get(userId);
        Device device = devices.get(deviceId);
        if (user == null || device == null) {
            return false;
        }
        if (!user.subscriptions.containsKey(deviceId)) {
            user.subscriptions.put(deviceId, new Subscription(user.subscriptions.isEmpty() ? 0 : 1, now()));
        }
        return true;
    }

    /** Ids of the users subscribed to the device. */
    public synchronized List<Integer> getSubscribers(int deviceId) {
        List<Integer> result = new ArrayList<>();
        for (User user : usersById.values()) {
            if (user.subscriptions.containsKey(deviceId)) {
                result.add(user.id);
            }
        }
        return result;
    }

    synchronized boolean isSubscribed(int userId, int deviceId) {
        User user = usersById.get(userId);
        return user != null && user.subscriptions.containsKey(deviceId);
    }

    synchronized Device findDevice(String mac, String productId) {
        for (Device device : devices.values()) {
            if (device.mac.equalsIgnoreCase(mac) && device.productId.equals(productId)) {
                return device;
            }
        }
        return null;
    }

    /** The user of a valid, unexpired access token, or null. */
    synchronized User userOfToken(String accessToken) {
        Token token = accessToken == null ? null : accessTokens.get(accessToken);
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return usersById.get(token.userId);
    }

    /** The device went online or offline (the device list tells it). */
    public void setDeviceOnline(int deviceId, boolean online) {
        Device device = getDevice(deviceId);
        if (device != null) {
            device.online = online;
        }
    }

    /** The device reports data points (wire bytes): the subscribed apps hear a sync. */
    public void reportDataPoints(int deviceId, byte[] dataPoints) {
        Device device = getDevice(deviceId);
        if (device != null && session != null) {
            session.publishDataPointSync(device, dataPoints);
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- REST

    /** An answer: status and JSON text. */
    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
            this.status = code / 10000;
        }
    }

    private final class RestHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Answer answer;
            try {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI(),
                        exchange.getRequestHeaders().getFirst("Access-Token"), readBody(exchange));
            } catch (ApiError e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", e.code);
                error.addProperty("msg", e.getMessage());
                JsonObject wrapper = new JsonObject();
                wrapper.add("error", error);
                answer = new Answer(e.status, wrapper.toString());
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", ERROR_BAD_REQUEST);
                error.addProperty("msg", String.valueOf(e.getMessage()));
                JsonObject wrapper = new JsonObject();
                wrapper.add("error", error);
                answer = new Answer(400, wrapper.toString());
            }
            byte[] bytes = answer.body.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
            exchange.close();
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

    private Answer route(String method, URI uri, String accessToken, String body) throws ApiError {
        String path = uri.getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if ("POST".equals(method) && "/v2/user_register".equals(path)) {
            return register(json(body));
        }
        if ("POST".equals(method) && "/v2/user_auth".equals(path)) {
            return authorize(json(body));
        }
        if ("POST".equals(method) && "/v2/user/token/refresh".equals(path)) {
            return refresh(json(body));
        }
        if ("POST".equals(method) && "/v2/user/password/forgot".equals(path)) {
            return forgotPassword(json(body));
        }
        User user = userOfToken(accessToken);
        if (user == null) {
            throw new ApiError(ERROR_TOKEN, "access token invalid or expired");
        }
        Matcher m = USER_PATH.matcher(path);
        if (m.matches()) {
            if (Integer.parseInt(m.group(1)) != user.id) {
                throw new ApiError(ERROR_NOT_YOUR_USER, "not the signed-in user");
            }
            return userCall(method, user, m.group(2) == null ? "" : m.group(2), body);
        }
        m = PRODUCT_PATH.matcher(path);
        if (m.matches()) {
            if ("GET".equals(method) && "datapoints".equals(m.group(2))) {
                return dataPointDefs(m.group(1));
            }
            if ("PUT".equals(method) && m.group(3) != null) {
                return renameDevice(user, m.group(1), Integer.parseInt(m.group(3)), json(body));
            }
        }
        throw new ApiError(ERROR_NO_SUCH_API, method + " " + path + " is not an API");
    }

    private Answer userCall(String method, User user, String rest, String body) throws ApiError {
        if (rest.isEmpty() && "GET".equals(method)) {
            return userInfo(user);
        }
        if ("/property".equals(rest)) {
            synchronized (this) {
                if ("GET".equals(method)) {
                    return new Answer(200, user.property);
                }
                if ("POST".equals(method)) {
                    user.property = body;
                    return new Answer(200, body);
                }
            }
        }
        if ("/subscribe/devices".equals(rest) && "GET".equals(method)) {
            return subscribedDevices(user);
        }
        if ("/unsubscribe".equals(rest) && "POST".equals(method)) {
            return unsubscribe(user, json(body));
        }
        if ("/subscribe/infos".equals(rest) && "POST".equals(method)) {
            return subscribedInfos(user, json(body));
        }
        Matcher m = SUBSCRIBE_INFO_PATH.matcher(rest);
        if (m.matches()) {
            int deviceId = Integer.parseInt(m.group(1));
            if ("GET".equals(method)) {
                return subscribedInfo(user, deviceId);
            }
            if ("POST".equals(method)) {
                return setSubscribedInfo(user, deviceId, json(body));
            }
            if ("DELETE".equals(method)) {
                return deleteSubscribedInfo(user, deviceId, body);
            }
        }
        throw new ApiError(ERROR_NO_SUCH_API, method + " /v2/user/" + user.id + rest + " is not an API");
    }

    private static JsonObject json(String body) throws ApiError {
        try {
            JsonElement element = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body);
            if (!element.isJsonObject()) {
                throw new ApiError(ERROR_BAD_REQUEST, "body is not a JSON object");
            }
            return element.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(ERROR_BAD_REQUEST, "body is not JSON");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject o, String key) throws ApiError {
        String value = text(o, key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(ERROR_BAD_REQUEST, key + " is missing");
        }
        return value;
    }

    private synchronized Answer register(JsonObject request) throws ApiError {
        String email = required(request, "email").toLowerCase(Locale.ROOT);
        String corpId = required(request, "corp_id");
        String password = required(request, "password");
        if (usersByEmail.containsKey(email)) {
            throw new ApiError(ERROR_EMAIL_TAKEN, "email already registered");
        }
        User user = new User(nextUserId++, corpId, email, password);
        usersByEmail.put(email, user);
        usersById.put(user.id, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", user.id);
        answer.addProperty("email", user.email);
        return new Answer(200, answer.toString());
    }

    private synchronized Answer authorize(JsonObject request) throws ApiError {
        String email = required(request, "email").toLowerCase(Locale.ROOT);
        String corpId = required(request, "corp_id");
        String password = required(request, "password");
        User user = usersByEmail.get(email);
        if (user == null || !user.corpId.equals(corpId)) {
            throw new ApiError(ERROR_USER_NOT_FOUND, "user not found");
        }
        if (!user.password.equals(password)) {
            throw new ApiError(ERROR_WRONG_PASSWORD, "wrong password");
        }
        Token token = issueToken(user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", user.id);
        answer.addProperty("access_token", token.access);
        answer.addProperty("refresh_token", token.refresh);
        answer.addProperty("expire_in", TOKEN_EXPIRE_IN);
        answer.addProperty("authorize", session.issueAuthorize(user.id));
        return new Answer(200, answer.toString());
    }

    private Token issueToken(int userId) {
        Token token = new Token(userId, newToken(), newToken(), System.currentTimeMillis() + TOKEN_EXPIRE_IN * 1000L);
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    private synchronized Answer refresh(JsonObject request) throws ApiError {
        Token old = refreshTokens.remove(required(request, "refresh_token"));
        if (old == null) {
            throw new ApiError(ERROR_REFRESH_TOKEN, "refresh token invalid");
        }
        accessTokens.remove(old.access);
        Token token = issueToken(old.userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token.access);
        answer.addProperty("refresh_token", token.refresh);
        answer.addProperty("expire_in", TOKEN_EXPIRE_IN);
        return new Answer(200, answer.toString());
    }

    private synchronized Answer forgotPassword(JsonObject request) throws ApiError {
        String email = required(request, "email").toLowerCase(Locale.ROOT);
        String corpId = required(request, "corp_id");
        User user = usersByEmail.get(email);
        if (user == null || !user.corpId.equals(corpId)) {
            throw new ApiError(ERROR_USER_NOT_FOUND, "user not found");
        }
        String lang = text(request, "local_lang");
        mails.add(new String[]{user.email, lang == null ? "en-us" : lang});
        return new Answer(200, "{}");
    }

    private synchronized Answer userInfo(User user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("corp_id", user.corpId);
        answer.addProperty("email", user.email);
        answer.addProperty("phone", "");
        answer.addProperty("nickname", user.nickname);
        return new Answer(200, answer.toString());
    }

    private synchronized Answer subscribedDevices(User user) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Subscription> entry : user.subscriptions.entrySet()) {
            Device device = devices.get(entry.getKey());
            if (device == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", device.id);
            o.addProperty("mac", device.mac);
            o.addProperty("product_id", device.productId);
            o.addProperty("name", device.name);
            o.addProperty("is_online", device.online);
            o.addProperty("is_active", true);
            o.addProperty("active_date", device.activeDate);
            o.addProperty("active_code", "");
            o.addProperty("authorize_code", "");
            o.addProperty("last_login", device.activeDate);
            o.addProperty("mcu_mod", "");
            o.addProperty("mcu_version", device.mcuVersion);
            o.addProperty("firmware_mod", "");
            o.addProperty("firmware_version", device.firmwareVersion);
            o.addProperty("role", entry.getValue().role);
            o.addProperty("authority", "RW");
            o.addProperty("sn", "");
            o.addProperty("source", 0);
            o.addProperty("subscribe_date", entry.getValue().date);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("list", list);
        return new Answer(200, answer.toString());
    }

    private synchronized Answer unsubscribe(User user, JsonObject request) throws ApiError {
        int deviceId = intOf(request, "device_id");
        if (user.subscriptions.remove(deviceId) == null) {
            throw new ApiError(ERROR_NOT_SUBSCRIBED, "device not subscribed");
        }
        return new Answer(200, "");
    }

    private static int intOf(JsonObject o, String key) throws ApiError {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw new ApiError(ERROR_BAD_REQUEST, key + " is missing");
        }
    }

    private Subscription subscriptionOf(User user, int deviceId) throws ApiError {
        Subscription subscription = user.subscriptions.get(deviceId);
        if (subscription == null) {
            throw new ApiError(devices.containsKey(deviceId) ? ERROR_NOT_SUBSCRIBED : ERROR_DEVICE_NOT_FOUND,
                    "device " + deviceId + " not subscribed");
        }
        return subscription;
    }

    private static JsonObject subscriptionJson(int deviceId, Subscription subscription) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", deviceId);
        if (subscription.pairingId != null) {
            JsonObject pairing = new JsonObject();
            pairing.addProperty("id", subscription.pairingId);
            pairing.addProperty("key", subscription.pairingKey);
            o.add("pairing", pairing);
        }
        return o;
    }

    private synchronized Answer subscribedInfo(User user, int deviceId) throws ApiError {
        return new Answer(200, subscriptionJson(deviceId, subscriptionOf(user, deviceId)).toString());
    }

    private synchronized Answer setSubscribedInfo(User user, int deviceId, JsonObject request) throws ApiError {
        Subscription subscription = subscriptionOf(user, deviceId);
        JsonElement pairing = request.get("pairing");
        if (pairing == null || !pairing.isJsonObject()) {
            throw new ApiError(ERROR_BAD_REQUEST, "pairing is missing");
        }
        subscription.pairingId = required(pairing.getAsJsonObject(), "id");
        subscription.pairingKey = required(pairing.getAsJsonObject(), "key");
        return new Answer(200, subscriptionJson(deviceId, subscription).toString());
    }

    private synchronized Answer deleteSubscribedInfo(User user, int deviceId, String body) throws ApiError {
        Subscription subscription = subscriptionOf(user, deviceId);
        JsonArray fields;
        try {
            fields = JsonParser.parseString(body).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(ERROR_BAD_REQUEST, "body is not a list of fields");
        }
        for (JsonElement field : fields) {
            if ("pairing".equals(field.getAsString())) {
                subscription.pairingId = null;
                subscription.pairingKey = null;
            }
        }
        return new Answer(200, "");
    }

    private synchronized Answer subscribedInfos(User user, JsonObject request) {
        JsonArray list = new JsonArray();
        JsonElement ids = request.get("device_list");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Subscription subscription = user.subscriptions.get(id.getAsInt());
                if (subscription != null) {
                    list.add(subscriptionJson(id.getAsInt(), subscription));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("list", list);
        return new Answer(200, answer.toString());
    }

    private synchronized Answer dataPointDefs(String productId) throws ApiError {
        List<DataPointDef> defs = productDataPoints.get(productId);
        if (defs == null) {
            throw new ApiError(ERROR_DEVICE_NOT_FOUND, "product not found");
        }
        return new Answer(200, gson.toJson(defs));
    }

    private synchronized Answer renameDevice(User user, String productId, int deviceId, JsonObject request)
            throws ApiError {
        Device device = devices.get(deviceId);
        if (device == null || !device.productId.equals(productId)) {
            throw new ApiError(ERROR_DEVICE_NOT_FOUND, "device not found");
        }
        subscriptionOf(user, deviceId);
        String name = text(request, "name");
        if (name != null) {
            device.name = name;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", device.id);
        answer.addProperty("mac", device.mac);
        answer.addProperty("product_id", device.productId);
        answer.addProperty("name", device.name);
        return new Answer(200, answer.toString());
    }
}
