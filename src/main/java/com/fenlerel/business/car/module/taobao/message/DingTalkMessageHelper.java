/*
 * Sends one DingTalk work notice, a link card, to a single user. The four link fields fill an SDK
 * LinkBody, a MessageDelivery pairs it with the type "link", and the SDK's corp MessageService
 * posts it under the given agentId. SDK errors reach the caller as Exception.
 */
package com.fenlerel.business.car.module.taobao.message;

import com.dingtalk.open.client.ServiceFactory;
import com.dingtalk.open.client.api.model.corp.MessageBody;
import com.dingtalk.open.client.api.service.corp.MessageService;

/**
 * 钉钉工作通知
 */
public class DingTalkMessageHelper {

    /**
     * 通过企业应用 agentId 给一个用户发送链接消息
     */
    public static void send(String accessToken, String agentId, String toUserId, String title, String text,
                            String messageUrl, String picUrl) throws Exception {
        MessageBody.LinkBody link = new MessageBody.LinkBody();
        link.title = title;
        link.text = text;
        link.messageUrl = messageUrl;
        link.picUrl = picUrl;
        MessageDelivery delivery = new MessageDelivery().withMessage("link", link);

        MessageService messageService = ServiceFactory.getInstance().getOpenService(MessageService.class);
        // The argument order differs from send's own: token, then recipient, then agentId.
        messageService.sendToCorpConversation(accessToken, toUserId, agentId, delivery.msgType, delivery.message);
    }
}
