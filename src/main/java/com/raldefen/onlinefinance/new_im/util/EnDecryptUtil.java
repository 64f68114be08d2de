package com.raldefen.onlinefinance.new_im.util;

import com.belvoria.util.log.Logs;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * IM消息体的AES加解密(密钥为 IMRequestBuilder 生成的16字节随机密钥)
 */
public class EnDecryptUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 失败时返回null
     */
    public static byte[] encryptDataWithAES(byte[] key, byte[] data) {
        return doAES(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * 失败时返回null
     */
    public static byte[] decryptDataWithAES(byte[] key, byte[] data) {
        return doAES(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doAES(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logs.logE(e);
            return null;
        }
    }
}
