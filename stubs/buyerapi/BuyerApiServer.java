/*
 * Stand-in for the shop's buyer API server, which cannot be reached from here: see README.
 * A JDK HttpServer on 127.0.0.1 that answers ApiClient's form posts with HttpResponse's JSON
 * (result, code, error, sessionId, data), computed from the request and from the folder it is
 * started with:
 *   FOLDER/apk/haojia-LATEST.apk        the APK that getVersion points to
 *   FOLDER/bundles/VERSION/             a React bundle: index.android.bundle and res/
 * Run: java -cp CLASSPATH buyerapi.BuyerApiServer FOLDER PORT LATEST_VERSION LOWEST_VERSION
 */
package buyerapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BuyerApiServer {
    private final File folder;
    private final String latestVersion;
    private final String lowestVersion;
    private final HttpServer server;
    /** Each session the server gave out, with the push client id sent for it ("" until then). */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();

    public BuyerApiServer(File folder, int port, String latestVersion, String lowestVersion) throws IOException {
        this.folder = folder;
        this.latestVersion = latestVersion;
        this.lowestVersion = lowestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BuyerApiServer server = new BuyerApiServer(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("Buyer API stand-in on " + server.baseUrl() + ", serving " + args[0]);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String session = requestSession(exchange, form);
            JsonObject response = new JsonObject();
            response.addProperty("result", true);
            response.addProperty("code", "");
            response.addProperty("error", "");
            response.addProperty("sessionId", session);
            switch (path) {
                case "/buyerapi/common/getSessionId":
                    if (session.isEmpty()) {
                        session = UUID.randomUUID().toString().replace("-", "");
                        sessions.put(session, "");
                    }
                    response.addProperty("sessionId", session);
                    response.addProperty("data", session);
                    break;
                case "/buyerapi/user/updateClientId":
                    if (session.isEmpty()) {
                        fail(response, "loginFail", "请先登录");
                    } else {
                        sessions.put(session, form.getOrDefault("clientId", ""));
                    }
                    break;
                case "/buyerapi/common/getVersion":
                    response.add("data", versionInfo(form.getOrDefault("version", "")));
                    break;
                case "/buyerapi/patchs/getPatchVersion":
                    JsonObject patch = patchInfo(form.getOrDefault("appInfo", ""));
                    if (patch == null) {
                        fail(response, "noPatch", "");
                    } else {
                        response.add("data", patch);
                    }
                    break;
                default:
                    fail(response, "notFound", "接口不存在");
            }
            send(exchange, 200, new Gson().toJson(response).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void fail(JsonObject response, String code, String error) {
        response.addProperty("result", false);
        response.addProperty("code", code);
        response.addProperty("error", error);
    }

    /** The session that APPSESSID names (form field, else cookie), when the server knows it; else "". */
    private String requestSession(HttpExchange exchange, Map<String, String> form) {
        String session = form.get("APPSESSID");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if ((session == null || session.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("APPSESSID")) {
                    session = pair[1];
                }
            }
        }
        return session != null && sessions.containsKey(session) ? session : "";
    }

    private JsonObject versionInfo(String version) {
        JsonObject data = new JsonObject();
        String status = compareVersions(version, lowestVersion) < 0 ? "2"
                : compareVersions(version, latestVersion) < 0 ? "1" : "0";
        data.addProperty("updatestatus", status);
        data.addProperty("msg", status.equals("0") ? "已是最新版本" : "新版本 " + latestVersion + " 已发布");
        data.addProperty("version", latestVersion);
        data.addProperty("url", baseUrl() + "/apk/haojia-" + latestVersion + ".apk");
        return data;
    }

    /** appInfo is "1_APPVERSION_BUNDLEVERSION"; null when no newer bundle is in the folder. */
    private JsonObject patchInfo(String appInfo) throws Exception {
        String[] parts = appInfo.split("_");
        if (parts.length != 3) {
            return null;
        }
        String from = parts[2];
        String newest = null;
        File[] bundles = new File(folder, "bundles").listFiles(File::isDirectory);
        for (File bundle : bundles == null ? new File[0] : bundles) {
            if (compareVersions(bundle.getName(), from) > 0
                    && (newest == null || compareVersions(bundle.getName(), newest) > 0)) {
                newest = bundle.getName();
            }
        }
        if (newest == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("patch_version", newest);
        data.addProperty("md5_bundle", md5(Files.readAllBytes(bundleFile(newest).toPath())));
        data.addProperty("patch_url", baseUrl() + "/patchs/" + from + "_" + newest + ".zip");
        data.addProperty("bundle_url", baseUrl() + "/bundles/" + newest + ".zip");
        return data;
    }

    private File bundleFile(String version) {
        return new File(folder, "bundles/" + version + "/index.android.bundle");
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] body = null;
        if (path.startsWith("/apk/")) {
            File apk = new File(folder, "apk/" + new File(path).getName());
            body = apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
        } else if (path.startsWith("/patchs/") && path.endsWith(".zip")) {
            String[] versions = new File(path).getName().replace(".zip", "").split("_");
            if (versions.length == 2 && bundleFile(versions[0]).isFile() && bundleFile(versions[1]).isFile()) {
                body = patchZip(versions[0], versions[1]);
            }
        } else if (path.startsWith("/bundles/") && path.endsWith(".zip")) {
            String version = new File(path).getName().replace(".zip", "");
            if (bundleFile(version).isFile()) {
                body = bundleZip(version);
            }
        }
        if (body == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, body);
        }
    }

    /** patch.pat, the diff-match-patch text from one bundle to the other, and the new bundle's res/. */
    private byte[] patchZip(String from, String to) throws IOException {
        DiffMatchPatch dmp = new DiffMatchPatch();
        String oldText = new String(Files.readAllBytes(bundleFile(from).toPath()), StandardCharsets.UTF_8);
        String newText = new String(Files.readAllBytes(bundleFile(to).toPath()), StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("patch.pat"));
            zip.write(dmp.patchToText(dmp.patchMake(oldText, newText)).getBytes(StandardCharsets.UTF_8));
            addFolder(zip, new File(folder, "bundles/" + to + "/res"), "res/");
        }
        return bytes.toByteArray();
    }

    /** bundle/index.android.bundle and bundle/res/. */
    private byte[] bundleZip(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("bundle/"));
            zip.putNextEntry(new ZipEntry("bundle/index.android.bundle"));
            zip.write(Files.readAllBytes(bundleFile(version).toPath()));
            addFolder(zip, new File(folder, "bundles/" + version + "/res"), "bundle/res/");
        }
        return bytes.toByteArray();
    }

    /** A folder's entry comes before the entries in it. */
    private static void addFolder(ZipOutputStream zip, File dir, String name) throws IOException {
        if (!dir.isDirectory()) {
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                addFolder(zip, child, name + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? parseNumber(x[i]) : 0, n = i < y.length ? parseNumber(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    private static int parseNumber(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
