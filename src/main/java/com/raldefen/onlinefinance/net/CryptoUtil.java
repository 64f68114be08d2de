package com.raldefen.onlinefinance.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数的加密与签名。
 * <p>
 * encrypt: AES/ECB/PKCS5Padding over the UTF-8 text, Base64 without line breaks. The key is the
 * UTF-8 bytes of the given key text, cut or zero-padded to 16 bytes (AES-128).
 * <p>
 * sign: the present parameters among appKey, jsonString, userToken and v (null ones are left out)
 * sorted by name and joined as name=value with "&amp;", then HMAC-SHA256 with the same 16-byte key,
 * as lowercase hex. Example: v=1.0, token null, json "abc", appKey 00001 signs
 * "appKey=00001&amp;jsonString=abc&amp;v=1.0".
 */
public class CryptoUtil {

    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_JSON_STRING = "jsonString";
    public static final String PARAM_USER_TOKEN = "userToken";
    public static final String PARAM_VERSION = "v";

    private static final int KEY_LENGTH = 16;

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String base64, String key) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    public static String sign(String version, String token, String jsonString, String appKey, String key) {
        Map<String, String> params = new TreeMap<String, String>();
        put(params, PARAM_VERSION, version);
        put(params, PARAM_USER_TOKEN, token);
        put(params, PARAM_JSON_STRING, jsonString);
        put(params, PARAM_APP_KEY, appKey);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes(key), "HmacSHA256"));
            byte[] digest = mac.doFinal(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("sign failed", e);
        }
    }

    private static void put(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    private static byte[] keyBytes(String key) {
        byte[] raw = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[KEY_LENGTH];
        System.arraycopy(raw, 0, bytes, 0, Math.min(raw.length, KEY_LENGTH));
        return bytes;
    }
}
