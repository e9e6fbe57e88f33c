/*
 * Sends one blocking HTTP GET or JSON POST and returns the response body decoded as UTF-8, or null
 * when the response has no entity. Each call builds its own client with 30-second connect and
 * socket timeouts and closes both the response and the client in finally, so calls share no
 * connection state. Any failure while executing or reading is rethrown as an IOException that
 * keeps the original cause. Errors while releasing resources are only printed.
 */
package com.fenlerel.business.car.common.utils;

import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
    /**
     * The timeouts are in milliseconds: 30 * 1000 = 30000, which is 30 seconds.
     */
    private static int HTTP_CONNECT_TIMEOUT = 30  * 1000;

    private static int HTTP_SOCKET_TIMEOUT = 30  * 1000;
    public static String  doGetURL(String reqURL) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_SOCKET_TIMEOUT)
                .setConnectTimeout(HTTP_CONNECT_TIMEOUT)
                .build();
        CloseableHttpResponse response = null;
        HttpGet httpGet = new HttpGet(reqURL);
        httpGet.setConfig(requestConfig);
        HttpEntity entity = null;
        String responseContent = null;
        try {
            response = httpclient.execute(httpGet);

            entity = response.getEntity();
            if (null != entity) {
                // Reading the entity fully here leaves the stream drained before the finally block
                // consumes and closes it.
                responseContent = EntityUtils.toString(entity, "UTF-8");
            }

        }catch(Exception ex){
            // Wrapping keeps the declared IOException contract and keeps the original exception as
            // the cause.
            throw new IOException(ex.getMessage(), ex);
        }finally{
            // Cleanup failures are caught and printed so they do not replace the returned body or
            // the exception already thrown from the try block.
            try {
                if(entity != null){
                    EntityUtils.consume(response.getEntity());
                }
                if(response != null){
                    response.close();
                }
                // The client is created per call, so it is closed per call as well.
                httpclient.close();
            }catch(Exception ee){
                ee.printStackTrace();
            }

        }
        return responseContent;
    }


    public static String  doPostURL(String reqURL,String body) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_SOCKET_TIMEOUT)
                .setConnectTimeout(HTTP_CONNECT_TIMEOUT)
                .build();
        CloseableHttpResponse response = null;
        HttpPost httpPost = new HttpPost(reqURL);
        httpPost.setConfig(requestConfig);
        HttpEntity entity = null;
        String responseContent = null;
        try {
            //设置头
            httpPost.setHeader("Content-Type", "application/json");
            // The body is encoded as UTF-8 regardless of platform default.
            httpPost.setEntity(new StringEntity(body, Consts.UTF_8));
            response = httpclient.execute(httpPost);
             entity = response.getEntity();
            if (null != entity) {
                responseContent = EntityUtils.toString(entity, "UTF-8");
            }
            System.out.println("");

        }catch(Exception ex){
            throw new IOException(ex.getMessage(), ex);
        }finally{
            try {
                if(entity != null){
                    EntityUtils.consume(response.getEntity());
                }
                if(response != null){
                    response.close();
                }
                httpclient.close();
            }catch(Exception ee){
                ee.printStackTrace();
            }

        }
        return responseContent;
    }
}
