// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.model.corp;

/** Body of a message; the link kind is the only one sent. */
public abstract class MessageBody {

    public static class LinkBody extends MessageBody {
        public String messageUrl;
        public String picUrl;
        public String title;
        public String text;
    }
}
