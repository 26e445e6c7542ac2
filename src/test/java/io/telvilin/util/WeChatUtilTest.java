/*
 * Checks WeChatUtil's signing helpers and its redirect URL builder, with no network calls.
 */
package io.telvilin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class WeChatUtilTest {
    @Test
    void signsSortJoinAndHash() {
        // The expected common sign is lower-case hex, while the JS-API and pay signs below are
        // upper-case.
        assertEquals("84501b652458690801074dc0b44e9822dfb63245",
                WeChatUtil.getCommonSign(new String[]{"token", "123", "abc"}, WeChatUtil.AlgorithmType.SHA1));
        TreeMap<String, Object> map = new TreeMap<>();
        // An empty map gives the empty string rather than a hash.
        assertEquals("", WeChatUtil.getJsAPISign(map, WeChatUtil.AlgorithmType.SHA1));
        map.put("timestamp", 1);
        map.put("noncestr", "a");
        assertEquals("D56D149C1BCBCEDDDB7C01F52D9C11E920AD7398", WeChatUtil.getJsAPISign(map, WeChatUtil.AlgorithmType.SHA1));
        TreeMap<String, Object> pay = new TreeMap<>();
        // The keys are put in out of order; the TreeMap sorts them, so the sign with key k covers
        // a then b.
        pay.put("b", 2);
        pay.put("a", 1);
        assertEquals("F8F06AFA2E241A36469B9DAC959B3474", WeChatUtil.getPaySign(pay, "k", WeChatUtil.AlgorithmType.MD5));
    }

    @Test
    void redirectUrlEncodesOnlyTheRedirectUri() {
        // appid is set directly on the static field, so this test needs no settings file.
        WeChatUtil.appid = "wx1";
        assertEquals("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1&redirect_uri=http%3A%2F%2Fa.b%2Fc%3Fd%3D1"
                        + "&response_type=code&scope=snsapi_userinfo#wechat_redirect",
                WeChatUtil.getRedirectUrl("http://a.b/c?d=1", WeChatUtil.GrantType.USERINFO));
    }
}
