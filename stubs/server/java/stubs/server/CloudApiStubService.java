/*
 * Serves every path under /api/v1/ through one handler table: register collects each remote config
 * file's serverAppCode, throwing IllegalStateException when the config folder cannot be listed,
 * and maps each endpoint path to a lambda before handing the whole prefix to serve. serve answers
 * an unknown path with an empty 404; it routes any poll path through its one prefix entry, so the
 * session id stays in the path. For a known path, serve stamps X-Timestamp and then, inside the
 * static LOCK, authenticates, parses the body (an empty body reads as {}), runs the handler and
 * wraps its result as code 0 with data and a request_id. An ApiError becomes its code and msg on
 * HTTP 200, while any other exception becomes a plain-text 400. Users, login sessions, orders and
 * queues live in static maps shared by every instance, and the static test helpers take the same
 * LOCK. The exchange call must come first, since its login_session_id is the Bearer value that
 * every later call signs with and is looked up by.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDHEncrypter;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud-game business server under /api/v1/ (not the vendor's server). It commands
 * no cloud machine: a plain stand-in with small state per login session.
 * Every request must carry X-App-Code (a serverAppCode of stubs/server/remote_config), X-Timestamp
 * within 5 minutes of this server's clock, Authorization ("Bearer " + login session id, empty only
 * for the exchange) and X-Signature = hex HMAC-SHA256 of METHOD\nPATH\nSORTED_QUERY\nTIMESTAMP\n
 * SHA256_HEX(BODY) keyed with the Authorization value; replies carry X-Timestamp. Business errors
 * answer HTTP 200 with the server's error code.
 * - exchange: a U8 token this stand-in issued and the client's P-256 JWK give a login session and the
 *   tenant (stubs/server/cloud/tenant.json) as a compact JWE (ECDH-ES, A256GCM) to that key.
 * - wallet, shop (stubs/server/cloud/store.json), orders, delivery status, consume history and
 *   messages: orders stay unpaid unless a test calls {@link #markPaid}, which credits the wallet and
 *   adds a history entry and a duration-arrival message; {@link #postMessage} queues an operator's
 *   message.
 * - banners (stubs/server/cloud/banners.json; {@link #bannerVersion} republishes them), node list,
 *   dispatch and queue: a free queue starts FREE_QUEUE_AHEAD seats back and moves one seat on each
 *   poll; a paid queue is ready at once; {@link #openQueueNodes} lists a user's open sessions.
 */
public final class CloudApiStubService implements StubService {
    private static final int QUEUEING = 1, READY = 2;
    private static final int PAY_TYPE_PAID = 2;
    private static final int FREE_QUEUE_AHEAD = 3;
    private static final long NEW_USER_FREE_SECONDS = 3600;
    private static final long TIMESTAMP_WINDOW_SECONDS = 300;

    private static final class User {
        final String uid;
        long freeSeconds, paySeconds, trialCardExpire, playCardExpire, ackedSeqNo;
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> history = new ArrayList<>();
        final Map<String, Integer> bought = new HashMap<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    private static final class Order {
        final User user;
        final JsonObject product;
        boolean paid;

        Order(User user, JsonObject product) {
            this.user = user;
            this.product = product;
        }
    }

    private static final class QueueSession {
        final User user;
        final JsonObject dispatch;
        int payType, seat;

        QueueSession(User user, JsonObject dispatch) {
            this.user = user;
            this.dispatch = dispatch;
        }
    }

