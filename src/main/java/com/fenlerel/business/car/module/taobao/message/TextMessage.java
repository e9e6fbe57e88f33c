/*
 * WeChat message carrying plain text content, typed as "text".
 */
package com.fenlerel.business.car.module.taobao.message;

public class TextMessage extends Message{
    public String content;

    public TextMessage(String content){
        this.content = content;
    }

    @Override
    public String type(){
        return "text";
    }
}
