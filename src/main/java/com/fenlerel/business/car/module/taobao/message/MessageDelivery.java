/*
 * Pairs a message type string with a DingTalk MessageBody; withMessage sets both fields and
 * returns this for chaining.
 */
package com.fenlerel.business.car.module.taobao.message;

import com.dingtalk.open.client.api.model.corp.MessageBody;

public class MessageDelivery {
    public String msgType;

    public MessageBody message;

    public MessageDelivery withMessage(String msgType,MessageBody msg){
        this.msgType = msgType;
        this.message = msg;
        return this;
    }
}
