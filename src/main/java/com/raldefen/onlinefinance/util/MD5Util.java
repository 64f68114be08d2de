/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 or SHA-1 and renders
 * the digest as hex. encode goes through byteArrayToString and toMD5 through its own nibble table,
 * both giving lowercase. md5 and SHA1 go through toHexString and give uppercase. For the same
 * input, encode, toMD5 and md5 differ only in letter case.
 */
package com.raldefen.onlinefinance.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String hexDigits[] = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String encode(String origin) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null origin throws inside the try, so encode returns null.
            resultString = byteArrayToString(md.digest(origin.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    public static String byteArrayToString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        int n = b;
        // Maps a signed byte to 0..255: -1 becomes 255, giving "ff".
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * 对Byte 字符串进行MD5 加密
     *
     * @param strSrc
     * @return
     */
    public final static String toMD5(String strSrc) {
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        // Stays null if anything throws, including for a null strSrc; the exception is dropped
        // without logging.
        String md5StrOut = null;
        try {
            byte[] strTemp = strSrc.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended before the shift, so the mask keeps only the high
                // nibble: -1 >>> 4 is 0x0FFFFFFF, and & 0xf gives 15.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            md5StrOut = new String(str);
        } catch (Exception e) {
        }
        return md5StrOut;
    }

    public static String md5(String string) {
        String result = "";
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Only NoSuchAlgorithmException is caught, so a null string throws to the caller.
            md.update(string.getBytes());
            hash = md.digest();
            result = toHexString(hash).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String SHA1(String string) {
        String result = "";
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(string.getBytes());
            hash = md.digest();
            result = toHexString(hash).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String toHexString(byte b[]) {
        if (b == null)
            return null;
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            String plainText = Integer.toString((b[i] & 0xff), 16);
            // Pads single digits so each byte takes two characters: 10 gives "a", padded to "0a".
            if (plainText.length() == 1)
                plainText = "0" + plainText;
            sb.append(plainText);
        }
        return sb.toString();
    }
}
