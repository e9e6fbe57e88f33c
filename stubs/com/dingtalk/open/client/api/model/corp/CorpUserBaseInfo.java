// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.model.corp;

public class CorpUserBaseInfo {

    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
