package replacement.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import replacement.common.HttpBodies;
import replacement.common.ParamCrypto;
import replacement.common.ResourceStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement of the app's business API server (stubs/server): a plain JDK HTTP server on
 * 127.0.0.1 that serves the paths of the app's R.string.url_* resources (read from
 * src/main/res/values at start, routes keyed by resource name), checks the signed and encrypted
 * parameters and the login token the app sends, keeps its state in memory (ApiState) and answers
 * in the envelopes the app's parsers read: controller_cg.BaseController
 * {"respCode","message","data"} and BaseResponseHandler / OnlineHttpClient
 * {"Result","ErrorCode","Message","Data","TotalCount"}.
 * <p>
 * The app reaches it through its custom server setting: business_ip_cfg = 127.0.0.1:port gives
 * http://127.0.0.1:port/civet/ (ServerConfig.getApiBaseUrl); the activity host
 * (activity_ip_cfg, https://host/activity/) is served by the HTTPS listener of startHttps().
 * Start: {@code ApiServer server = ApiServer.start(0); server.port(); server.stop();}
 */
public final class ApiServer {

    /** appKey → AES/HMAC key: SignedHttpRequest's and OnlineHttpClient's. */
    static final Map<String, String> APP_KEYS = new LinkedHashMap<String, String>();

    static {
        APP_KEYS.put("00001", "A1B2C3D4E5F60708");
        APP_KEYS.put("YOUR_APP_KEY", "YOUR_AES_KEY");
    }

    /** The path prefixes of ServerConfig: API base (/civet/) and activity host (/activity/). */
    private static final String[] PREFIXES = {"civet", "activity"};
    private static final String FILES = "files";

    public static final String CODE_TOKEN_EXPIRED = "BSC10005";
    public static final String CODE_TOKEN_REPLACED = "BSC20001";
    public static final String CODE_BAD_SIGN = "BSC10002";
    public static final String CODE_BAD_PARAMS = "BSC10003";
    public static final String CODE_SYSTEM = "SYS9999";

    /** Reply envelope of a route. */
    public enum Style {
        /** controller_cg.BaseController: {"respCode":"0000","message":..,"data":"<json>"} */
        CG,
        /** BaseResponseHandler / OnlineHttpClient: {"Result":1,"Message":..,"Data":..} */
        LEGACY
    }

    /** Whether a route needs a logged-in user. */
    public enum Auth {
        NONE, OPTIONAL, REQUIRED
    }

    public interface Handler {
        Reply handle(ApiCall call) throws Exception;
    }

    static final class Route {
        final String name;
        final Style style;
        final Auth auth;
        final Handler handler;

        Route(String name, Style style, Auth auth, Handler handler) {
            this.name = name;
            this.style = style;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final ResourceStrings resources;
    private final ApiState state = new ApiState();
    /** The web pages served beside the routes (replacement.web). */
    private final replacement.web.WebPages pages = new replacement.web.WebPages(this, this::log);
    private final Map<String, Route> routesByPath = new LinkedHashMap<String, Route>();
    private final Map<String, Route> routesByName = new LinkedHashMap<String, Route>();
    private final HttpServer http;
    private final ExecutorService executor;
    private HttpsServer https;
    private KeyStore trustStore;
    private volatile boolean quiet = Boolean.getBoolean("replacement.quiet");
    private volatile Fallback fallback;

    /** Another server's handler for the paths this one does not serve (true: it answered). */
    public interface Fallback {
        boolean handle(HttpExchange exchange) throws IOException;
    }

    /**
     * Hands the paths no url_* route serves to another server, e.g. {@code api.setFallback(im::handle)}:
     * in the custom setting ServerConfig.getCollectUrl() points the behaviour batches at this host.
     */
    public void setFallback(Fallback fallback) {
        this.fallback = fallback;
    }

    private ApiServer(ResourceStrings resources, int port) throws IOException {
        this.resources = resources;
        UserRoutes.register(this);
        HomeRoutes.register(this);
        AccountRoutes.register(this);
        InvestRoutes.register(this);
        VoucherRoutes.register(this);
        BillRoutes.register(this);
        GuaranteeRoutes.register(this);
        LoanRoutes.register(this);
        AuthRoutes.register(this);
        MiscRoutes.register(this);
        ImBizRoutes.register(this);
        SecurityRoutes.register(this);
        HomeRoutes.seed(state);
        AccountRoutes.seed(state);
        InvestRoutes.seed(state);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> serve(exchange, "http"));
        http.setExecutor(executor);
        http.start();
        log("listening on http://127.0.0.1:" + port() + "/civet/ (" + routesByName.size() + " routes)");
    }

    /** Starts on 127.0.0.1 (0 = a free port), reading the url_* paths from src/main/res/values. */
    public static ApiServer start(int port) {
        return start(port, ResourceStrings.findValuesDir());
    }

    public static ApiServer start(int port, File valuesDir) {
        try {
            return new ApiServer(ResourceStrings.load(valuesDir), port);
        } catch (IOException e) {
            throw new IllegalStateException("api server did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the value for the app's business_ip_cfg pref. */
    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    public ApiState state() {
        return state;
    }

    /** The newest SMS code sent to the number (also logged as it is issued), or null. */
    public String lastSmsCode(String mobileNo) {
        return state.lastSmsCode(mobileNo);
    }

    /**
     * Opens a deposit account for the user (what the bank's H5 flow does): identity, card and the
     * card's bank by its BIN. False for an unknown user or a card of no supported bank.
     */
    public boolean openDepositAccount(String userId, String realName, String idCardNo, String bankCardNo,
                                      String bankCardMobileNo) {
        ApiState.User user = state.user(userId);
        return user != null && AccountRoutes.openDeposit(state, user, realName, idCardNo, bankCardNo, bankCardMobileNo);
    }

    /** Serves a request that another listener of this process received (replacement.web.H5Host). */
    public void handle(HttpExchange exchange) throws IOException {
        serve(exchange, "http");
    }

    /** Resource names served. */
    public List<String> routeNames() {
        return new ArrayList<String>(routesByName.keySet());
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTPS listener for the activity host (ServerConfig builds https:// for it) ----

    /**
     * Starts a second, HTTPS listener on 127.0.0.1 with the same routes, using a self-signed
     * certificate for 127.0.0.1 made by the JDK's keytool. Returns its port (the value for the
     * activity_ip_cfg pref is 127.0.0.1:thatPort). Call trustInThisJvm() so that
     * HttpsURLConnection accepts it.
     */
    public synchronized int startHttps(int port) {
        if (https != null) {
            return https.getAddress().getPort();
        }
        try {
            char[] password = "replacement".toCharArray();
            File keyFile = File.createTempFile("api-server", ".p12");
            keyFile.delete();
            keyFile.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-keystore", keyFile.getAbsolutePath(),
                    "-storetype", "PKCS12", "-storepass", new String(password), "-keypass", new String(password))
                    .redirectErrorStream(true).start();
            String output = new String(HttpBodies.readAll(process.getInputStream()), Charset.defaultCharset());
            if (process.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            Certificate certificate = keyStore.getCertificate("api");
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            trustStore.setCertificateEntry("api", certificate);

            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            https.createContext("/", exchange -> serve(exchange, "https"));
            https.setExecutor(executor);
            https.start();
            log("listening on https://127.0.0.1:" + https.getAddress().getPort() + "/activity/");
            return https.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("https listener did not start", e);
        }
    }

    public synchronized int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** A client SSLContext that trusts this server's certificate (after startHttps). */
    public synchronized SSLContext clientSslContext() {
        if (trustStore == null) {
            throw new IllegalStateException("startHttps() first");
        }
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes HttpsURLConnection in this JVM trust this server's certificate. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSslContext().getSocketFactory());
    }

    // ---- routes ----

    /** Registers a route under the path that the string resource of that name holds. */
    void route(String resourceName, Style style, Auth auth, Handler handler) {
        Route route = new Route(resourceName, style, auth, handler);
        String path = resources.get(resourceName);
        if (path == null) {
            log("no string resource " + resourceName + ", route not served");
            return;
        }
        String key = normalize(path);
        Route existing = routesByPath.get(key);
        if (existing != null) {
            log("path " + path + " of " + resourceName + " already served for " + existing.name);
            return;
        }
        routesByPath.put(key, route);
        routesByName.put(resourceName, route);
    }

    /** "/civet//user/login?x" → "user/login": no query, no empty segments. */
    static String normalize(String path) {
        String value = path;
        int scheme = value.indexOf("://");
        if (scheme >= 0) {
            int slash = value.indexOf('/', scheme + 3);
            value = slash < 0 ? "" : value.substring(slash);
        }
        int query = value.indexOf('?');
        if (query >= 0) {
            value = value.substring(0, query);
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : value.split("/")) {
            if (!segment.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append('/');
                }
                builder.append(segment);
            }
        }
        return builder.toString();
    }

    private Route findRoute(String requestPath) {
        String key = normalize(requestPath);
        Route route = routesByPath.get(key);
        if (route == null) {
            String stripped = stripPrefix(key);
            if (stripped != null) {
                route = routesByPath.get(stripped);
            }
        }
        return route;
    }

    private static String stripPrefix(String key) {
        for (String prefix : PREFIXES) {
            if (key.equals(prefix)) {
                return "";
            }
            if (key.startsWith(prefix + "/")) {
                return key.substring(prefix.length() + 1);
            }
        }
        return null;
    }

    // ---- exchange ----

    private void serve(HttpExchange exchange, String scheme) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String key = normalize(path);
            String stripped = stripPrefix(key);
            String local = stripped == null ? key : stripped;
            if (local.startsWith(FILES + "/")) {
                serveFile(exchange, local.substring(FILES.length() + 1));
                return;
            }
            Route route = findRoute(path);
            if (route == null && pages.serve(exchange, local)) {
                return;
            }
            Fallback other = fallback;
            if (route == null && other != null && other.handle(exchange)) {
                return;
            }
            byte[] body = HttpBodies.readAll(exchange.getRequestBody());
            if (route == null) {
                log(exchange.getRequestMethod() + " " + path + " -> 404 (no url_* resource with this path is served)");
                send(exchange, 404, "text/plain; charset=utf-8", ("not served: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Reply reply;
            ApiCall call = null;
            try {
                call = decode(exchange, route, body, scheme);
                reply = authorize(call, route);
                if (reply == null) {
                    reply = route.handler.handle(call);
                }
            } catch (CallRefused refused) {
                reply = refused.reply;
            } catch (Exception e) {
                log(route.name + " failed: " + e);
                e.printStackTrace(System.out);
                reply = Reply.fail(CODE_SYSTEM, "系统繁忙，请稍后再试");
            }
            if (reply == null) {
                reply = Reply.ok();
            }
            String json = render(route.style, reply);
            log(exchange.getRequestMethod() + " " + route.name
                    + (call != null && call.user != null ? " user " + call.user.userId : "")
                    + " -> " + (reply.ok ? "ok" : reply.code + " " + reply.message));
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = state.file(name);
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            send(exchange, 200, type, data);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A decode or check failure, answered in the route's envelope. */
    static final class CallRefused extends Exception {
        final Reply reply;

        CallRefused(String code, String message) {
            super(code + " " + message);
            reply = Reply.fail(code, message);
        }
    }

    /**
     * Decodes the three body shapes the app sends: a JSON body (controllers with a RequestBody,
     * unsigned, token in the "token" header); a form with an encrypted and signed jsonString
     * (SignedHttpRequest / OnlineHttpClient: appKey, sign, v, userToken); a form with a plain
     * jsonString or plain fields.
     */
    private ApiCall decode(HttpExchange exchange, Route route, byte[] bodyBytes, String scheme) throws CallRefused {
        Headers headers = exchange.getRequestHeaders();
        String contentType = headers.getFirst("Content-Type");
        // HttpTask writes with the JVM's default charset; form-encoded bodies are ASCII anyway.
        String body = new String(bodyBytes, Charset.defaultCharset());
        String query = exchange.getRequestURI().getRawQuery();
        String trimmed = body.trim();

        Map<String, String> form = new LinkedHashMap<String, String>();
        JSONObject params = new JSONObject();
        if (query != null && !query.isEmpty()) {
            form.putAll(HttpBodies.parseForm(query, true));
        }
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                Object parsed = JSON.parse(trimmed);
                if (parsed instanceof JSONObject) {
                    params = (JSONObject) parsed;
                } else {
                    params.put("list", parsed);
                }
            } catch (Exception e) {
                throw new CallRefused(CODE_BAD_PARAMS, "请求参数格式错误");
            }
        } else if (!trimmed.isEmpty()) {
            // HttpTask sends form values unescaped (only '+' as %2B) under a JSON content type.
            boolean realForm = contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded");
            form.putAll(HttpBodies.parseForm(trimmed, realForm));
        }

        String jsonString = form.get("jsonString");
        String sign = form.get("sign");
        String appKey = form.get("appKey");
        String version = form.get("v");
        String userToken = emptyToNull(form.get("userToken"));

        if (sign != null || appKey != null) {
            String keyName = appKey == null ? "00001" : appKey;
            String key = APP_KEYS.get(keyName);
            if (key == null) {
                throw new CallRefused(CODE_BAD_SIGN, "无效的appKey");
            }
            if (sign == null) {
                throw new CallRefused(CODE_BAD_SIGN, "缺少签名");
            }
            String v = version == null ? "1.0" : version;
            boolean signed = sign.equals(ParamCrypto.sign(v, userToken, jsonString, keyName, key));
            if (!signed && userToken == null) {
                // OnlineHttpClient signs with the stored token even when it sends none ("" then).
                signed = sign.equals(ParamCrypto.sign(v, "", jsonString, keyName, key));
            }
            if (!signed) {
                throw new CallRefused(CODE_BAD_SIGN, "签名校验失败");
            }
            if (appKey != null && jsonString != null) {
                try {
                    jsonString = ParamCrypto.decrypt(jsonString, key);
                } catch (IllegalArgumentException e) {
                    throw new CallRefused(CODE_BAD_PARAMS, "参数解密失败");
                }
            }
        }

        if (jsonString != null && !jsonString.trim().isEmpty()) {
            try {
                Object parsed = JSON.parse(jsonString);
                if (parsed instanceof JSONObject) {
                    params = (JSONObject) parsed;
                } else {
                    params.put("list", parsed);
                }
            } catch (Exception e) {
                throw new CallRefused(CODE_BAD_PARAMS, "请求参数格式错误");
            }
        } else if (params.isEmpty()) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                String name = entry.getKey();
                if (!name.equals("sign") && !name.equals("appKey") && !name.equals("v") && !name.equals("userToken")) {
                    params.put(name, entry.getValue());
                }
            }
        }

        String token = emptyToNull(headers.getFirst("token"));
        if (token == null) {
            token = userToken;
        }
        String host = headers.getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return new ApiCall(route.name, exchange.getRequestMethod(), host, scheme, form, params, token, version);
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** Checks the token for routes that need a login; null when the call may go on. */
    private Reply authorize(ApiCall call, Route route) {
        if (route.auth == Auth.NONE) {
            return null;
        }
        ApiState.Session session = state.session(call.token);
        String refusal = null;
        String message = null;
        if (session == null) {
            refusal = CODE_TOKEN_EXPIRED;
            message = "登录已失效，请重新登录";
        } else if (session.replaced) {
            refusal = session.replacedFromOtherDevice ? CODE_TOKEN_REPLACED : CODE_TOKEN_EXPIRED;
            message = session.replacedFromOtherDevice ? "您的账号已在其他设备登录" : "登录已失效，请重新登录";
        } else if (session.expiresAt <= state.now()) {
            refusal = CODE_TOKEN_EXPIRED;
            message = "登录已过期，请重新登录";
        } else if (state.user(session.userId) == null) {
            refusal = CODE_TOKEN_EXPIRED;
            message = "登录已失效，请重新登录";
        }
        if (refusal == null) {
            call.session = session;
            call.user = state.user(session.userId);
            return null;
        }
        return route.auth == Auth.REQUIRED ? Reply.fail(refusal, message) : null;
    }

    /** Puts a reply into the route's envelope, as ASCII-only JSON text. */
    static String render(Style style, Reply reply) {
        JSONObject envelope = new JSONObject(true);
        if (style == Style.CG) {
            envelope.put("respCode", reply.code);
            envelope.put("message", reply.message != null ? reply.message : (reply.ok ? "成功" : ""));
            if (reply.data != null) {
                envelope.put("data", reply.data instanceof String ? reply.data : JSON.toJSONString(reply.data));
            }
        } else {
            if (reply.ok) {
                envelope.put("Result", 1);
                envelope.put("Message", reply.message != null ? reply.message : "");
                envelope.put("Data", reply.data != null ? reply.data : "");
                if (reply.totalCount >= 0) {
                    envelope.put("TotalCount", reply.totalCount);
                }
            } else {
                boolean token = CODE_TOKEN_EXPIRED.equals(reply.code) || CODE_TOKEN_REPLACED.equals(reply.code);
                envelope.put("Result", token ? 2 : 0);
                envelope.put("ErrorCode", reply.code);
                envelope.put("Message", reply.message != null ? reply.message : "");
                // BaseResponseHandler hands a failure's Data text on as the reason (onException)
                envelope.put("Data", reply.data != null ? reply.data : reply.message != null ? reply.message : "");
            }
        }
        return HttpBodies.asciiOnly(JSON.toJSONString(envelope));
    }

    void log(String line) {
        if (!quiet) {
            System.out.println("[api] " + line);
        }
    }

    /** Start command: java replacement.api.ApiServer [port] [httpsPort]; runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = ApiServer.start(port);
        if (args.length > 1) {
            server.startHttps(Integer.parseInt(args[1]));
        }
        System.out.println("[api] business_ip_cfg=" + server.hostAndPort()
                + (server.httpsPort() > 0 ? " activity_ip_cfg=127.0.0.1:" + server.httpsPort() : ""));
        Thread.currentThread().join();
    }
}
