package replacement.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The plain HTML of the replacement pages: a page with its title, a form, and the one call a
 * result page makes to a bridge the app registered in its WebView.
 */
final class Html {

    private Html() {
    }

    static String esc(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A whole page: its title is also its heading. */
    static String page(String title, String... parts) {
        StringBuilder body = new StringBuilder();
        for (String part : parts) {
            body.append(part).append('\n');
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>\n"
                + "<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    static String error(String text) {
        return "<p class=\"error\">" + esc(text) + "</p>";
    }

    static String input(String label, String name, String type, String value) {
        return "<p><label>" + esc(label) + " <input type=\"" + type + "\" name=\"" + esc(name) + "\" value=\""
                + esc(value) + "\"></label></p>";
    }

    static String checkbox(String label, String name) {
        return "<p><label><input type=\"checkbox\" name=\"" + esc(name) + "\" value=\"1\"> " + esc(label) + "</label></p>";
    }

    static String form(String action, Map<String, String> hidden, String fields, String button) {
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + esc(action) + "\">\n");
        for (Map.Entry<String, String> entry : hidden.entrySet()) {
            form.append("<input type=\"hidden\" name=\"").append(esc(entry.getKey())).append("\" value=\"")
                    .append(esc(entry.getValue())).append("\">\n");
        }
        return form.append(fields).append("\n<button type=\"submit\">").append(esc(button)).append("</button>\n</form>")
                .toString();
    }

    /** A JavaScript string literal of the text. */
    static String js(String text) {
        StringBuilder literal = new StringBuilder("'");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\':
                    literal.append("\\\\");
                    break;
                case '\'':
                    literal.append("\\'");
                    break;
                case '\n':
                    literal.append("\\n");
                    break;
                case '<':
                    literal.append("\\x3c");
                    break;
                default:
                    literal.append(c);
            }
        }
        return literal.append('\'').toString();
    }

    /** The page's call to the object the app registered under that name, run as the page loads. */
    static String call(String object, String method, String... args) {
        StringBuilder call = new StringBuilder("<script>").append(object).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(js(args[i]));
        }
        return call.append(");</script>").toString();
    }

    /** A button whose click makes the call. */
    static String button(String label, String object, String method, String... args) {
        StringBuilder call = new StringBuilder(object).append('.').append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(js(args[i]));
        }
        return "<p><button type=\"button\" onclick=\"" + esc(call.append(')')) + "\">" + esc(label) + "</button></p>";
    }

    /** A button that hands a command to the app's WebViewJavascriptBridge (NWWebBaseActivity.onEvent). */
    static String command(String label, String event, Object data) {
        return button(label, "WebViewJavascriptBridge", "callHandler", event, JSON.toJSONString(data), "");
    }

    /** The message CallbackHandler.postMessage reads (CommonResponse): respCode 0000, data as JSON text. */
    static String result(String message, Object data) {
        JSONObject result = new JSONObject(true);
        result.put("respCode", "0000");
        result.put("message", message);
        result.put("data", data == null ? null : JSON.toJSONString(data));
        return result.toJSONString();
    }
}
