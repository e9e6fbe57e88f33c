/**
 * Stand-in for the in-house framework's HTTP helper (Apache HttpClient). When a WeChat API base is set (setting
 * weixin.api.base), it replaces https://api.weixin.qq.com in the URL.
 */
package com.mumu.walnut.basicservice.common.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    private static volatile String _weixinApiBase;// null = 不替换

    public static void setWeixinApiBase(String base) {
        _weixinApiBase = base;
    }

    public static String doGetURL(String url) throws IOException {
        String base = _weixinApiBase;
        if (base != null) {
            url = url.replace("https://api.weixin.qq.com", base);
        }
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(new HttpGet(url))) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}
