/*
 * XML-mapped text message: XStream names the root element xml and writes the Content field as an
 * element of the same name.
 */
package io.telvilin.model.wechat;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("xml")
public class CommonTextMessage extends CommonMessage {
    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
