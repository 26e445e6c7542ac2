/*
 * Checks the XML that XStream writes for a text reply and for a news reply, fixing element names,
 * element order and two-space indentation.
 */
package io.telvilin.model.wechat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;
import org.junit.jupiter.api.Test;

class ReplyMessageTest {
    @Test
    void repliesAreWrittenAsXml() {
        XStream xStream = new XStream();
        // processAnnotations has to run before toXML. Without it XStream would name the root
        // element after the class instead of <xml>.
        xStream.processAnnotations(new Class[]{CommonTextMessage.class, RichTextMessage.class});
        CommonTextMessage text = new CommonTextMessage();
        text.setToUserName("user");
        text.setFromUserName("account");
        text.setCreateTime(1700000000);
        text.setMsgType("text");
        text.setContent("hi");
        assertEquals("<xml>\n  <ToUserName>user</ToUserName>\n  <FromUserName>account</FromUserName>\n  <CreateTime>1700000000</CreateTime>\n"
                + "  <MsgType>text</MsgType>\n  <Content>hi</Content>\n</xml>", xStream.toXML(text));

        RichTextItem item = new RichTextItem();
        item.setTitle("t");
        item.setDescription("d");
        item.setPicUrl("p");
        item.setUrl("u");
        // news leaves ToUserName and FromUserName unset. The expected XML shows that null fields
        // are dropped entirely, while the unset long CreateTime still appears as 0.
        RichTextMessage news = new RichTextMessage();
        news.setMsgType("news");
        news.setArticleCount(1);
        // The expected XML writes this list as <Articles>, with one <item> per element and the
        // item's fields in declaration order.
        news.setListRichTextItem(new ArrayList<>(List.of(item)));
        assertEquals("<xml>\n  <CreateTime>0</CreateTime>\n  <MsgType>news</MsgType>\n  <ArticleCount>1</ArticleCount>\n  <Articles>\n"
                + "    <item>\n      <Title>t</Title>\n      <Description>d</Description>\n      <PicUrl>p</PicUrl>\n      <Url>u</Url>\n"
                + "    </item>\n  </Articles>\n</xml>", xStream.toXML(news));
    }
}
