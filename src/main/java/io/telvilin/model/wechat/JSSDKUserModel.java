/*
 * Holds a user profile read from a JSON reply: openid, nickname, sex, head image URL and unionid.
 * UnionUserModel extends it with subscription fields, and WeChatServerTest reads the nickname
 * after web sign-in.
 */
package io.telvilin.model.wechat;

/**
 * Read by Jackson; field names are the JSON names.
 */
public class JSSDKUserModel {
    private String openid;
    private String nickname;
    /**
     * sex is kept as the raw integer from the reply. It stays 0 when the field is absent.
     */
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
