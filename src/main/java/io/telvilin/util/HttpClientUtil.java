/*
 * Builds Apache HttpClient instances with 2000 ms timeouts and a pool of 1000 connections, at most
 * 500 per route, and keeps the most recent one in a single static field. The no-argument getter
 * creates a client on first use that trusts the default certificates and returns it on later
 * calls; the varargs getter builds a new client on every call, presenting a PKCS12 client
 * certificate, and replaces the shared field. Both methods lock on the class, so they never build
 * clients at the same moment.
 */
package io.telvilin.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Package-private, so only classes in io.telvilin.util can obtain these clients.
 */
class HttpClientUtil {
    //单例模式,此对象线程是安全的
    private static CloseableHttpClient httpClient;

    private HttpClientUtil() {
    }

    /**
     * Lazily creates the client on the first call; once the field is set, later calls return it
     * untouched, even if the varargs overload set it.
     */
    static synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            //设置http的状态参数
            RequestConfig defaultRequestConfig = RequestConfig.custom()
                    .setSocketTimeout(2000)
                    .setConnectTimeout(2000)
                    .setConnectionRequestTimeout(2000)
                    .setAuthenticationEnabled(true)
                    .build();

            SSLContext sslContext = null;
            try {
                //使用系统默认的受信任证书
                sslContext = new SSLContextBuilder().loadTrustMaterial((KeyStore) null, null).build();
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
            }
            // On failure the field stays null, so the next call tries again.
            if (sslContext == null) {
                return null;
            }
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext);

            //创建httpClient
            httpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).setSSLSocketFactory(sslConnectionSocketFactory)
                    .setMaxConnTotal(1000).setMaxConnPerRoute(500)
                    .build();
        }
        return httpClient;
    }

    /**
     * Only the first path is read. A call with no arguments resolves to the other overload; an
     * explicit empty array makes certPath[0] throw, which is caught and yields null.
     */
    static synchronized CloseableHttpClient getHttpClient(String... certPath) {
        try {
            // Only true when a null array is passed explicitly.
            if (certPath == null) {
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");

            FileInputStream instream = new FileInputStream(new File(certPath[0])); //加载本地的证书进行https加密传输
            // The same mch_id string unlocks both the keystore here and its private key below.
            keyStore.load(instream, WeChatUtil.mch_id.toCharArray());//设置证书密码

            //设置http的状态参数
            RequestConfig defaultRequestConfig = RequestConfig.custom()
                    .setSocketTimeout(2000)
                    .setConnectTimeout(2000)
                    .setConnectionRequestTimeout(2000)
                    .build();

            //加入证书
            SSLContext sslContext = new SSLContextBuilder().loadKeyMaterial(keyStore, WeChatUtil.mch_id.toCharArray()).build();
            // This verifier accepts a host name when it matches the certificate's subject or
            // alternative names, wildcards included.
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            //创建httpClient
            httpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).setSSLSocketFactory(sslConnectionSocketFactory)
                    .setMaxConnTotal(1000).setMaxConnPerRoute(500)
                    .build();
            return httpClient;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure yields null and leaves the field holding whatever client it held before.
        return null;
    }
}
