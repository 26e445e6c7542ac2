/*
 * Carries the header fields of a reply message: addressee, sender, creation time and message type.
 * The XML in ReplyMessageTest shows these elements ahead of a reply's own fields.
 */
package io.telvilin.model.wechat;

/**
 * Fields of every reply message. The names are capitalised because XStream writes field names as element names.
 */
public class CommonMessage implements Message {
    private String ToUserName;
    private String FromUserName;
    /**
     * CreateTime is a primitive long, so it is never left out of the XML. An unset value is
     * written as 0, while unset String fields are omitted.
     */
    private long CreateTime;
    private String MsgType;

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }
}
