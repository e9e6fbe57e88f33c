/** Stand-in for the in-house framework's cached WeChat JS-API ticket (the getticket answer, weixin4j Cacheable). */
package com.mumu.walnut.basicservice.module.wechat.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.foxinmy.weixin4j.cache.Cacheable;

public class JSApiTicketCache implements Cacheable {
    private static final long serialVersionUID = 1L;

    private Integer errcode;    //错误码，0 成功
    private String errmsg;      //错误信息
    private String ticket;      //jsapi_ticket
    private long expires;       //有效期（毫秒）
    private final long createTime = System.currentTimeMillis(); //创建时间（毫秒）

    public JSApiTicketCache() {
    }

    public Integer getErrcode() {
        return errcode;
    }
    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }
    public String getErrmsg() {
        return errmsg;
    }
    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
    public String getTicket() {
        return ticket;
    }
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
    /** 微信返回的 expires_in（秒） */
    @JSONField(name = "expires_in")
    public void setExpiresIn(long expiresIn) {
        this.expires = expiresIn * 1000;
    }
    @Override
    public long getExpires() {
        return expires;
    }
    @Override
    public long getCreateTime() {
        return createTime;
    }
}
