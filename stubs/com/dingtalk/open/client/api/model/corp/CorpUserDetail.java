// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.model.corp;

public class CorpUserDetail {

    private String name;
    private String mobile;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
