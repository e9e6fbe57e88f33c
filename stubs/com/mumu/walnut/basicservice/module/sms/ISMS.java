/** Stand-in for the in-house framework's SMS channel interface. */
package com.mumu.walnut.basicservice.module.sms;

import com.alibaba.fastjson.JSONObject;

public interface ISMS {

    /** 发送成功返回 true */
    boolean sendMsg(String mobile, String text, JSONObject result);
}
