// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client;

import com.dingtalk.open.client.api.model.corp.CorpUserBaseInfo;
import com.dingtalk.open.client.api.model.corp.CorpUserDetail;
import com.dingtalk.open.client.api.model.corp.JsapiTicket;
import com.dingtalk.open.client.api.model.corp.MessageBody;
import com.dingtalk.open.client.api.service.corp.CorpConnectionService;
import com.dingtalk.open.client.api.service.corp.CorpUserService;
import com.dingtalk.open.client.api.service.corp.JsapiService;
import com.dingtalk.open.client.api.service.corp.MessageService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the open services. One in-process object answers all of them: a corp token from key
 * and secret, a JS-API ticket from the token, a user id from the auth code, name and mobile from
 * the user id; a sent message is written to the log. An empty token or key fails, as DingTalk's
 * servers would.
 */
public class ServiceFactory {

    private static final ServiceFactory INSTANCE = new ServiceFactory();

    private final LocalOpenService service = new LocalOpenService();

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    /** Throws ClassCastException for a service this stand-in does not answer. */
    public <T> T getOpenService(Class<T> c) {
        return c.cast(service);
    }

    private static class LocalOpenService implements CorpConnectionService, JsapiService, CorpUserService, MessageService {

        private static final Logger logger = LoggerFactory.getLogger(ServiceFactory.class);

        @Override
        public String getCorpToken(String appKey, String appSecret) {
            require(appKey, "appKey");
            require(appSecret, "appSecret");
            return sha1Hex("corp_token&" + appKey + "&" + appSecret);
        }

        @Override
        public JsapiTicket getJsapiTicket(String accessToken, String type) {
            require(accessToken, "access_token");
            JsapiTicket ticket = new JsapiTicket();
            ticket.setTicket(sha1Hex(type + "_ticket&" + accessToken));
            return ticket;
        }

        @Override
        public CorpUserBaseInfo getUserinfo(String accessToken, String code) {
            require(accessToken, "access_token");
            require(code, "code");
            CorpUserBaseInfo info = new CorpUserBaseInfo();
            info.setUserid("user" + sha1Hex("code&" + code).substring(0, 12));
            return info;
        }

        @Override
        public CorpUserDetail getCorpUser(String accessToken, String userid) {
            require(accessToken, "access_token");
            require(userid, "userid");
            String hex = sha1Hex("user&" + userid);
            CorpUserDetail detail = new CorpUserDetail();
            detail.setName("用户" + hex.substring(0, 4));
            detail.setMobile("139" + String.format("%08d", Long.parseLong(hex.substring(0, 12), 16) % 100000000L));
            detail.setAvatar("https://ding.example/avatar/" + userid + ".png");
            return detail;
        }

        @Override
        public void sendToCorpConversation(String accessToken, String touser, String agentId, String msgType, MessageBody message) {
            require(accessToken, "access_token");
            MessageBody.LinkBody link = (MessageBody.LinkBody) message;
            logger.info("DingTalk {} message to user:{} agent:{} title:{} text:{} link:{}",
                    msgType, touser, agentId, link.title, link.text, link.messageUrl);
        }

        private static void require(String value, String name) {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("invalid " + name);
            }
        }

        private static String sha1Hex(String s) {
            try {
                return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
