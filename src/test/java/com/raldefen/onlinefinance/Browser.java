package com.raldefen.onlinefinance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser behind the app's WebViews, which Robolectric's WebView doesn't have: it fetches what
 * a WebView was asked to load (URL and headers) or post (URL and post data), fills and submits the
 * page's form with the user's input, and hands the page's bridge call to the object the app
 * registered under that name. It runs no other script. A test that posts (FormWebViewActivity)
 * runs with {@code @Config(shadows = Browser.Engine.class)}, which keeps what postUrl was given.
 */
public final class Browser {

    private Browser() {
    }

    /** Robolectric's WebView, also keeping what the app posted and the last page (not javascript:) it loaded. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        private String pageUrl;
        private Map<String, String> headers = new LinkedHashMap<>();
        private byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            pageUrl = url;
            headers = new LinkedHashMap<>();
            postData = data;
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            page(url, null);
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            super.loadUrl(url, additionalHttpHeaders);
            page(url, additionalHttpHeaders);
        }

        private void page(String url, Map<String, String> additionalHeaders) {
            if (!url.startsWith("javascript:")) {
                pageUrl = url;
                headers = additionalHeaders == null ? new LinkedHashMap<>() : new LinkedHashMap<>(additionalHeaders);
                postData = null;
            }
        }
    }

    /** A page the browser shows in a WebView. */
    public static final class Page {
        public final WebView view;
        public final String url;
        public final int status;
        public final String html;

        Page(WebView view, String url, int status, String html) {
            this.view = view;
            this.url = url;
            this.status = status;
            this.html = html;
        }

        public String title() {
            Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
            return title.find() ? unescape(title.group(1).trim()) : "";
        }

        /** The page's text without its markup and scripts. */
        public String text() {
            String text = html.replaceAll("(?s)<script>.*?</script>", " ").replaceAll("(?s)<title>.*?</title>", " ")
                    .replaceAll("<[^>]*>", " ");
            return unescape(text).replaceAll("\\s+", " ").trim();
        }

        /**
         * Fills the page's form with the user's input (name, value, name, value, ...; a checkbox is
         * ticked by giving its value), submits it as the form says and shows the answer.
         */
        public Page submit(String... input) {
            Matcher form = Pattern.compile("(?s)<form([^>]*)>(.*?)</form>").matcher(html);
            if (!form.find()) {
                throw new AssertionError("the page has no form: " + text());
            }
            Map<String, String> given = new LinkedHashMap<>();
            for (int i = 0; i + 1 < input.length; i += 2) {
                given.put(input[i], input[i + 1]);
            }
            Map<String, String> formAttrs = attributes(form.group(1));
            StringBuilder fields = new StringBuilder();
            Matcher field = Pattern.compile("<input([^>]*)>").matcher(form.group(2));
            while (field.find()) {
                Map<String, String> attrs = attributes(field.group(1));
                String name = attrs.get("name");
                if (name == null) {
                    continue;
                }
                String type = attrs.getOrDefault("type", "text");
                String value = attrs.getOrDefault("value", "");
                if (type.equals("checkbox") || type.equals("radio")) {
                    boolean ticked = given.containsKey(name) ? value.equals(given.get(name)) : attrs.containsKey("checked");
                    if (!ticked) {
                        given.remove(name);
                        continue;
                    }
                } else if (given.containsKey(name)) {
                    value = given.get(name);
                }
                given.remove(name);
                fields.append(fields.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value));
            }
            if (!given.isEmpty()) {
                throw new AssertionError("the form has no field " + given.keySet() + ": " + text());
            }
            try {
                String target = new URL(new URL(url), formAttrs.getOrDefault("action", url)).toString();
                boolean post = "post".equalsIgnoreCase(formAttrs.getOrDefault("method", "get"));
                byte[] body = fields.toString().getBytes(StandardCharsets.UTF_8);
                Page next = post ? fetch(view, target, new LinkedHashMap<>(), body)
                        : fetch(view, target + (target.contains("?") ? "&" : "?") + fields, new LinkedHashMap<>(), null);
                next.runScripts();
                return next;
            } catch (IOException e) {
                throw new AssertionError("the form was not sent: " + e, e);
            }
        }

        /** Clicks the button with that label: its onclick call goes to the bridge. */
        public void click(String label) {
            Matcher button = Pattern.compile("(?s)<button([^>]*)>(.*?)</button>").matcher(html);
            while (button.find()) {
                if (unescape(button.group(2)).trim().equals(label)) {
                    run(unescape(attributes(button.group(1)).getOrDefault("onclick", "")));
                    return;
                }
            }
            throw new AssertionError("the page has no button " + label + ": " + text());
        }

