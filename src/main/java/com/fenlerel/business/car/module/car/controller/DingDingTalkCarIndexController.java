/*
 * Serves the DingTalk entry to the car client: an index endpoint redirects the browser to a
 * configured front-end page, a login endpoint turns a DingTalk authorisation code into an app
 * token, and a ticket endpoint returns JS-API signing data for a page URL. Login goes through
 * dingTalkUserLogin, which fetches an access token for the corp and resolves the code to a user.
 * On that user's first login it creates both a stored DingTalk user and a linked passenger record,
 * then issues the token. Errors in the endpoints are logged and turned into a 503 or a response
 * with code -1.
 */
package com.fenlerel.business.car.module.car.controller;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.taobao.auth.DingTalkAuthHelper;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.module.taobao.user.TalkUserHelper;
import com.dingtalk.open.client.api.model.corp.CorpUserBaseInfo;
import com.dingtalk.open.client.api.model.corp.CorpUserDetail;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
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
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path(value = "/dingtalkCar/car")
@Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@NettyController
public class DingDingTalkCarIndexController extends BaseController {

    protected static final Logger logger = LoggerFactory.getLogger(DingDingTalkCarIndexController.class);

    public static final String ERRORURL = "http://errors.example/blue-activty/common/error.html";

    @Inject
    IDingTalkUserInfoLogic _dingTalkUserLogic;

    @Inject
    private DingTalkAuthHelper _autherHelp;

    /**
     * Global configuration map; carIndex reads the front-end page address from the key
     * app.passenger.dingtalkcar.index.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;

    @Inject
    private IPassengerService _passengerService;

    @GET
    @Path(value = "{corpId}/index")
    @Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    public Response carIndex(@Context HttpRequest request, @PathParam(value = "corpId") String corpId,
                             @QueryParam(value = "code") String code,
                             @Context org.jboss.resteasy.spi.HttpResponse response
    ) throws URISyntaxException {
        String redirect = "";
        try {
            URI requesturi = request.getUri().getRequestUri();
            logger.info("req url:{}",  requesturi.toString());
            // The target is the configured page plus the corp id as its only query parameter, e.g.
            // corp id c1 yields <configured page>?corpId=c1; the incoming code query parameter is
            // not carried over.
            String url = _conf.get("app.passenger.dingtalkcar.index");
            url += "?corpId=" + corpId;
            logger.info(" jum url:{}", url);
            // A 307 temporary redirect; any failure while building the URI, such as a malformed
            // configured address, falls into the catch and yields a 503 with no body.
            return Response.temporaryRedirect(new java.net.URI(url)).build();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            redirect = ERRORURL;

            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }
    }

    /**
     * Helper behind carLogin. Three remote lookups happen before the lock: an access token for the
     * corp, the user id for the code, and the user's detail for avatar and mobile. Any failure
     * propagates as an exception to the caller.
     */
    String dingTalkUserLogin(String corpId, String code) throws Exception {
        String accsssToken = _autherHelp.getAccessToken(corpId);
        CorpUserBaseInfo corpUser = TalkUserHelper.getUserInfo(accsssToken, code);
        CorpUserDetail corpUserDetail = TalkUserHelper.getUser(accsssToken, corpUser.getUserid());
        DingTalkUserInfoEntity dingTalkUser;
        // Corp id and user id together name one DingTalk user, e.g. corp c1 and user u9 give the
        // lock key c1u9.
        String key = corpId + corpUser.getUserid();
        // interned so that concurrent logins of the same user share one lock
        synchronized (key.intern()) {
            dingTalkUser = _dingTalkUserLogic.getUser(corpId, corpUser.getUserid());
            // First login for this user: province and city are stored empty, and the entity
            // returned by add is used from here on, because its id is needed for the passenger
            // link and the token.
            if (dingTalkUser == null) {
                dingTalkUser = new DingTalkUserInfoEntity();
                dingTalkUser.setCorpId(corpId);
                dingTalkUser.setOpenid(corpUser.getUserid());
                dingTalkUser.setProvince("");
                dingTalkUser.setCity("");
                dingTalkUser.setAvatar(corpUserDetail.getAvatar());
                dingTalkUser.setTelephone(corpUserDetail.getMobile());
                dingTalkUser = (DingTalkUserInfoEntity) _dingTalkUserLogic.add(dingTalkUser);
            }

            Passenger4UserEntity userPassenger = this._passengerService.getPassengerByDingTalk(dingTalkUser.getId());
            // A passenger is created only when none is linked to this DingTalk user id, so repeat
            // logins reuse the existing record; name and nickname are both copied from the stored
            // nickname, and both status fields start at 0.
            if (userPassenger == null) {
                userPassenger = new Passenger4UserEntity();
                userPassenger.setUserId(dingTalkUser.getId());
                userPassenger.setUserType(UserTypeEnum.dingtalk.getIndex());
                userPassenger.setNickName(dingTalkUser.getNickName());
                userPassenger.setName(dingTalkUser.getNickName());
                userPassenger.setHeadImg(dingTalkUser.getAvatar());
                userPassenger.setProvince(dingTalkUser.getProvince());
                userPassenger.setCity(dingTalkUser.getCity());

                userPassenger.setNstatus(0);
                userPassenger.setAuditStatus(0);
                userPassenger.setCreateTime(System.currentTimeMillis());

                this._passengerService.add(userPassenger);
            }
        }
        // The token is generated outside the lock, for new and returning users alike.
        String token = _dingTalkUserLogic.generateToken(dingTalkUser.getId());
        return token;
    }

    @GET
    @Path(value = "{corpId}/{code}/login")
    @Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    public MsgResponse carLogin(@Context HttpRequest request, @PathParam(value = "corpId") String corpId,
                                @PathParam(value = "code") String code,
                                @Context org.jboss.resteasy.spi.HttpResponse response
    ) throws URISyntaxException {
        // Code 0 with an empty message marks success; on failure the code becomes -1, the message
        // stays empty and no token is set.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            logger.info("code:{}", code);
            String token = dingTalkUserLogin(corpId, code);
            msg.setData(token);

            return msg;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(-1l);

            return msg;
        }

    }

    @GET
    @Path(value = "{corpId}/getJsapiTicket")
    @Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
    public MsgResponse getJsapiTicket(@Context HttpRequest request,
                                      @PathParam(value = "corpId") String corpId,
                                      @QueryParam(value = "url") String url,
                                      @Context org.jboss.resteasy.spi.HttpResponse response
    ) throws URISyntaxException {
        // Starts as a success response; the code is set explicitly in both branches, 0 with the
        // ticket map or -1 with an error message.
        ObjMsgResponse objMsg = ObjMsgResponse.OK("");
        try {
            Map<String, Object> ticketMap = _autherHelp.getJSApiTicket(corpId, url);
            objMsg.setCode(0L);
            objMsg.setData(ticketMap);
            return objMsg;
        } catch (Exception e) {
            logger.error(" web oauth error!", e);
            objMsg.setCode(-1l);
            objMsg.setMsg(" web oauth error!");
            return objMsg;
        }
    }
}
