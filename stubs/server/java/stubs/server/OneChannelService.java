package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the U8 one-channel account server (not the vendor's server): a plain sign-in
 * stand-in. It swaps a channel OAuth2 code, once, for a U8 token of the HG account the code was
 * granted to (the U8 id is that HG id: one U8 account per HG account), and keeps, per U8 account,
 * the agreement version the account agreed to. A missing code or app code, a code the HG stand-in
 * never granted or one already swapped, and an unknown token are refused (HTTP 401 with a U8 error
 * body), so nothing passes sign-in without a code of a signed-in HG account.
 * - POST /u8/user/auth/v2/token_by_channel_token {appCode, channelToken: {code}} -> {token, isNew, uid}
 * - GET /u8/user/info/v2/agreement_version?token= -> authorized, isLatestUserAgreement, agreementUrl
 * - POST /u8/user/info/v2/update_agreement {token} -> the account agrees to the current version
 */
public final class OneChannelService implements StubService {
    private static final String PROTOCOL_URL = "https://user.cloudgame.example/protocol/plain/endfield_cloud/";
    /** U8 token -> U8 id. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** U8 id -> agreement version the account agreed to. */
    private static final Map<String, Integer> AGREED = new ConcurrentHashMap<>();
    private static volatile int agreementVersion = 1;
    private static volatile JsonArray changedAgreements = new JsonArray();

    /** The U8 id the token was issued to, or null for a token this server never issued. */
    public static String uidOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** Publishes a newer agreement version whose changed documents are the given keys (e.g. "privacy"). */
    public static synchronized void publishAgreement(String... changedKeys) {
        JsonArray keys = new JsonArray();
        for (String key : changedKeys) keys.add(key);
        changedAgreements = keys;
        agreementVersion++;
    }

    @Override
    public void register(StubServer server) {
        server.handle("/u8/user/auth/v2/token_by_channel_token", exchange -> {
            JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            JsonObject channelToken = body.has("channelToken") ? body.getAsJsonObject("channelToken") : new JsonObject();
            String code = CloudApiStubService.text(channelToken, "code");
            String appCode = CloudApiStubService.text(body, "appCode");
            if (code.isEmpty() || appCode.isEmpty()) {
                fail(exchange, "channel code or appCode missing");
                return;
            }
            String uid = HGAccountService.redeemGrant(code);
            if (uid == null) {
                fail(exchange, "channel code unknown or used");
                return;
            }
            boolean isNew = !TOKENS.containsValue(uid);
            String token = "u8-" + UUID.randomUUID();
            TOKENS.put(token, uid);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("isNew", isNew);
            data.addProperty("uid", uid);
            ok(exchange, data);
        });
        server.handle("/u8/user/info/v2/agreement_version", exchange -> {
            String uid = uidOf(CloudApiStubService.query(exchange.getRequestURI().getRawQuery()).get("token"));
            if (uid == null) {
                fail(exchange, "token invalid");
                return;
            }
            Integer agreed = AGREED.get(uid);
            JsonObject urls = new JsonObject();
            for (String key : new String[] {"service", "childrenPrivacy", "privacy", "thirdPartySdk", "updateOverview"}) {
                urls.addProperty(key, PROTOCOL_URL + key);
            }
            JsonObject data = new JsonObject();
            data.add("agreementUrl", urls);
            data.addProperty("authorized", agreed != null);
            data.addProperty("isLatestUserAgreement", agreed != null && agreed == agreementVersion);
            data.add("updatedAgreement", changedAgreements);
            ok(exchange, data);
        });
        server.handle("/u8/user/info/v2/update_agreement", exchange -> {
            JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            String uid = uidOf(CloudApiStubService.text(body, "token"));
            if (uid == null) {
                fail(exchange, "token invalid");
                return;
            }
            AGREED.put(uid, agreementVersion);
            ok(exchange, new JsonObject());
        });
    }

    private static void ok(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject reply = envelope(0, "");
        reply.add("data", data);
        StubServer.json(exchange, reply.toString());
    }

    private static void fail(HttpExchange exchange, String msg) throws IOException {
        StubServer.reply(exchange, 401, "application/json; charset=utf-8",
                envelope(401, msg).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        reply.addProperty("type", "");
        return reply;
    }
}