    /** A business error: answered as {"code": code, "msg": msg}. */
    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Endpoint {
        JsonElement handle(User user, JsonObject body, HttpExchange exchange) throws Exception;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, User> LOGINS = new HashMap<>();
    private static final Map<String, Order> ORDERS = new HashMap<>();
    private static final Map<String, QueueSession> QUEUES = new HashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();
    private static volatile String lastOrderId;
    /** Test switch: when set, every banner group is served under this version (a new publication). */
    public static volatile String bannerVersion;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> appCodes = new HashSet<>();

    /**
     * Marks an order paid (the only way an order gets paid): credits its product's asset to the
     * buyer's wallet, records it in the consume history and queues a duration-arrival message
     * (reason 3, a purchase) with the asset's amount and unit under its asset's key.
     * Returns false for an unknown or already paid order.
     */
    public static boolean markPaid(String outOrderId) {
        synchronized (LOCK) {
            Order order = ORDERS.get(outOrderId);
            if (order == null || order.paid) return false;
            order.paid = true;
            User user = order.user;
            JsonObject product = order.product;
            int assetType = num(product, "asset_type"), unit = num(product, "asset_unit");
            long amount = num(product, "asset_amount");
            long seconds = amount * (unit == 4 ? 86400 : unit == 3 ? 3600 : unit == 2 ? 60 : 1);
            long now = System.currentTimeMillis() / 1000;
            if (assetType == 1) user.freeSeconds += seconds;
            if (assetType == 2) user.paySeconds += seconds;
            if (assetType == 3) user.trialCardExpire = Math.max(now, user.trialCardExpire) + seconds;
            if (assetType == 4) user.playCardExpire = Math.max(now, user.playCardExpire) + seconds;
            user.bought.merge(text(product, "product_code"), 1, Integer::sum);
            addHistory(user, 2, assetType, amount, unit);
            JsonObject asset = new JsonObject();
            asset.addProperty("amount", amount);
            asset.addProperty("unit", unit);
            JsonObject data = new JsonObject();
            data.addProperty("out_order_id", outOrderId);
            data.add(new String[] {"", "free_time", "pay_time", "trial_card", "play_card"}[assetType], asset);
            JsonObject message = new JsonObject();
            message.addProperty("seq_no", Long.toString(SEQ.incrementAndGet()));
            message.addProperty("data_type", 2);
            message.addProperty("reason", 3);
            message.add("data", data);
            message.addProperty("create_time_millis", System.currentTimeMillis());
            user.messages.add(message);
            return true;
        }
    }

    /** The node of each open queue session (queuing or ready) of the user of a login session, for tests. */
    public static List<String> openQueueNodes(String loginSession) {
        synchronized (LOCK) {
            List<String> nodes = new ArrayList<>();
            for (QueueSession session : QUEUES.values()) {
                if (session.user == LOGINS.get(loginSession)) nodes.add(text(session.dispatch, "node"));
            }
            return nodes;
        }
    }

    /** The newest order any user created, or null. */
    public static String lastOrderId() {
        return lastOrderId;
    }

    @Override
    public void register(StubServer server) {
        try (var files = Files.list(RemoteConfigService.configDir())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                appCodes.add(text(config.getAsJsonObject("cloudServer"), "serverAppCode"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        endpoints.put("/api/v1/user/exchange", (user, body, ex) -> exchange(body));
        endpoints.put("/api/v1/user/wallet_info", (user, body, ex) -> wallet(user));
        endpoints.put("/api/v1/cloud_game_store/home", (user, body, ex) -> store(user));
        endpoints.put("/api/v1/cloud_game_store/product_order/create", (user, body, ex) -> createOrder(user, body));
        endpoints.put("/api/v1/cloud_game_store/product_order/delivery_status/get", (user, body, ex) -> {
            Order order = ORDERS.get(text(body, "out_order_id"));
            if (order == null || order.user != user) throw new ApiError(12101, "order not found");
            JsonObject data = new JsonObject();
            data.addProperty("out_order_id", text(body, "out_order_id"));
            data.addProperty("status", order.paid ? 3 : 1);
            data.addProperty("delivery_completed", order.paid);
            data.addProperty("is_conditional_grant", false);
            return data;
        });
        endpoints.put("/api/v1/banner/get", (user, body, ex) -> banners(body));
        endpoints.put("/api/v1/user/consume_history", (user, body, ex) -> history(user, body));
        endpoints.put("/api/v1/user/fetch_messages", (user, body, ex) -> fetchMessages(user, ex));
        endpoints.put("/api/v1/user/ack_messages", (user, body, ex) -> {
            long last = user.messages.isEmpty() ? 0 : Long.parseLong(text(user.messages.get(user.messages.size() - 1), "seq_no"));
            user.ackedSeqNo = Math.max(user.ackedSeqNo, Math.min(last, body.get("ack_seq_no").getAsLong()));
            JsonObject data = new JsonObject();
            data.addProperty("acked_seq_no", Long.toString(user.ackedSeqNo));
            return data;
        });
        endpoints.put("/api/v1/game/node_list", (user, body, ex) -> nodes(body));
        endpoints.put("/api/v1/session/dispatch", (user, body, ex) -> dispatch(user, body));
        endpoints.put("/api/v1/session/poll/", (user, body, ex) -> {
            String id = ex.getRequestURI().getPath().substring("/api/v1/session/poll/".length());
            QueueSession session = session(user, id);
            if (session.seat > 0) session.seat--;
            return queueData(id, session);
        });
        endpoints.put("/api/v1/session/change_queue", (user, body, ex) -> {
            QueueSession session = session(user, text(body, "session_id"));
            if (session.seat == 0) throw new ApiError(23001, "session is not queuing");
            session.payType = num(body, "pay_type");
            checkBalance(user, session.payType);
            if (session.payType == PAY_TYPE_PAID) session.seat = 1;
            return null;
        });
        endpoints.put("/api/v1/session/cancel", (user, body, ex) -> {
            session(user, text(body, "session_id"));
            QUEUES.remove(text(body, "session_id"));
            return null;
        });
        server.handle("/api/v1/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path.startsWith("/api/v1/session/poll/") ? "/api/v1/session/poll/" : path);
        if (endpoint == null) {
            StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = StubServer.body(exchange);
        exchange.getResponseHeaders().set("X-Timestamp", Long.toString(System.currentTimeMillis() / 1000));
        JsonObject reply = new JsonObject();
        try {
            synchronized (LOCK) {
                User user = authenticate(exchange, body, path.equals("/api/v1/user/exchange"));
                JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                JsonElement data = endpoint.handle(user, json, exchange);
                reply.addProperty("code", 0);
                reply.addProperty("msg", "");
                if (data != null) reply.add("data", data);
                reply.addProperty("request_id", UUID.randomUUID().toString());
            }
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            StubServer.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.json(exchange, reply.toString());
    }

    /** Checks the signed headers; returns the login session's user (null for the exchange). */
    private User authenticate(HttpExchange exchange, String body, boolean exchangeCall) throws Exception {
        var headers = exchange.getRequestHeaders();
        String appCode = headers.getFirst("X-App-Code"), timestamp = headers.getFirst("X-Timestamp");
        String auth = headers.getFirst("Authorization"), signature = headers.getFirst("X-Signature");
        if (appCode == null || appCode.isEmpty()) throw new ApiError(11101, "need X-App-Code");
        if (!appCodes.contains(appCode)) throw new ApiError(11120, "invalid X-App-Code");
        if (timestamp == null) throw new ApiError(11103, "need X-Timestamp");
        if (!timestamp.matches("\\d{1,12}")) throw new ApiError(11121, "invalid X-Timestamp");
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) > TIMESTAMP_WINDOW_SECONDS) {
            throw new ApiError(11201, "X-Timestamp expired");
        }
        if (auth == null) throw new ApiError(11102, "need Authorization");
        if (signature == null) throw new ApiError(11104, "need X-Signature");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query(exchange.getRequestURI().getRawQuery())).entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String canonical = exchange.getRequestMethod().toUpperCase() + "\n" + exchange.getRequestURI().getRawPath()
                + "\n" + query + "\n" + timestamp + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] key = auth.getBytes(StandardCharsets.UTF_8);
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
        if (!hex(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8))).equals(signature)) {
            throw new ApiError(11200, "invalid X-Signature");
        }
        if (exchangeCall) return null;
        User user = auth.startsWith("Bearer ") ? LOGINS.get(auth.substring("Bearer ".length())) : null;
        if (user == null) throw new ApiError(12007, "login session not found");
        return user;
    }

    private static JsonObject exchange(JsonObject body) throws Exception {
        String uid = OneChannelService.uidOf(text(body, "u8_token"));
        if (uid == null || text(body, "hg_token").isEmpty()) throw new ApiError(12101, "account not signed in");
        ECKey clientKey;
        try {
            clientKey = ECKey.parse(text(body, "epk_jwk"));
        } catch (java.text.ParseException e) {
            throw new ApiError(12006, "bad epk_jwk");
        }
        if (!Curve.P_256.equals(clientKey.getCurve())) throw new ApiError(12006, "epk_jwk is not P-256");
        User user = USERS.computeIfAbsent(uid, id -> {
            User created = new User(id);
            created.freeSeconds = NEW_USER_FREE_SECONDS;
            addHistory(created, 6, 1, NEW_USER_FREE_SECONDS, 1);
            return created;
        });
        String sessionId = UUID.randomUUID().toString();
        LOGINS.put(sessionId, user);
        JWEObject tenant = new JWEObject(new JWEHeader(JWEAlgorithm.ECDH_ES, EncryptionMethod.A256GCM),
                new Payload(Files.readString(StubServer.projectRoot().resolve("stubs/server/cloud/tenant.json"))));
        tenant.encrypt(new ECDHEncrypter(clientKey));
        JsonObject data = new JsonObject();
        data.addProperty("login_session_id", sessionId);
        data.addProperty("hg_id", uid);
        data.addProperty("vlink_tenant_data", tenant.serialize());
        data.addProperty("server_id", "1");
        return data;
    }

    private static JsonObject wallet(User user) {
        JsonObject data = new JsonObject();
        data.add("play_card_info", seconds("expire_time_seconds", user.playCardExpire));
        data.add("trial_card_info", seconds("expire_time_seconds", user.trialCardExpire));
        data.add("free_time_info", seconds("left_time_seconds", user.freeSeconds));
        data.add("pay_time_info", seconds("left_time_seconds", user.paySeconds));
        data.addProperty("snapshot_time_millis", System.currentTimeMillis());
        return data;
    }

    /** The catalogue with each product's purchase count and availability for this user. */
    private static JsonObject store(User user) throws IOException {
        JsonObject store = readJson("store.json").getAsJsonObject();
        for (JsonObject product : products(store)) {
            int count = user.bought.getOrDefault(text(product, "product_code"), 0), limit = num(product, "limit");
            boolean canPurchase = limit == 0 || count < limit;
            product.addProperty("count", count);
            product.addProperty("can_purchase", canPurchase);
            product.addProperty("display_status", canPurchase ? 1 : 3);
        }
        return store;
    }

    private static JsonObject createOrder(User user, JsonObject body) throws Exception {
        String code = text(body, "product_code");
        JsonObject product = null;
        for (JsonObject candidate : products(store(user))) {
            if (text(candidate, "product_code").equals(code)) product = candidate;
        }
        if (product == null || !product.get("can_purchase").getAsBoolean()) {
            throw new ApiError(24501, "product cannot be bought");
        }
        String orderId = "order-" + UUID.randomUUID();
        ORDERS.put(orderId, new Order(user, product));
        lastOrderId = orderId;
        JsonObject sign = new JsonObject();
        sign.addProperty("out_order_id", orderId);
        sign.addProperty("product_code", code);
        sign.addProperty("product_price", text(product, "product_price"));
        sign.addProperty("uid", user.uid);
        JsonObject data = new JsonObject();
        data.addProperty("sign_params", sign.toString());
        data.addProperty("out_order_id", orderId);
        return data;
    }

    private static JsonObject banners(JsonObject body) throws IOException {
        Set<Integer> placements = new HashSet<>();
        body.getAsJsonArray("placements").forEach(p -> placements.add(p.getAsInt()));
        JsonArray groups = new JsonArray();
        for (JsonElement group : readJson("banners.json").getAsJsonArray()) {
            if (bannerVersion != null) group.getAsJsonObject().addProperty("version", bannerVersion);
            if (placements.contains(num(group.getAsJsonObject(), "placement"))) groups.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("groups", groups);
        return data;
    }

    /** Newest first, filtered by asset_types and latest_operate_at, paged by cursor and page_size. */
    private static JsonObject history(User user, JsonObject body) {
        Set<Integer> types = new HashSet<>();
        if (body.has("asset_types")) body.getAsJsonArray("asset_types").forEach(t -> types.add(t.getAsInt()));
        long latest = body.has("latest_operate_at") ? body.get("latest_operate_at").getAsLong() : 0;
        List<JsonObject> matched = new ArrayList<>();
        for (int i = user.history.size() - 1; i >= 0; i--) {
            JsonObject entry = user.history.get(i);
            if ((types.isEmpty() || types.contains(num(entry, "asset_type")))
                    && (latest <= 0 || entry.get("operate_time").getAsLong() <= latest)) matched.add(entry);
        }
        int cursor = Math.max(0, num(body, "cursor")), size = body.has("page_size") ? num(body, "page_size") : 30;
        int end = Math.min(matched.size(), cursor + Math.max(1, size));
        JsonArray page = new JsonArray();
        for (int i = cursor; i < end; i++) page.add(matched.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("has_more", end < matched.size());
        data.addProperty("page_size", page.size());
        data.addProperty("next_cursor", end);
        data.add("histories", page);
        return data;
    }

    private static JsonObject fetchMessages(User user, HttpExchange exchange) {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        long consumed = Long.parseLong(query.getOrDefault("consumed_seq_no", "0"));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        JsonArray list = new JsonArray();
        boolean hasMore = false;
        for (JsonObject message : user.messages) {
            if (Long.parseLong(text(message, "seq_no")) <= consumed) continue;
            if (list.size() == limit) {
                hasMore = true;
                break;
            }
            list.add(message);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("acked_seq_no", Long.toString(user.ackedSeqNo));
        data.addProperty("has_more", hasMore);
        return data;
    }

    /** Test switch: queues a server message for the user [uid] (hg_id); returns its seq_no. */
    public static long postMessage(String uid, int dataType, int reason, JsonObject data) {
        synchronized (LOCK) {
            long seq = SEQ.incrementAndGet();
            JsonObject message = new JsonObject();
            message.addProperty("seq_no", Long.toString(seq));
            message.addProperty("data_type", dataType);
            message.addProperty("reason", reason);
            message.add("data", data);
            message.addProperty("create_time_millis", System.currentTimeMillis());
            USERS.get(uid).messages.add(message);
            return seq;
        }
    }

    /** The last seq_no the user [uid] acked. */
    public static long ackedSeqNo(String uid) {
        synchronized (LOCK) {
            return USERS.get(uid).ackedSeqNo;
        }
    }

    private static JsonObject nodes(JsonObject body) {
        JsonArray nodes = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("node_list")) {
            JsonObject asked = element.getAsJsonObject(), node = new JsonObject();
            node.addProperty("node_id", text(asked, "node_id"));
            node.addProperty("node_name", text(asked, "node_name"));
            node.addProperty("delay", num(asked, "delay"));
            node.addProperty("state", 0);
            node.addProperty("normal_wait_time", FREE_QUEUE_AHEAD);
            node.addProperty("trial_card_wait_time", FREE_QUEUE_AHEAD);
            node.addProperty("quick_wait_time", 0);
            node.addProperty("play_card_wait_time", 0);
            nodes.add(node);
        }
        JsonObject data = new JsonObject();
        data.add("node_list", nodes);
        return data;
    }

    /** Opens a queue session (closing the user's earlier one): paid is ready at once, free queues. */
    private static JsonObject dispatch(User user, JsonObject body) throws ApiError {
        if (text(body, "node").isEmpty()) throw new ApiError(12002, "no node");
        int payType = body.has("pay_type") ? num(body, "pay_type") : 1;
        checkBalance(user, payType);
        QUEUES.values().removeIf(s -> s.user == user);
        QueueSession session = new QueueSession(user, body);
        session.payType = payType;
        session.seat = payType == PAY_TYPE_PAID ? 0 : FREE_QUEUE_AHEAD;
        String id = "session-" + UUID.randomUUID();
        QUEUES.put(id, session);
        JsonObject data = queueData(id, session);
        data.addProperty("session_id", id);
        data.addProperty("is_preopen", 0);
        data.addProperty("queuing_token", UUID.randomUUID().toString());
        return data;
    }

    private static void checkBalance(User user, int payType) throws ApiError {
        long now = System.currentTimeMillis() / 1000;
        if (payType == PAY_TYPE_PAID && user.paySeconds <= 0 && user.playCardExpire <= now) {
            throw new ApiError(24005, "wallet balance insufficient");
        }
        if (payType != PAY_TYPE_PAID && user.freeSeconds <= 0 && user.trialCardExpire <= now) {
            throw new ApiError(21001, "game time exhausted");
        }
    }

    private static QueueSession session(User user, String id) throws ApiError {
        QueueSession session = QUEUES.get(id);
        if (session == null || session.user != user) throw new ApiError(12001, "game session not found");
        return session;
    }

    /** The queue state: ready sessions carry the start message built from their dispatch request. */
    private static JsonObject queueData(String id, QueueSession session) {
        long now = System.currentTimeMillis() / 1000;
        boolean paid = session.payType == PAY_TYPE_PAID;
        boolean card = paid ? session.user.playCardExpire > now : session.user.trialCardExpire > now;
        JsonObject data = new JsonObject();
        data.addProperty("status", session.seat == 0 ? READY : QUEUEING);
        data.addProperty("estimated_wait_time", session.seat);
        data.addProperty("queuing_size", session.seat);
        data.addProperty("queuing_seat_no", session.seat);
        data.addProperty("user_level", paid ? (card ? 4 : 2) : (card ? 3 : 1));
        if (session.seat == 0) {
            JsonObject start = session.dispatch.deepCopy();
            start.addProperty("session_id", id);
            start.addProperty("pay_type", session.payType);
            data.addProperty("sdk_msg", start.toString());
        }
        return data;
    }

    private static void addHistory(User user, int reason, int assetType, long amount, int unit) {
        long now = System.currentTimeMillis();
        JsonObject entry = new JsonObject();
        entry.addProperty("operate_time", now);
        entry.addProperty("operate_at", Long.toString(now));
        entry.addProperty("operator", 1);
        entry.addProperty("reason", reason);
        entry.addProperty("operate_amount", amount);
        entry.addProperty("asset_type", assetType);
        entry.addProperty("asset_unit", unit);
        user.history.add(entry);
    }

    private static List<JsonObject> products(JsonObject store) {
        List<JsonObject> products = new ArrayList<>();
        for (String group : new String[] {"regular_product", "activity_product"}) {
            if (!store.has(group)) continue;
            store.getAsJsonObject(group).getAsJsonArray("product_list").forEach(p -> products.add(p.getAsJsonObject()));
        }
        return products;
    }

    private static JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(StubServer.projectRoot().resolve("stubs/server/cloud/" + name)));
    }

    private static JsonObject seconds(String name, long value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    /** The decoded query parameters, first value of each name (a bare name reads as ""). */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static int num(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
