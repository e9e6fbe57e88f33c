// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.service.corp;

public interface CorpConnectionService {

    String getCorpToken(String appKey, String appSecret);
}
