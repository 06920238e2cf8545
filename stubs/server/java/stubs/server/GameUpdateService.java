package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the download SDK's remote config, the game-update (launcher) service and the CDN
 * both download from. Not any vendor's server. Packages are files made by the test or the run,
 * published with {@link #publish}; their size and MD5 are taken from the file when published, and
 * the file is read again on each download (ranges honoured).
 */
public final class GameUpdateService implements StubService {

    /** Value of "use-assets" in the download remote config. */
    public static volatile boolean useAssets = false;
    /** How many times the download remote config was fetched. */
    public static final AtomicInteger configRequests = new AtomicInteger();

    private static final Map<String, Release> RELEASES = new ConcurrentHashMap<>();
    private static final Map<String, File> FILES = new ConcurrentHashMap<>();
    private static final String FILES_URL = "https://launcher.studio.example/game-update/files/";

    private static final class Release {
        String version, clientVersion, url, md5, patchFrom, patchUrl, patchMd5;
        long size, patchSize;
        int fileId, action;
    }

    /** Publishes file as the latest package of appCode; action 1 forced, 2 optional. */
    public static String publish(String appCode, String version, String clientVersion, File apk, int action) throws Exception {
        Release r = new Release();
        r.version = version;
        r.clientVersion = clientVersion;
        r.action = action;
        r.fileId = RELEASES.size() + 1;
        r.url = serve(apk);
        r.size = apk.length();
        r.md5 = md5(apk);
        RELEASES.put(appCode, r);
        return r.url;
    }

    /** Adds a patch from version patchFrom to the latest package of appCode. */
    public static void publishPatch(String appCode, String patchFrom, File patch) throws Exception {
        Release r = RELEASES.get(appCode);
        r.patchFrom = patchFrom;
        r.patchUrl = serve(patch);
        r.patchSize = patch.length();
        r.patchMd5 = md5(patch);
    }

    /** Serves a file, or a directory's files by their relative names, under the stand-in CDN; returns its URL. */
    public static String serve(File file) {
        String name = FILES.size() + "_" + file.getName();
        FILES.put(name, file);
        return FILES_URL + name;
    }

    public static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Override
    public void register(StubServer server) {
        server.handle("/api/remote_config/APP_ID/prod-download/", ex -> {
            configRequests.incrementAndGet();
            StubServer.json(ex, "{\"use-assets\":" + useAssets + "}");
        });
        server.handle("/api/game/mget_latest_game_info", ex -> {
            try {
                latestGameInfo(ex);
            } catch (JSONException e) {
                StubServer.reply(ex, 400, "text/plain", new byte[0]);
            }
        });
        server.handle("/game-update/files/", this::file);
    }

    private void latestGameInfo(HttpExchange ex) throws IOException, JSONException {
        JSONArray infos = new JSONObject(StubServer.body(ex)).getJSONArray("game_basic_infos");
        JSONObject map = new JSONObject();
        for (int i = 0; i < infos.length(); i++) {
            JSONObject local = infos.getJSONObject(i);
            String appCode = local.getString("appcode");
            Release r = RELEASES.get(appCode);
            String localVersion = local.optString("version");
            if (r == null) {
                // nothing newer published: the installed version is the latest
                if (!localVersion.isEmpty()) {
                    map.put(appCode, new JSONObject().put("version", localVersion).put("client_version", local.optString("client_version"))
                            .put("action", 0).put("update_type", 0).put("state", 0));
                }
                continue;
            }
            boolean latest = r.version.equals(localVersion);
            boolean patch = !latest && localVersion.equals(r.patchFrom);
            JSONObject info = new JSONObject().put("version", r.version).put("client_version", r.clientVersion)
                    .put("action", latest ? 0 : r.action).put("update_type", patch ? 1 : 0).put("state", 0);
            if (!latest) {
                JSONObject updateInfo = new JSONObject().put("package", new JSONObject().put("file_id", r.fileId).put("url", r.url)
                        .put("package_size", String.valueOf(r.size)).put("md5", r.md5).put("sub_channel", local.optString("sub_channel").isEmpty() ? "default" : local.optString("sub_channel")));
                if (patch) {
                    updateInfo.put("patch", new JSONObject().put("file_id", r.fileId + 1000).put("url", r.patchUrl)
                            .put("package_size", String.valueOf(r.patchSize)).put("md5", r.patchMd5));
                }
                info.put("update_info", updateInfo);
            }
            map.put(appCode, info);
        }
        StubServer.json(ex, new JSONObject().put("game_latest_info_map", map).toString());
    }

    private void file(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/game-update/files/".length()).split("/", 2);
        File file = FILES.get(path[0]);
        if (file != null && path.length > 1) file = new File(file, path[1]);
        if (file == null || !file.exists()) {
            StubServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length(), start = 0, end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) end = Math.min(Long.parseLong(parts[1]), length - 1);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        long count = Math.max(0, end - start + 1);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }
}
