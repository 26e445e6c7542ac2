/*
 * Stand-in for WeChat's API servers (api.weixin.qq.com, file.api.weixin.qq.com and the sign-in page
 * of open.weixin.qq.com), for running WeChatUtil on this machine. It is not WeChat: it serves one
 * account (appid and secret read from config/wechat.properties) and one signed-in user, and does
 * the work of exactly the calls WeChatUtil makes, keeping its tokens, menu and media in memory.
 *
 * Start (as root, it listens on 127.0.0.1:443 with the key store stubs/wechat.p12):
 *     java stubs/WeChatStub.java
 * The client JVM reaches it with -Djdk.net.hosts.file=stubs/hosts
 * -Djavax.net.ssl.trustStore=stubs/wechat.p12 -Djavax.net.ssl.trustStorePassword=changeit
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests by path with JSON shaped like WeChat's replies, checking the appid and
 * secret from config/wechat.properties and the access token that the latest /cgi-bin/token call
 * issued. The sign-in flow chains three maps: an authorize redirect stores a one-use code,
 * exchanging that code yields a web token and a refresh token, and the web token unlocks the one
 * fixed user's profile. The menu and uploaded files are kept in fields for later get and delete
 * calls, and all of it is lost when the process exits.
 */
public class WeChatStub {
    static final String OPENID = "oStubUser0001";
    static final String USER = "\"openid\":\"" + OPENID + "\",\"nickname\":\"stubuser\",\"sex\":1,\"headimgurl\":\"\",\"unionid\":\"uStubUser0001\"";
    static final Properties account = new Properties();
    static String accessToken;
    static String menu;
    // code -> scope, web token -> openid, refresh token -> scope, media_id -> bytes
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> webTokens = new HashMap<>();
    static final Map<String, String> refreshTokens = new HashMap<>();
    static final Map<String, byte[]> media = new HashMap<>();

    public static void main(String[] args) throws Exception {
        account.load(new FileInputStream("config/wechat.properties"));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/wechat.p12"), password);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // One dispatcher thread runs every handler, so the maps need no locking.
        server.createContext("/", WeChatStub::handle);
        server.start();
        System.out.println("WeChatStub on https://127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean tokenValid = accessToken != null && accessToken.equals(query.get("access_token"));
        boolean accountValid = account.getProperty("appid").equals(query.get("appid"));
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/cgi-bin/token":
                if (!accountValid || !account.getProperty("secret").equals(query.get("secret"))) {
                    reply = error(40001, "invalid appid or secret");
                    break;
                }
                accessToken = newId();
                // The reply claims 7200 seconds, but nothing here enforces it, while real WeChat
                // access tokens stop working after that time. Here a token stays valid until the
                // next /cgi-bin/token call replaces it.
                reply = "{\"access_token\":\"" + accessToken + "\",\"expires_in\":7200}";
                break;
            case "/cgi-bin/ticket/getticket":
                reply = tokenValid ? "{\"ticket\":\"" + newId() + "\",\"expires_in\":7200}" : error(40001, "invalid access_token");
                break;
            case "/connect/oauth2/authorize":
                if (!accountValid || query.get("redirect_uri") == null) {
                    reply = error(10003, "invalid appid or redirect_uri");
                    break;
                }
                String code = newId();
                codes.put(code, query.get("scope"));
                String redirect = query.get("redirect_uri");
                // This redirects straight back with a code. For the snsapi_userinfo scope, real
                // WeChat first shows the user a consent page.
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + query.getOrDefault("state", ""));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            case "/sns/oauth2/access_token":
                String scope = codes.remove(String.valueOf(query.get("code")));
                reply = accountValid && account.getProperty("secret").equals(query.get("secret")) && scope != null
                        ? webToken(scope) : error(40029, "invalid code");
                break;
            case "/sns/oauth2/refresh_token":
                String refreshed = refreshTokens.get(String.valueOf(query.get("refresh_token")));
                reply = accountValid && refreshed != null ? webToken(refreshed) : error(40030, "invalid refresh_token");
                break;
            case "/sns/userinfo":
                reply = OPENID.equals(webTokens.get(String.valueOf(query.get("access_token")))) && OPENID.equals(query.get("openid"))
                        ? "{" + USER + "}" : error(40001, "invalid web access_token or openid");
                break;
            case "/cgi-bin/user/info":
                if (!tokenValid) {
                    reply = error(40001, "invalid access_token");
                } else if (!OPENID.equals(query.get("openid"))) {
                    reply = error(40003, "invalid openid");
                } else {
                    reply = "{\"subscribe\":1," + USER + ",\"subscribe_time\":1700000000}";
                }
                break;
            case "/cgi-bin/menu/create":
                if (tokenValid) {
                    menu = new String(body, StandardCharsets.UTF_8);
                }
                reply = tokenValid ? error(0, "ok") : error(40001, "invalid access_token");
                break;
            case "/cgi-bin/menu/get":
                reply = !tokenValid ? error(40001, "invalid access_token") : menu == null ? error(46003, "menu no exist") : "{\"menu\":" + menu + "}";
                break;
            case "/cgi-bin/menu/delete":
                if (tokenValid) {
                    menu = null;
                }
                reply = tokenValid ? error(0, "ok") : error(40001, "invalid access_token");
                break;
            case "/cgi-bin/media/upload":
                if (!tokenValid) {
                    reply = error(40001, "invalid access_token");
                    break;
                }
                // The file is the content of the first part of the multipart/form-data body.
                String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int start = text.indexOf("\r\n\r\n") + 4;
                String mediaId = newId();
                // Uploaded files stay in memory until the process exits, while WeChat's temporary
                // media expires after three days.
                media.put(mediaId, text.substring(start, text.indexOf("\r\n--" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1));
                reply = "{\"type\":\"" + query.get("type") + "\",\"media_id\":\"" + mediaId + "\",\"created_at\":" + System.currentTimeMillis() / 1000 + "}";
                break;
            case "/cgi-bin/media/get":
                byte[] file = media.get(String.valueOf(query.get("media_id")));
                if (tokenValid && file != null) {
                    send(exchange, 200, file);
                    return;
                }
                send(exchange, 404, error(40007, "invalid access_token or media_id").getBytes(StandardCharsets.UTF_8));
                return;
            default:
                send(exchange, 404, error(404, "not found").getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A new web token and refresh token for the one user.
     */
    static String webToken(String scope) {
        String token = newId();
        String refreshToken = newId();
        webTokens.put(token, OPENID);
        refreshTokens.put(refreshToken, scope);
        // These web tokens and refresh tokens never expire here, unlike WeChat's.
        return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + refreshToken
                + "\",\"openid\":\"" + OPENID + "\",\"scope\":\"" + scope + "\"}";
    }

    static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
