/*
 * Static helper for one WeChat official account: init reads credentials from a configuration file
 * into public static fields and warms the cached tokens. getAccessToken and getJsAPITicket keep
 * the access token and JS-API ticket in that same Configuration, each with a refresh-time and
 * lifetime key, and fetch new values when they are empty, expired or forced. Most API wrappers
 * first call with getAccessToken(false) and, when the reply looks like an error, retry once with
 * getAccessToken(true). The signing helpers join sorted parameters and hash them. Public methods
 * catch every exception, log it, and return an empty string, null or false instead.
 */
package io.telvilin.util;

import io.telvilin.model.wechat.AccessTokenModel;
import io.telvilin.model.wechat.AuthorizationModel;
import io.telvilin.model.wechat.JSSDKUserModel;
import io.telvilin.model.wechat.JsAPITicketModel;
import io.telvilin.model.wechat.UnionUserModel;
import io.telvilin.model.wechat.UploadMediaModel;
import io.telvilin.model.wechat.WeChatResultModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;

/**
 * 微信相关工具类
 */
public class WeChatUtil {
    /**
     * Set by init and passed to ConfigurationUtil.getConfiguration by every method that reads the
     * configuration, so those methods depend on init having run first.
     */
    private static String configPath;
    /**
     * Copied from the configuration by init. getRedirectUrl and the refresh step of getJSSDKUser
     * read appid from this field, while getAccessToken and getAuthorization read appid and secret
     * straight from the configuration.
     */
    public static String appid;
    public static String secret;
    public static String token;
    public static String mch_id;
    public static String mch_key;
    public static String wechatid;

    /**
     * 初始化
     */
    public static boolean init(String configPath) {
        try {
            WeChatUtil.configPath = configPath;
            Configuration config = ConfigurationUtil.getConfiguration(configPath);
            // When any of the three required keys is missing, init returns false before assigning
            // any credential field, though configPath has already been stored.
            if (config.getProperty("appid") == null
                    || config.getProperty("secret") == null
                    || config.getProperty("token") == null) {
                return false;
            }

            if (config.getProperty("appid") != null) {
                WeChatUtil.appid = config.getProperty("appid").toString();
            }
            if (config.getProperty("secret") != null) {
                WeChatUtil.secret = config.getProperty("secret").toString();
            }
            if (config.getProperty("token") != null) {
                WeChatUtil.token = config.getProperty("token").toString();
            }
            // The merchant and account keys are optional; when absent, the matching field keeps
            // its previous value, which is null on a first init.
            if (config.getProperty("mch_id") != null) {
                WeChatUtil.mch_id = config.getProperty("mch_id").toString();
            }
            if (config.getProperty("mch_key") != null) {
                WeChatUtil.mch_key = config.getProperty("mch_key").toString();
            }
            if (config.getProperty("wechatid") != null) {
                WeChatUtil.wechatid = config.getProperty("wechatid").toString();
            }

            // getAccessToken(false) already refetches when the stored token is empty or expired,
            // so the forced call runs only when that attempt yields an empty string, for instance
            // after an exception was caught inside it.
            if (StringUtils.isEmpty(getAccessToken(false))) {
                getAccessToken(true);
            }
            // Comes after the access-token step because fetching a ticket needs a valid access
            // token; init still returns true if either refresh fails, since both failures end as
            // empty strings rather than exceptions.
            if (StringUtils.isEmpty(getJsAPITicket(false))) {
                getJsAPITicket(true);
            }
            return true;
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return false;
        }
    }


    /**
     * The value is the algorithm name passed to MessageDigest.getInstance.
     */
    public enum AlgorithmType {
        SHA1("SHA-1"),
        MD5("MD5");
        private final String value;

