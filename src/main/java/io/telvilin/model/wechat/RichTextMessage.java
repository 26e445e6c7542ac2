/*
 * XML-mapped news message that XStream writes under an xml root element, carrying a count plus a
 * list of RichTextItem entries.
 */
package io.telvilin.model.wechat;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("xml")
public class RichTextMessage extends CommonMessage {
    private int ArticleCount;
    /**
     * XStream writes this list under an Articles element rather than the field name; ArticleCount
     * is set separately, so callers keep both in step.
     */
    @XStreamAlias("Articles")
    private List<RichTextItem> listRichTextItem;

    public int getArticleCount() {
        return ArticleCount;
    }

    public void setArticleCount(int articleCount) {
        ArticleCount = articleCount;
    }

    public List<RichTextItem> getListRichTextItem() {
        return listRichTextItem;
    }

    public void setListRichTextItem(List<RichTextItem> listRichTextItem) {
        this.listRichTextItem = listRichTextItem;
    }
}
