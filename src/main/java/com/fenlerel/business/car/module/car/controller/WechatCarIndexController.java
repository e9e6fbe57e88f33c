/*
 * Handles the WeChat entry to the car client. The index endpoint either sends a visitor who has no
 * code to the WeChat authorisation page, built through the component proxy with the current
 * request URL as the return address, or, once the visitor comes back with a code, asks the wechat
 * logic for the page to redirect to. The oauth endpoint does the same exchange with a
 * caller-supplied state, and the signing endpoint returns JS-SDK signature data for a page URL.
 * The return address has its host swapped for a configured server host. Failures redirect to a
 * fixed error page or, for signing, return code -2.
 */
package com.fenlerel.business.car.module.car.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.car.logic.IWechatCarLogic;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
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

@Path(value = "/wechatcar/car")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class WechatCarIndexController extends BaseController {

    protected static final Logger logger = LoggerFactory.getLogger(WechatCarIndexController.class);

    public static final String ERRORURL = "http://errors.example/blue-activty/common/error.html";

    @Inject
    private IWechatCarLogic wechatCarLogic;

    @Inject
    private IPassengerService passengerService;

    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    /**
     * Shared by all requests and threads: carIndex fills it from configuration while it is empty
     * and reuses it afterwards, so later changes to the setting are not seen while it holds a
     * value.
     */
    public static String DOMAIN_URL = null;

    /**
     * Requests the authorisation URL for the authorised app through the component app, using the
     * snsapi_base scope and the fixed state STATE, and parses it as a URI; a malformed URL or a
     * proxy failure is thrown to the caller.
     */
    protected URI getAuthorURLByWeixin(String redirectUri, String componetAppId, String authAppId) throws Exception {
        String scope = "snsapi_base";
        logger.info("request url: {}", redirectUri);
        String authURL = wechatCarLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");
        logger.info("auth: " + authURL);

        URI redirect = new URI(authURL);
        return redirect;
    }

    /**
     * Builds the return address from the current request, using the given host or, when that is
     * null or empty, the configured server host; unlike carIndex it trims the host and does not
     * cache it.
     */
    protected URI getAuthorURLByWeixin(org.jboss.resteasy.spi.HttpRequest request, String componetAppId, String authAppId, String host) throws Exception {

        URI requesturi = request.getUri().getRequestUri();
        if (StringUtils.isEmpty(host)) {
            //当前服务主机
            host = _conf.getOrDefault("weixin.server.host", "auth-host.example");
        }
        host = StringUtils.trim(host);
        String requestStr = requesturi.toString();
        // Only the host after "//" is swapped, not the same text in the path or query.
        String newurl = StringUtils.replaceOnce(requestStr, "//" + requesturi.getHost(), "//" + host);
        return getAuthorURLByWeixin(newurl, componetAppId, authAppId);
    }

    @GET
    @Path(value = "/singn/{weixinId}/jsticket/singn")
    @Produces(MediaType.APPLICATION_JSON)
    public Response weixinsingn(@Context HttpRequest request, @PathParam(value = "weixinId") String weixinId,
                                @QueryParam(value = "url") String url,
                                @Context HttpResponse response
    ) throws URISyntaxException {
        // The initial map with code 0 is replaced by the logic's result on success, so the success
        // body is whatever createJSSingn returns; only the failure path adds code -2 and a message
        // to the original map.
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", 0L);
        try {
            String appid = weixinId;
            logger.info("weixinsingn: {}", url);
            result = this.wechatCarLogic.createJSSingn(appid, url);
            return Response.ok(result).build();

        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            result.put("code", -2L);
            result.put("msg", "token 无法获取");
            return Response.ok(result).build();
        }
    }

    @GET
    @Path(value = "/{appid}/oauth")
    @Produces(MediaType.APPLICATION_JSON)
    public Response oauth(@Context HttpRequest request, @PathParam(value = "appid") String appid,
                          @QueryParam(value = "code") String code,
                          @QueryParam(value = "state") String state,
                          @Context HttpResponse response
    ) throws URISyntaxException {

        String redirect = "";
        try {
            // The state query value is passed through to the logic; if the logic throws, the
            // browser is sent to the error page instead.
            redirect = wechatCarLogic.wechatSign(appid, code, state);

        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            redirect = ERRORURL;

        }
        return Response.temporaryRedirect(new java.net.URI(redirect)).build();

    }

    @GET
    @Path(value = "{appid}/index")
    @Produces(MediaType.APPLICATION_JSON)
    public Response carIndex(@Context HttpRequest request, @PathParam(value = "appid") String appid,
                             @QueryParam(value = "code") String code,
                             @Context HttpResponse response
    ) throws URISyntaxException {
        String redirect = "";
        try {
            // No code means the visitor has not yet been through authorisation, so they are sent
            // to the authorisation page with this same URL as the return address, and come back
            // here with a code.
            if (code == null) {
                String componnetWeixin = wechatCarLogic.getComponentAppId();

                URI requesturi = request.getUri().getRequestUri();
                //当前服务主机
                if (StringUtils.isEmpty(DOMAIN_URL)) {
                    DOMAIN_URL = _conf.getOrDefault("weixin.server.host", "auth-host.example");
                }
                // For example, a request to //internal:8080/wechatcar/car/a1/index with the host
                // setting h becomes //h:8080/wechatcar/car/a1/index.
                String requestStr = requesturi.toString();
                // Only the host after "//" is swapped, not the same text in the path or query.
                // The port is kept.
                String newurl = StringUtils.replaceOnce(requestStr, "//" + requesturi.getHost(), "//" + DOMAIN_URL);
                logger.info("req url {}  newurl:{} -> host: {} ", requestStr, newurl, requesturi.getHost());
                URI wechatAuth = getAuthorURLByWeixin(newurl, componnetWeixin, appid);
                return Response.temporaryRedirect(wechatAuth).build();
            }
            // On the return trip this fixed scope text is passed where the oauth endpoint passes
            // the state, and the logic's result becomes the redirect target.
            String scope = "snsapi_base";
            redirect = wechatCarLogic.wechatSign(appid, code, scope);
            logger.info("code:{}", code);
        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            redirect = ERRORURL;
        }
        // Both outcomes end in a 307 redirect, either to the logic's target or to the error page.
        return Response.temporaryRedirect(new java.net.URI(redirect)).build();

    }
}