        AlgorithmType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum MessageType {
        TEXT("text"),
        IMAGE("image"),
        NEWS("news"),
        VOICE("voice"),
        MUSIC("music"),
        VIDEO("video"),
        SHORTVIDEO("shortvideo"),
        LOCATION("location"),
        LINK("link"),
        EVENT("event");
        private final String value;

        MessageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getValue returns exactly these strings, with subscribe and unsubscribe in lower case and the
     * rest in upper case, so comparisons must use them as given.
     */
    public enum MessageEventType {
        SUBCRIBE("subscribe"),
        UNSUBCRIBE("unsubscribe"),
        SCAN("SCAN"),
        LOCATION("LOCATION"),
        CLICK("CLICK"),
        VIEW("VIEW");
        private final String value;

        MessageEventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getValue supplies the scope parameter that getRedirectUrl puts into the authorize URL.
     */
    public enum GrantType {
        /**
         * 不弹出认证框，仅获取用户openid
         */
        BASE("snsapi_base"),
        /**
         * 弹出认证框，获取用户详细信息
         */
        USERINFO("snsapi_userinfo");
        private final String value;

        GrantType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getValue is sent as the type query parameter by uploadMedia.
     */
    public enum MediaType {
        IMAGE("image"),
        VOICE("voice"),
        VIDEO("video"),
        THUMB("thumb");
        private final String value;

        MediaType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * 获取普通accesstoken
     */
    public static String getAccessToken(boolean isrefresh) {
        try {
            Configuration config = ConfigurationUtil.getConfiguration(configPath);

            LocalDateTime dtBegin;
            // The key must exist even if empty, because a null from getString would throw here and
            // end in the catch. An empty refresh time makes dtBegin now, so the elapsed time is
            // zero and only the empty-token test or isrefresh can then trigger a fetch.
            if (config.getString("accesstoken_refreshtime").equals("")) {
                dtBegin = LocalDateTime.now();
            } else {
                dtBegin = LocalDateTime.parse(config.getString("accesstoken_refreshtime"));
            }
            LocalDateTime dtEnd = LocalDateTime.now();

            // Example: refreshed at 10:00:00 with a stored lifetime of 7200 seconds, a call at
            // 12:00:00 measures 7200 elapsed seconds, which meets the limit and causes a fetch.
            if (config.getString("accesstoken").equals("")
                    || dtBegin.until(dtEnd, ChronoUnit.SECONDS) >= config.getInt("accesstoken_expiresin")
                    || isrefresh) {
                // 重新获取accesstoken
                String url = "https://api.weixin.qq.com/cgi-bin/token";
                Map<String, String> map = new HashMap<>();
                map.put("grant_type", "client_credential");
                map.put("appid", config.getString("appid"));
                map.put("secret", config.getString("secret"));

                String result = HttpUtil.doGet(url, map);
                AccessTokenModel accessTokenModel = SystemUtil.getObjectMapper().readValue(result, AccessTokenModel.class);
                // Writing the token, its lifetime and the current time back to the shared
                // configuration is what lets later calls, including getJsAPITicket, reuse it
                // instead of asking the server again.
                config.setProperty("accesstoken", accessTokenModel.getAccess_token());
                config.setProperty("accesstoken_expiresin", accessTokenModel.getExpires_in());
                config.setProperty("accesstoken_refreshtime", LocalDateTime.now().toString());
            }

            // Both branches end here, so the returned value is whatever the configuration holds
            // after any refresh.
            return config.getString("accesstoken");
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }


    /**
     * 获取网页授权accesstoken
     */
    public static AuthorizationModel getAuthorization(String code) {
        // Exchanges the OAuth code from the redirect for a user-level token; the code is sent as
        // received, and any body containing errmsg makes the method return null.
        try {
            Configuration config = ConfigurationUtil.getConfiguration(configPath);

            Map<String, String> map = new HashMap<>();
            map.put("appid", config.getString("appid"));
            map.put("secret", config.getString("secret"));
            map.put("code", code);
            map.put("grant_type", "authorization_code");

            String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
            String result = HttpUtil.doGet(url, map);
            if (result == null || result.contains("errmsg")) {
                return null;
            }
            AuthorizationModel authorizationModel = SystemUtil.getObjectMapper().readValue(result, AuthorizationModel.class);

            //保存
            LocalDateTime dtBegin;
            // The auth keys are overwritten only when no token is stored, or when a refresh time
            // exists and the stored lifetime has passed. Example: a stored token with an empty
            // refresh time is never replaced. The returned model is always the freshly parsed one
            // either way.
            if (config.getString("auth_refreshtime").equals("")) {
                dtBegin = LocalDateTime.now();
            } else {
                dtBegin = LocalDateTime.parse(config.getString("auth_refreshtime"));
            }
            LocalDateTime dtEnd = LocalDateTime.now();
            if (config.getString("auth_accesstoken").equals("")
                    || (!config.getString("auth_refreshtime").equals("")
                    && dtBegin.until(dtEnd, ChronoUnit.SECONDS) >= config.getInt("auth_expiresin"))
                    ) {
                config.setProperty("auth_accesstoken", authorizationModel.getAccess_token());
                config.setProperty("auth_expiresin", authorizationModel.getExpires_in());
                config.setProperty("auth_refreshtime", LocalDateTime.now().toString());
            }

            return authorizationModel;
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }


    /**
     * 获取jsapi_ticket
     */
    public static String getJsAPITicket(boolean isrefresh) {
        try {
            Configuration config = ConfigurationUtil.getConfiguration(configPath);

            LocalDateTime dtBegin;
            if (config.getString("jsapi_ticket_refreshtime").equals("")) {
                dtBegin = LocalDateTime.now();
            } else {
                dtBegin = LocalDateTime.parse(config.getString("jsapi_ticket_refreshtime"));
            }
            LocalDateTime dtEnd = LocalDateTime.now();

            // Uses the same caching scheme as getAccessToken on the jsapi_ticket keys;
            // StringUtils.isEmpty also treats a null ticket as missing.
            if (StringUtils.isEmpty(config.getString("jsapi_ticket"))
                    || dtBegin.until(dtEnd, ChronoUnit.SECONDS) >= config.getInt("jsapi_ticket_expiresin")
                    || isrefresh) {
                // 重新获取
                String result = HttpUtil.doGet("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + getAccessToken(false) + "&type=jsapi");
                // The first request uses the cached access token; any reply mentioning errmsg is
                // repeated once with a forcibly refreshed token, and the second reply is parsed
                // whatever it holds.
                if (result != null && result.contains("errmsg")) {
                    result = HttpUtil.doGet("https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + getAccessToken(true) + "&type=jsapi");
                }
                JsAPITicketModel jsAPITicketModel = SystemUtil.getObjectMapper().readValue(result, JsAPITicketModel.class);
                config.setProperty("jsapi_ticket", jsAPITicketModel.getTicket());
                config.setProperty("jsapi_ticket_expiresin", jsAPITicketModel.getExpires_in());
                config.setProperty("jsapi_ticket_refreshtime", LocalDateTime.now().toString());
            }

            return config.getString("jsapi_ticket");
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }


    /**
     * 通过openid获取用户信息(jsapi授权公众号)
     */
    public static JSSDKUserModel getJSSDKUser(String openid, String refresh_token) {
        // Makes up to four requests: with the cached token, with a forced token, then a refresh
        // through the caller's refresh_token followed by one more user-info request with that new
        // token. The refreshed token is used only for this call and is not written to the
        // configuration.
        try {
            // 获取用户
            String result = HttpUtil.doGet("https://api.weixin.qq.com/sns/userinfo?access_token=" + getAccessToken(false) + "&openid=" + openid + "&lang=zh_CN");
            if (result != null && result.contains("errmsg")) {
                result = HttpUtil.doGet("https://api.weixin.qq.com/sns/userinfo?access_token=" + getAccessToken(true) + "&openid=" + openid + "&lang=zh_CN");
            }

            // access_token过期
            if (result != null && result.contains("errmsg")) {
                // 刷新access_token
                result = HttpUtil.doGet("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + WeChatUtil.appid + "&grant_type=refresh_token&refresh_token=" + refresh_token);
                AuthorizationModel authorizationModel = SystemUtil.getObjectMapper().readValue(result, AuthorizationModel.class);

                result = HttpUtil.doGet("https://api.weixin.qq.com/sns/userinfo?access_token=" + authorizationModel.getAccess_token() + "&openid=" + openid + "&lang=zh_CN");
            }

            return SystemUtil.getObjectMapper().readValue(result, JSSDKUserModel.class);
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }


    /**
     * 通过openid获取用户信息(被关注公众号)
     */
    public static UnionUserModel getUnionUser(String openid) {
        // Same single-retry pattern as the other wrappers; any failure while requesting or parsing
        // returns null.
        try {
            // 获取用户
            String result = HttpUtil.doGet("https://api.weixin.qq.com/cgi-bin/user/info?access_token=" + getAccessToken(false) + "&openid=" + openid + "&lang=zh_CN");
            if (result != null && result.contains("errmsg")) {
                result = HttpUtil.doGet("https://api.weixin.qq.com/cgi-bin/user/info?access_token=" + getAccessToken(true) + "&openid=" + openid + "&lang=zh_CN");
            }

            return SystemUtil.getObjectMapper().readValue(result, UnionUserModel.class);
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }


    /**
     * 获取微信公用sign
     */
    public static String getCommonSign(String[] array, AlgorithmType algorithmType) {
        try {
            // Arrays.sort reorders the caller's array in place. Example: {"b","a","c"} is sorted
            // and joined to "abc" before hashing, and the converted digest is returned in lower
            // case.
            Arrays.sort(array);
            String arrayStr = String.join("", array);

            MessageDigest messageDigest = MessageDigest.getInstance(algorithmType.getValue());
            byte[] bytes = messageDigest.digest(arrayStr.getBytes(StandardCharsets.UTF_8));
            return ConvertUtil.byteToStr(bytes).toLowerCase();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }


    /**
     * 获取微信jsapi sign
     */
    public static String getJsAPISign(SortedMap<String, Object> sortedMap, AlgorithmType algorithmType) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // A SortedMap yields its keys in ascending order. Each value is appended through
            // String.valueOf, so a null value becomes "null". For example, {noncestr=a,
            // timestamp=1} gives "noncestr=a&timestamp=1".
            for (String key : sortedMap.keySet()) {
                stringBuilder.append(key).append("=").append(sortedMap.get(key)).append("&");
            }
            // Drops the trailing ampersand added by the loop. With an empty map the builder is
            // empty, substring(0, -1) throws, and the method returns an empty string.
            String strTemp = stringBuilder.substring(0, stringBuilder.length() - 1);

            MessageDigest messageDigest = MessageDigest.getInstance(algorithmType.getValue());
            byte[] bytes = messageDigest.digest(strTemp.getBytes(StandardCharsets.UTF_8));
            // Upper-cased, unlike getCommonSign, which lower-cases its result.
            return ConvertUtil.byteToStr(bytes).toUpperCase();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }

    /**
     * 获取微信支付sign
     */
    public static String getPaySign(SortedMap<String, Object> sortedMap, String mch_key, AlgorithmType algorithmType) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Keys come out in the map's sorted order and each value goes through String.valueOf,
            // so a null value is written as the text null.
            for (String key : sortedMap.keySet()) {
                stringBuilder.append(key).append("=").append(sortedMap.get(key)).append("&");
            }
            // Here the trailing ampersand is kept and the merchant key is appended after it.
            // Example: {a=1, b=2} with key K hashes "a=1&b=2&key=K"; an empty map hashes just
            // "key=K".
            String strTemp = stringBuilder.append("key=").append(mch_key).toString();

            MessageDigest messageDigest = MessageDigest.getInstance(algorithmType.getValue());
            byte[] bytes = messageDigest.digest(strTemp.getBytes(StandardCharsets.UTF_8));
            return ConvertUtil.byteToStr(bytes).toUpperCase();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }

    /**
     * 创建自定义菜单
     */
    public static boolean createMenu(String menu) {
        // The menu JSON is posted unchanged. Any non-zero errcode triggers one retry with a forced
        // token, and success means the final errcode is 0.
        try {
            String url = "https://api.weixin.qq.com/cgi-bin/menu/create?access_token=" + getAccessToken(false);
            String result = HttpUtil.doPost(url, menu, ContentType.APPLICATION_JSON);
            WeChatResultModel model = SystemUtil.getObjectMapper().readValue(result, WeChatResultModel.class);
            if (model.getErrcode() != 0) {
                url = "https://api.weixin.qq.com/cgi-bin/menu/create?access_token=" + getAccessToken(true);
                result = HttpUtil.doPost(url, menu, ContentType.APPLICATION_JSON);
                model = SystemUtil.getObjectMapper().readValue(result, WeChatResultModel.class);
            }
            return model.getErrcode() == 0;
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return false;
        }
    }

    /**
     * 删除自定义菜单
     */
    public static boolean deleteMenu() {
        // Same retry rule as createMenu, using a GET request without a body.
        try {
            String url = "https://api.weixin.qq.com/cgi-bin/menu/delete?access_token=" + getAccessToken(false);
            String result = HttpUtil.doGet(url);
            WeChatResultModel model = SystemUtil.getObjectMapper().readValue(result, WeChatResultModel.class);
            if (model.getErrcode() != 0) {
                url = "https://api.weixin.qq.com/cgi-bin/menu/delete?access_token=" + getAccessToken(true);
                result = HttpUtil.doGet(url);
                model = SystemUtil.getObjectMapper().readValue(result, WeChatResultModel.class);
            }
            return model.getErrcode() == 0;
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return false;
        }
    }

    /**
     * 获取自定义菜单
     */
    public static String getMenu() {
        try {
            String url = "https://api.weixin.qq.com/cgi-bin/menu/get?access_token=" + getAccessToken(false);
            String result = HttpUtil.doGet(url);
            // A successful reply is the menu JSON itself, so the presence of errcode is the error
            // signal. A null reply skips the retry and null is returned as is.
            if (result != null && result.contains("errcode")) {
                url = "https://api.weixin.qq.com/cgi-bin/menu/get?access_token=" + getAccessToken(true);
                result = HttpUtil.doGet(url);
            }
            return result;
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }

    /**
     * 获取跳转地址
     */
    public static String getRedirectUrl(String url, GrantType scope) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=")
                    .append(appid)
                    .append("&redirect_uri=");
            // Encoding keeps the redirect address's own slashes, query and ampersands inside the
            // single redirect_uri parameter. appid is read from the static field, so before init
            // the text null is appended.
            url = URLEncoder.encode(url, StandardCharsets.UTF_8);
            stringBuilder.append(url);
            stringBuilder.append("&response_type=code&scope=")
                    .append(scope.getValue())
                    .append("#wechat_redirect");
            return stringBuilder.toString();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }

    /**
     * 上传多媒体文件
     */
    public static String uploadMedia(Map<String, File> files, MediaType mediaType) {
        try {
            String url = "https://file.api.weixin.qq.com/cgi-bin/media/upload?access_token=" + getAccessToken(false) + "&type=" + mediaType.getValue();
            String result = HttpUtil.doPostMultiplePart(url, files);
            // Retries when the reply is null or mentions errcode; the same file map is posted
            // again, and the media id is parsed from whichever reply comes last.
            if (result == null || result.contains("errcode")) {
                url = "https://file.api.weixin.qq.com/cgi-bin/media/upload?access_token=" + getAccessToken(true) + "&type=" + mediaType.getValue();
                result = HttpUtil.doPostMultiplePart(url, files);
            }
            UploadMediaModel uploadMediaModel = SystemUtil.getObjectMapper().readValue(result, UploadMediaModel.class);
            return uploadMediaModel.getMedia_id();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return "";
        }
    }

    /**
     * 下载多媒体文件
     */
    public static InputStream downloadMedia(String media_id) {
        HttpEntity httpEntity = null;

        try {
            String url = "https://file.api.weixin.qq.com/cgi-bin/media/get?access_token=" + getAccessToken(false) + "&media_id=" + media_id;
            // Only a null entity triggers the retry with a forced token; a second null returns
            // null.
            httpEntity = HttpUtil.doPostMore(url);
            if (httpEntity == null) {
                url = "https://file.api.weixin.qq.com/cgi-bin/media/get?access_token=" + getAccessToken(true) + "&media_id=" + media_id;
                httpEntity = HttpUtil.doPostMore(url);
                if (httpEntity == null) {
                    return null;
                }
            }

            return httpEntity.getContent();
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        } finally {
            // The finally block runs after getContent has produced the return value but before the
            // caller receives it, so EntityUtils.consume works on the entity behind that returned
            // stream.
            if (httpEntity != null) {
                try {
                    EntityUtils.consume(httpEntity);
                } catch (IOException e) {
                    // A failure while consuming is only logged and does not change the value
                    // returned.
                    LogManager.getLogger().error(e.toString());
                }
            }
        }
    }
}
