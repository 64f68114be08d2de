package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * One decoded call to the business API: the route's resource name, the parameters (decrypted
 * jsonString, or the JSON body, or plain form fields), the token the app sent, and the logged-in
 * user once the server has checked that token.
 */
public final class ApiCall {

    public final String resource;
    public final String method;
    /** Host header as the app sent it, e.g. 127.0.0.1:8080; used for links to served files. */
    public final String host;
    public final String scheme;
    public final Map<String, String> form;
    public final JSONObject params;
    /** header "token" (controllers) or form field "userToken" (signed form requests) */
    public final String token;
    /** form field "v", null when not sent */
    public final String version;

    ApiState.User user;
    ApiState.Session session;

    ApiCall(String resource, String method, String host, String scheme, Map<String, String> form,
            JSONObject params, String token, String version) {
        this.resource = resource;
        this.method = method;
        this.host = host;
        this.scheme = scheme;
        this.form = form;
        this.params = params;
        this.token = token;
        this.version = version;
    }

    public ApiState.User user() {
        return user;
    }

    public ApiState.Session session() {
        return session;
    }

    public String str(String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    /** The value trimmed, "" when absent. */
    public String text(String name) {
        String value = str(name);
        return value == null ? "" : value.trim();
    }

    public int integer(String name, int defaultValue) {
        String value = text(name);
        if (value.isEmpty()) {
            return defaultValue;
        }
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double decimal(String name, double defaultValue) {
        String value = text(name);
        if (value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public JSONArray array(String name) {
        Object value = params.get(name);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /** Base address of this server as the app reached it, e.g. http://127.0.0.1:8080 */
    public String origin() {
        return scheme + "://" + host;
    }
}
