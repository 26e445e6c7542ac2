/*
 * Holds one article of a news reply: title, description, picture URL and link. XStream writes it
 * as an <item> element inside <Articles>, as ReplyMessageTest checks.
 */
package io.telvilin.model.wechat;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One article of RichTextMessage, written as element "item".
 */
@XStreamAlias("item")
public class RichTextItem {
    /**
     * The capitalised field names become the element names XStream writes, so renaming a field
     * changes the XML.
     */
    private String Title;
    private String Description;
    private String PicUrl;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
