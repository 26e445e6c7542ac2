/*
 * Holds the status code and message of an SMS server reply. The RongLianStub program answers
 * statusCode 000000 when it accepts a request, and other codes when it rejects one.
 */
package io.telvilin.model.ronglian;

/**
 * Read by Jackson; field names are the JSON names.
 */
public class SMSResultModel {
    private String statusCode;
    private String statusMsg;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }
}
