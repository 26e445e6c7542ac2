/*
 * Runs WeChatUtil against stubs/WeChatStub.java, started once for the whole class. Each test gets
 * a fresh copy of config/wechat.properties, because init saves the fetched access token and
 * jsapi_ticket back into the file it is given. The tests cover token caching and refresh, a failed
 * token request, web sign-in through the redirect URL, follower lookup, menu create, read and
 * delete, and a media round trip.
 */
package io.telvilin.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.telvilin.model.wechat.AuthorizationModel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WeChatUtil against stubs/WeChatStub.java, reached through the JVM options that surefire's argLine gives.
 */
class WeChatServerTest {
    private static final String OPENID = "oStubUser0001";
    private static Process stub;
    @TempDir
    static Path dir;
    /**
     * WeChatUtil is used through static calls, so each test runs init on its own copy rather than
     * relying on state from an earlier test.
     */
    private Path config;

    @BeforeAll
    static void startStub() throws Exception {
        stub = Stub.start("stubs/WeChatStub.java", 443, dir.resolve("stub.out").toFile());
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    @BeforeEach
    void init() throws Exception {
        // createTempFile gives each test a unique file, so a token cached by one test never
        // reaches another.
        config = Files.copy(Path.of("config/wechat.properties"), Files.createTempFile(dir, "wechat", ".properties"), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(WeChatUtil.init(config.toString()));
    }

    @Test
    void initCachesTokenAndTicketAndARefreshReplacesTheToken() throws Exception {
        Properties saved = new Properties();
        // The file is read back directly to show that init saved the token and ticket, not only
        // held them in memory.
        saved.load(Files.newInputStream(config));
        String token = saved.getProperty("accesstoken");
        assertFalse(token.isEmpty());
        assertFalse(saved.getProperty("jsapi_ticket").isEmpty());
        assertEquals(token, WeChatUtil.getAccessToken(false));
        assertEquals(saved.getProperty("jsapi_ticket"), WeChatUtil.getJsAPITicket(false));
        // true forces a new request, and the stub hands out a different token each time; false
        // returns the cached one.
        assertNotEquals(token, WeChatUtil.getAccessToken(true));
    }

    @Test
    void aWrongSecretGivesNoToken() throws Exception {
        // The secret is made wrong and the cached accesstoken is emptied, so the forced refresh
        // has nothing to fall back on. The expected result is the empty string, not null.
        Files.writeString(config, Files.readString(config).replaceAll("secret=.*", "secret=wrong").replaceAll("(?m)^accesstoken=.*", "accesstoken="));
        WeChatUtil.init(config.toString());
        assertEquals("", WeChatUtil.getAccessToken(true));
    }

    @Test
    void webSignInGivesTheUsersProfile() throws Exception {
        // Redirects are not followed, so the stub's Location header can be read and the sign-in
        // code taken from its code= parameter.
        HttpURLConnection connection = (HttpURLConnection) new URL(WeChatUtil.getRedirectUrl("http://127.0.0.1/back", WeChatUtil.GrantType.USERINFO)).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        String code = location.replaceAll(".*code=([^&]*).*", "$1");
        AuthorizationModel authorization = WeChatUtil.getAuthorization(code);
        assertEquals("snsapi_userinfo", authorization.getScope());
        // A second exchange with the same code must give null, so each code works for one exchange
        // only.
        assertNull(WeChatUtil.getAuthorization(code));
        // The refresh_token from the first exchange is passed with the openid to fetch the
        // profile.
        assertEquals("stubuser", WeChatUtil.getJSSDKUser(authorization.getOpenid(), authorization.getRefresh_token()).getNickname());
    }

    @Test
    void followerProfileByOpenid() {
        // OPENID is a follower the stub knows, with subscribe 1. An unknown openid gives null.
        assertEquals(1, WeChatUtil.getUnionUser(OPENID).getSubscribe());
        assertNull(WeChatUtil.getUnionUser("unknown"));
    }

    @Test
    void menuIsCreatedReadAndDeleted() {
        assertTrue(WeChatUtil.createMenu("{\"button\":[{\"type\":\"view\",\"name\":\"home\",\"url\":\"http://127.0.0.1/\"}]}"));
        assertTrue(WeChatUtil.getMenu().contains("\"name\":\"home\""));
        assertTrue(WeChatUtil.deleteMenu());
        // After deleteMenu, getMenu returns the error JSON as text rather than null, so the check
        // looks for errcode.
        assertTrue(WeChatUtil.getMenu().contains("errcode"));
    }

    @Test
    void uploadedMediaDownloadsByteForByte() throws Exception {
        byte[] bytes = new byte[5000];
        // The seed 1 gives the same 5000 bytes on every run, and the download must return them
        // unchanged.
        new Random(1).nextBytes(bytes);
        File file = Files.write(dir.resolve("picture.jpg"), bytes).toFile();
        String mediaId = WeChatUtil.uploadMedia(Map.of("media", file), WeChatUtil.MediaType.IMAGE);
        assertArrayEquals(bytes, WeChatUtil.downloadMedia(mediaId).readAllBytes());
        // An unknown media id gives null rather than an error body.
        assertNull(WeChatUtil.downloadMedia("unknown"));
    }
}
