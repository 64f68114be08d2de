package com.belvoria.frame.controller.http.base;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HttpClient 的 https 方案：系统信任的证书、标准的主机名校验
 */
@SuppressWarnings("deprecation")
public class MySSLSocketFactory {

    private MySSLSocketFactory() {
    }

    public static Scheme getScheme() {
        return new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
    }
}
