/*
 * Serves the DingTalk car app's entry points: a redirect to the configured front-end page, a login
 * that turns a DingTalk authorization code into an app token, and the JSAPI signature data the
 * page needs. Login goes through DingTalkAuthHelper for the access token and TalkUserHelper for
 * the user, then creates or refreshes both the stored DingTalk user and the linked passenger
 * record before generating a token. Errors are logged and reported as code -1 in the response
 * body, or as 503 for the redirect.
 */
package com.fenlerel.business.car.module.taobao.controller;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/dingtalkCar/car")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class DingDingTalkCarIndexController extends BaseController{
    protected static final Logger logger = LoggerFactory.getLogger(DingDingTalkCarIndexController.class);

    public static final String ERRORURL = "http://page.carservice.example/common/error.html";

    @Inject
    IDingTalkUserInfoLogic _dingTalkUserLogic;
    
    @Inject
    private DingTalkAuthHelper _authHelper;
    
    /**
     * Global configuration map; carIndex reads the front-end page address from the
     * "app.passenger.dingtalkcar.index" key.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> _conf;
    
    @Inject
    private IPassengerService _passengerService;

    /**
     * The request URI is only logged; the redirect target comes from configuration, and any
     * exception while building it yields 503 instead of a redirect.
     */
    @GET
    @Path("{corpId}/index")
    @Produces(MediaType.APPLICATION_JSON)
    public Response carIndex(@Context HttpRequest request, @PathParam("corpId") String corpId, @QueryParam("code")String code,
                               @Context HttpResponse response) throws URISyntaxException {
        try{

            URI requesturi = request.getUri().getRequestUri();
            logger.info("req url:{}", requesturi.toString());
            //跳转页面
            String url=_conf.get("app.passenger.dingtalkcar.index");
            // The corp id travels to the front-end page as a query parameter so the page can call
            // the login and ticket endpoints for the same corp.
            url=url+"?corpId="+corpId;

            logger.info(" jum url:{}", url);
            // temporaryRedirect answers with HTTP 307 and the built URI as the Location.
            return Response.temporaryRedirect( new URI(url)).build();
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }
    }

    /**
     * Exchanges the one-time code for the DingTalk user id, then under a per-user lock fetches the
     * user's details and upserts first the DingTalk user and then the passenger. The passenger is
     * keyed by the DingTalk user's stored id, so the DingTalk user must be saved first. Any
     * exception propagates to carLogin.
     */
    String dingTalkUserLogin(String corpId, String code) throws Exception{
        logger.info("getAccessToken:{}",corpId);
        String accessToken=_authHelper.getAccessToken(corpId);
        logger.info("getUserInfo:{}",corpId);
        CorpUserBaseInfo corpUser=TalkUserHelper.getUserInfo(accessToken, code);
        logger.info("getUser id:{}",corpUser.getUserid());

        DingTalkUserInfoEntity dingTalkUser=null;
        // Interned so every request for the same corp and user locks the same String object. With
        // no separator, corp "ab" with user "c" and corp "a" with user "bc" share a lock, which
        // only makes them wait for each other.
        String key = corpId + corpUser.getUserid();
        synchronized (key.intern()) {
            // Fetched inside the lock, so the profile written below is the one read by the request
            // holding it.
            CorpUserDetail corpUserDetail=TalkUserHelper.getUser(accessToken, corpUser.getUserid());
            dingTalkUser=_dingTalkUserLogic.getUser(corpId, corpUser.getUserid());
            // A new user takes its name for both name and nickname and gets empty province and
            // city, which are later copied into a new passenger.
            if(dingTalkUser==null){
                dingTalkUser=new DingTalkUserInfoEntity();
                dingTalkUser.setCorpId(corpId);
                dingTalkUser.setOpenid(corpUser.getUserid());
                dingTalkUser.setName(corpUserDetail.getName());
                dingTalkUser.setNickName(corpUserDetail.getName());
                dingTalkUser.setTelephone(corpUserDetail.getMobile());
                dingTalkUser.setAvatar(corpUserDetail.getAvatar());
                dingTalkUser.setProvince("");
                dingTalkUser.setCity("");
                // add's return value replaces the local entity, and its id is what the passenger
                // lookup and token generation use.
                dingTalkUser=_dingTalkUserLogic.add(dingTalkUser);
            }else{
        //用户更新
                dingTalkUser.setAvatar(corpUserDetail.getAvatar());
                dingTalkUser.setTelephone(corpUserDetail.getMobile());
                dingTalkUser.setNickName(corpUserDetail.getName());
                dingTalkUser.setName(corpUserDetail.getName());
                _dingTalkUserLogic.update(dingTalkUser);
            }

            Passenger4UserEntity userPassenger = _passengerService.getPassengerByDingTalk(dingTalkUser.getId());
            if(userPassenger == null){
                userPassenger = new Passenger4UserEntity();
                userPassenger.setUserId(dingTalkUser.getId());
                userPassenger.setUserType(UserTypeEnum.dingtalk.getIndex());
                userPassenger.setNickName(dingTalkUser.getNickName());
                userPassenger.setName(dingTalkUser.getName());
                userPassenger.setTelephone(dingTalkUser.getTelephone());
                userPassenger.setHeadImg(dingTalkUser.getAvatar());
                userPassenger.setProvince(dingTalkUser.getProvince());
                userPassenger.setCity(dingTalkUser.getCity());
                userPassenger.setNstatus(0);
                userPassenger.setAuditStatus(1);
                userPassenger.setCreateTime(System.currentTimeMillis());
                _passengerService.add(userPassenger);
            }else {
                userPassenger.setNickName(dingTalkUser.getNickName());
                userPassenger.setName(dingTalkUser.getName());
                userPassenger.setTelephone(dingTalkUser.getTelephone());
                userPassenger.setHeadImg(dingTalkUser.getAvatar());
                _passengerService.update(userPassenger);
            }

        }
        // The returned token is what the other controllers accept in the Authorization header.
        return _dingTalkUserLogic.generateToken(dingTalkUser.getId());
    }


    /**
     * Code 0 with the token as data on success. Any exception sets code -1 and leaves the message
     * empty and the data unset.
     */
    @GET
    @Path("{corpId}/{code}/login")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse  carLogin(@Context HttpRequest request, @PathParam("corpId") String corpId,
                                                  @PathParam("code") String code, @Context HttpResponse response) throws URISyntaxException {

        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{

            logger.info("code:{}",code);
            String  token=dingTalkUserLogin(corpId, code);
            msg.setData(token);
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(-1L);
        }

        return msg;
    }

    /**
     * getJSApiTicket catches DingTalk errors itself, so this usually answers code 0, possibly with
     * a null ticket and signature; code -1 comes only from other exceptions. The url must be the
     * page's own address, because it is signed unchanged.
     */
    @GET
    @Path("{corpId}/getJsapiTicket")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getJsapiTicket( @Context HttpRequest request, @PathParam("corpId") String corpId,
                                                  @QueryParam("url") String url, @Context HttpResponse response) throws URISyntaxException{

         ObjMsgResponse objMsg = ObjMsgResponse.OK("");
        try{

            Map<String, Object> ticketMap=  _authHelper.getJSApiTicket(corpId, url);

            objMsg.setCode(0L);
            objMsg.setData( ticketMap);
        }catch (Exception ex){
            logger.error(" web oauth error!", ex);
            objMsg.setCode(-1L);
            objMsg.setMsg(" web oauth error!");
        }
        return objMsg;
    }


}
