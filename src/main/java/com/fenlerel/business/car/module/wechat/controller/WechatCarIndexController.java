/*
 * REST endpoints for the WeChat car pages: OAuth entry and callback, plus JS-SDK signature
 * generation. carIndex without a code rewrites the request URL's host to the configured WeChat
 * host and redirects the browser to the authorization page with that URL as the return address.
 * The user comes back to the same endpoint carrying a code, which wechatSign exchanges for a
 * redirect target. Every failure in the OAuth paths is logged and turned into a redirect to
 * ERRORURL rather than an error status. DOMAIN_URL is static and shared by all requests once set.
 */
package com.fenlerel.business.car.module.wechat.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.wechat.logic.IWechatCarLogic;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.my.mycommon.annotation.NettyController;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechatcar/car")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class WechatCarIndexController extends BaseController {
    protected final static Logger logger = LoggerFactory.getLogger(WechatCarIndexController.class);
    /**
     * Fallback redirect target used by oauth and carIndex whenever sign-in throws.
     */
    public final static String ERRORURL = "http://pages.example/blue-activty/common/error.html";
    @Inject
    private IWechatCarLogic wechatCarLogic;

    @Inject
    private IPassengerService passengerService;


    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * Filled lazily from configuration on the first carIndex call without a code, then reused for
     * the life of the process.
     */
    public static String DOMAIN_URL = null;

    /**
     * 公众号 第一次 点击跳转到
     */
    protected URI getAuthorURLByWeixin(String redirectUri, String componentAppId, String authAppId) throws Exception {
        // Builds the authorization URL through the component proxy for the given component and
        // authorizing app, with base scope and the literal state "STATE", and wraps it in a URI.
        String scope = AppConstant.AUTH_SCOPE_BASE;
        logger.info("request url: {}", redirectUri);
        String authURL = wechatCarLogic.getComponentProxy().component(componentAppId).
                getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");
        logger.info("auth: " + authURL);
        return new URI(authURL);
    }


    /**
     * 公众号 第一次 点击跳转到
     * @param host 域名
     */
    protected URI getAuthorURLByWeixin(HttpRequest request, String componentAppId, String authAppId, String host) throws Exception {
        URI requesturi = request.getUri().getRequestUri();
        if(StringUtils.isEmpty(host)) {
            host = _conf.getOrDefault("weixin.server.host", "wechat-host.example");
        }
        host = StringUtils.trim(host);
        String requestStr  = requesturi.toString();
        // Only the host after "//" is swapped, not the same text in the path or query.
        String newurl = StringUtils.replaceOnce(requestStr, "//" + requesturi.getHost(), "//" + host);
        return getAuthorURLByWeixin(newurl, componentAppId, authAppId);
    }


    /**
     * Both outcomes answer 200; on success the body is whatever createJSSingn returns. If that
     * throws, the earlier map is kept and its code 0 becomes -2 with an error message.
     */
    @GET
    @Path("/singn/{weixinId}/jsticket/singn")
    @Produces(MediaType.APPLICATION_JSON)
    public Response weixinsingn(@Context HttpRequest request,
                                    @PathParam("weixinId") String weixinId,
                                    @QueryParam("url") String url,

                                    @Context HttpResponse response) throws URISyntaxException {
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", 0L);
        try {
            logger.info("weixinsingn: {}", url);
            result = wechatCarLogic.createJSSingn(weixinId, url);
            return Response.ok(result).build();
        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            result.put("code",  -2L);
            result.put("msg", "token 无法获取");
        }
        return Response.ok(result).build();
    }

    /**
     * OAuth callback: redirects to the URL wechatSign builds from appid, code and state, or to
     * ERRORURL if it throws.
     */
    @GET
    @Path("/{appid}/oauth")
    @Produces(MediaType.APPLICATION_JSON)
    public Response oauth(@Context HttpRequest request,
                          @PathParam("appid") String appid,
                          @QueryParam("code") String code,
                          @QueryParam("state") String state,
                          @Context HttpResponse response) throws URISyntaxException {

        String redirect = "";
        try {
            redirect = wechatCarLogic.wechatSign(appid, code, state);
        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            redirect = ERRORURL ;
        }
        return Response.temporaryRedirect(new URI(redirect)).build();
    }

    /**
     * Entry page: with no code it starts authorization; with a code it signs in and redirects.
     */
    @GET
    @Path("{appid}/index")
    @Produces(MediaType.APPLICATION_JSON)
    public Response carIndex(@Context HttpRequest request,
                             @PathParam("appid") String appid,
                             @QueryParam("code") String code,
                             @Context HttpResponse response) throws URISyntaxException {

        String redirect = "";
        try {
            if(code == null) {
                String componentAppId = wechatCarLogic.getComponentAppId();
                URI requesturi = request.getUri().getRequestUri();

                if(StringUtils.isEmpty(DOMAIN_URL)) {
                    DOMAIN_URL = _conf.getOrDefault("weixin.server.host", "wechat-host.example");
                }
                String requestStr  = requesturi.toString();
                // Same host replacement as in getAuthorURLByWeixin.
                String newurl = StringUtils.replaceOnce(requestStr, "//" + requesturi.getHost(), "//" + DOMAIN_URL);
                logger.info("req url {}  newurl:{} -> host: {} ", requestStr, newurl, requesturi.getHost());
                // The rewritten current URL is the return address, so WeChat sends the user back
                // here with a code and the else branch runs.
                URI wechatAuth = getAuthorURLByWeixin(newurl, componentAppId, appid);
                return Response.temporaryRedirect(wechatAuth).build();
            } else {
                String scope = AppConstant.AUTH_SCOPE_BASE;
                // The base-scope constant is passed where oauth passes the state query value.
                redirect = wechatCarLogic.wechatSign(appid, code, scope);
                logger.info("code:{}", code);
            }
        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            redirect = ERRORURL ;
        }
        return Response.temporaryRedirect(new URI(redirect)).build();
    }

}
