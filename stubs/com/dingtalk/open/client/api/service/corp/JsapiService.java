// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.service.corp;

import com.dingtalk.open.client.api.model.corp.JsapiTicket;

public interface JsapiService {

    JsapiTicket getJsapiTicket(String accessToken, String type);
}
