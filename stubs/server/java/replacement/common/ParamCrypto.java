package replacement.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server side of the app's net.CryptoUtil, written again on plain JDK classes: AES/ECB/PKCS5Padding
 * with the key text's UTF-8 bytes cut or zero-padded to 16, Base64 without line breaks, and the
 * HMAC-SHA256 signature over the present ones of appKey, jsonString, userToken, v sorted by name
 * and joined as name=value with '&', in lowercase hex.
 */
public final class ParamCrypto {

    private static final int KEY_LENGTH = 16;

    private ParamCrypto() {
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** Throws IllegalArgumentException when the text is not Base64 or not encrypted with key. */
    public static String decrypt(String base64, String key) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("decrypt failed: " + e.getMessage(), e);
        }
    }

    public static String sign(String version, String token, String jsonString, String appKey, String key) {
        Map<String, String> params = new TreeMap<String, String>();
        put(params, "v", version);
        put(params, "userToken", token);
        put(params, "jsonString", jsonString);
        put(params, "appKey", appKey);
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
