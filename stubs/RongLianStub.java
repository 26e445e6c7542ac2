/*
 * Stand-in for RongLian's SMS server, for running RongLianUtil.sendSMS on this machine. It is not
 * RongLian: it serves one account (accountsid, autotoken and appid read from
 * config/ronglian.properties), checks a template SMS request as the server does, and "sends" the SMS
 * by printing one line on its standard output.
 *
 * Start (it listens on 127.0.0.1 at the port of baseurl in config/ronglian.properties):
 *     java stubs/RongLianStub.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RongLianStub {
    static final Properties account = new Properties();

    public static void main(String[] args) throws Exception {
        account.load(new FileInputStream("config/ronglian.properties"));
        int port = URI.create(account.getProperty("baseurl")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/2013-12-26/Accounts/", RongLianStub::handle);
        server.start();
        System.out.println("RongLianStub on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String accountsid = account.getProperty("accountsid");
        // Authorization is Base64 of accountsid:datetime; sig is the upper-case MD5 of accountsid, autotoken and that datetime.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] auth = new String(Base64.getDecoder().decode(authorization == null ? "" : authorization), StandardCharsets.UTF_8).split(":", 2);
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String reply;
        if (!exchange.getRequestURI().getPath().equals("/2013-12-26/Accounts/" + accountsid + "/SMS/TemplateSMS")
                || auth.length < 2 || !auth[0].equals(accountsid)) {
            reply = "{\"statusCode\":\"111001\",\"statusMsg\":\"unknown account\"}";
        } else if (!query.equals("sig=" + md5(accountsid + account.getProperty("autotoken") + auth[1]))) {
            reply = "{\"statusCode\":\"111002\",\"statusMsg\":\"bad sig\"}";
        } else if (!account.getProperty("appid").equals(field(body, "\"appId\":\"([^\"]*)\""))) {
            reply = "{\"statusCode\":\"111003\",\"statusMsg\":\"unknown appId\"}";
        } else {
            System.out.println("SMS to=" + field(body, "\"to\":\"([^\"]*)\"") + " templateId=" + field(body, "\"templateId\":\"([^\"]*)\"")
                    + " datas=" + field(body, "\"datas\":(\\[[^\\]]*\\])"));
            reply = "{\"statusCode\":\"000000\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String field(String json, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String md5(String text) throws IOException {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
