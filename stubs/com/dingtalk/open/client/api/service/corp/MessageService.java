// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.service.corp;

import com.dingtalk.open.client.api.model.corp.MessageBody;

public interface MessageService {

    /** Work notice to one user through the corp app agentId. */
    void sendToCorpConversation(String accessToken, String touser, String agentId, String msgType, MessageBody message);
}
