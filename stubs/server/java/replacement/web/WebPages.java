package replacement.web;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.api.ApiServer;
import replacement.api.ApiState;
import replacement.common.HttpBodies;

/**
 * The web pages the app's WebViews load, served beside the API replacement: the platform's H5
 * pages (OnlineConstant.H5Urls on the h5 host, the forum of ServerConfig.getBbsUrl, notices), the
 * recharge page, the red-packet page (url_get_validate), the contract pages (contract/*.do,
 * url_loan_contract*, url_loan_weituo), the guarantor's pages (GuaranteePages), the team activity
 * page (CorpsPage), and the pages of
 * the outside services: the depository bank (DepositBank), the e-sign provider (ESignPage) and the
 * identity vendors (AuthVendorPages). Each page is plain HTML computed from
 * the server's state and the request; a page that answers the app does it with one call to a
 * bridge the app registered in its WebView.
 */
public final class WebPages {

    /** One page: its HTML for a request. */
    interface Page {
        String render(Request request) throws Exception;
    }

    /** A request to a page: method, path below the host's prefix, query and form fields. */
    static final class Request {
        final String method;
        final String path;
        final String origin;
        final Map<String, String> params;

        Request(String method, String path, String origin, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.origin = origin;
            this.params = params;
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        boolean isPost() {
            return "POST".equalsIgnoreCase(method);
        }
    }

    private static final Pattern AUTHORIZATION = Pattern.compile("contract/([^/]+)/getAuthorization\\.do");

    final ApiState state;
    private final Consumer<String> log;
    private final Map<String, Page> pages = new LinkedHashMap<String, Page>();

    public WebPages(ApiServer server, Consumer<String> log) {
        this.state = server.state();
        this.log = log;
        PlatformPages.register(this);
        new DepositBank(server).register(this);
        ESignPage.register(this);
        GuaranteePages.register(this);
        AuthVendorPages.register(this);
        CorpsPage.register(this);
    }

    void page(String path, Page page) {
        pages.put(path, page);
    }

    /**
     * Serves the page at that path (below /civet/ or /activity/ for the API hosts, from the root
     * for the h5 host); false when there is none.
     */
    public boolean serve(HttpExchange exchange, String path) throws IOException {
        Page page = pages.get(path);
        if (page == null && AUTHORIZATION.matcher(path).matches()) {
            page = pages.get("contract/*/getAuthorization.do");
        }
        if (page == null) {
            return false;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(HttpBodies.parseForm(query, true));
        }
        String body = new String(HttpBodies.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            params.putAll(HttpBodies.parseForm(body, true));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        Request request = new Request(exchange.getRequestMethod(), path, scheme + "://" + host, params);
        int status = 200;
        String html;
        try {
            html = page.render(request);
        } catch (Exception e) {
            log.accept("page " + path + " failed: " + e);
            status = 500;
            html = Html.page("系统繁忙", Html.p("系统繁忙，请稍后再试"));
        }
        log.accept(exchange.getRequestMethod() + " " + path + " -> page " + status);
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** The user id of contract/<uid>/getAuthorization.do. */
    static String authorizationUser(String path) {
        Matcher matcher = AUTHORIZATION.matcher(path);
        return matcher.matches() ? matcher.group(1) : "";
    }

    /** The user a page shows, or null. */
    ApiState.User user(String userId) {
        return userId == null || userId.isEmpty() ? null : state.user(userId);
    }

    /** The user the app's token belongs to (a live session), or null. */
    ApiState.User userOfToken(String token) {
        ApiState.Session session = token.isEmpty() ? null : state.session(token);
        return session == null || session.replaced || session.expiresAt <= state.now() ? null : state.user(session.userId);
    }

    /** A page's party: the masked real name, else the masked mobile number. */
    String party(String userId) {
        ApiState.User user = user(userId);
        if (user == null) {
            return "—";
        }
        if (user.realName != null && !user.realName.isEmpty()) {
            return maskName(user.realName);
        }
        return user.mobileNo.substring(0, 3) + "****" + tail(user.mobileNo);
    }

    static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    static String tail(String number) {
        return number == null || number.length() < 4 ? "" : number.substring(number.length() - 4);
    }
}
