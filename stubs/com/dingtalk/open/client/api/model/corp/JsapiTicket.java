// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.model.corp;

public class JsapiTicket {

    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
