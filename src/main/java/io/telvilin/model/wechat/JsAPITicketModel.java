package io.telvilin.model.wechat;

/**
 * Read by Jackson; field names are the JSON names.
 */
public class JsAPITicketModel {
    private String ticket;
    private int expires_in;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
