// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.oapi.lib.aes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/** The JS-API signature, computed for real. */
public class DingTalkJsApiSingnature {

    /** Lower-case hex SHA-1 of {@code jsapi_ticket=...&noncestr=...&timestamp=...&url=...}. */
    public static String getJsApiSingnature(String url, String nonce, long timeStamp, String jsTicket) throws Exception {
        String plain = "jsapi_ticket=" + jsTicket + "&noncestr=" + nonce + "&timestamp=" + timeStamp + "&url=" + url;
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
