/*
 * Holds the body of a template SMS request: the recipient, application id, template id and the
 * template's values, each with a getter and setter so Jackson can write it as JSON.
 */
package io.telvilin.model.ronglian;

import java.util.List;

/**
 * Body of a template SMS, written by Jackson.
 */
public class SMSRequestModel {
    private String to;
    private String appId;
    private String templateId;
    /**
     * The template values in order. RongLianUtilTest expects sendSMS("…", "4821", "5") to arrive
     * as the JSON array ["4821","5"].
     */
    private List<String> datas;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public List<String> getDatas() {
        return datas;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }
}