        void runScripts() {
            Matcher script = Pattern.compile("(?s)<script>(.*?)</script>").matcher(html);
            while (script.find()) {
                run(script.group(1));
            }
        }

        /** Runs the page's calls of the form object.method('text', ...) on the objects the app registered. */
        private void run(String script) {
            Matcher call = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\(((?:\\s*'(?:[^'\\\\]|\\\\.)*'\\s*,?)*)\\)\\s*;?\\s*")
                    .matcher(script);
            int at = 0;
            while (at < script.length() && call.find(at) && call.start() == at) {
                List<String> args = new ArrayList<>();
                Matcher literal = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(call.group(3));
                while (literal.find()) {
                    args.add(jsString(literal.group(1)));
                }
                invoke(call.group(1), call.group(2), args);
                at = call.end();
            }
            if (!script.substring(at).trim().isEmpty()) {
                throw new AssertionError("the browser runs bridge calls only, not: " + script.substring(at));
            }
        }

        private void invoke(String name, String methodName, List<String> args) {
            Object bridge = shadowOf(view).getJavascriptInterface(name);
            if (bridge == null) {
                throw new AssertionError("the app registered no object " + name + " in " + view);
            }
            for (Class<?> type = bridge.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterCount() == args.size()
                            && method.isAnnotationPresent(JavascriptInterface.class)) {
                        try {
                            method.setAccessible(true);
                            method.invoke(bridge, convert(method.getParameterTypes(), args));
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(name + "." + methodName + " failed", e.getCause() == null ? e : e.getCause());
                        }
                        StartTestSupport.settle(200);
                        return;
                    }
                }
            }
            throw new AssertionError(name + " offers no @JavascriptInterface " + methodName + " with " + args.size() + " arguments");
        }
    }

    /** Loads what the WebView was last asked to load or post, and runs the page's bridge call. */
    public static Page load(WebView view) {
        String url;
        Map<String, String> headers;
        byte[] postData = null;
        Object shadow = shadowOf(view);
        if (shadow instanceof Engine) {
            url = ((Engine) shadow).pageUrl;
            headers = ((Engine) shadow).headers;
            postData = ((Engine) shadow).postData;
        } else {
            url = shadowOf(view).getLastLoadedUrl();
            headers = shadowOf(view).getLastAdditionalHttpHeaders();
        }
        if (url == null) {
            throw new AssertionError("the WebView was asked to load nothing");
        }
        try {
            Page page = fetch(view, url, headers == null ? new LinkedHashMap<>() : headers, postData);
            page.runScripts();
            return page;
        } catch (IOException e) {
            throw new AssertionError("the page " + url + " did not load: " + e, e);
        }
    }

    /** The page of the first WebView the activity shows. */
    public static Page load(Activity activity) {
        WebView view = webView(activity.getWindow().getDecorView());
        if (view == null) {
            throw new AssertionError(activity + " shows no WebView");
        }
        return load(view);
    }

    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Page fetch(WebView view, String url, Map<String, String> headers, byte[] postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (postData != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(body);
            }
        }
        return new Page(view, url, status, body.toString(StandardCharsets.UTF_8));
    }

    private static Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            String arg = args.get(i);
            Class<?> type = types[i];
            values[i] = type == int.class ? Integer.parseInt(arg) : type == long.class ? Long.parseLong(arg)
                    : type == double.class ? Double.parseDouble(arg) : type == boolean.class ? Boolean.parseBoolean(arg) : arg;
        }
        return values;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attrs = new LinkedHashMap<>();
        Matcher attr = Pattern.compile("([\\w-]+)(?:\\s*=\\s*\"([^\"]*)\")?").matcher(tag);
        while (attr.find()) {
            attrs.put(attr.group(1).toLowerCase(), attr.group(2) == null ? "" : unescape(attr.group(2)));
        }
        return attrs;
    }

    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    /** The text of a JavaScript string literal's body. */
    private static String jsString(String body) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c != '\\' || i + 1 == body.length()) {
                text.append(c);
                continue;
            }
            char next = body.charAt(++i);
            switch (next) {
                case 'n':
                    text.append('\n');
                    break;
                case 't':
                    text.append('\t');
                    break;
                case 'x':
                    text.append((char) Integer.parseInt(body.substring(i + 1, i + 3), 16));
                    i += 2;
                    break;
                case 'u':
                    text.append((char) Integer.parseInt(body.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default:
                    text.append(next);
            }
        }
        return text.toString();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
