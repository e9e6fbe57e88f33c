/*
 * Two static wrappers over the DingTalk SDK's CorpUserService. One trades a sign-in code for the
 * user's base info, which carries the userid. The other loads a user's full detail by that userid,
 * so a sign-in flow can call them in that order.
 */
package com.fenlerel.business.car.module.taobao.user;

import com.dingtalk.open.client.ServiceFactory;
import com.dingtalk.open.client.api.model.corp.CorpUserBaseInfo;
import com.dingtalk.open.client.api.model.corp.CorpUserDetail;
import com.dingtalk.open.client.api.service.corp.CorpUserService;

/**
 * 钉钉企业用户
 */
public class TalkUserHelper {

    /**
     * 免登授权码换取用户userid
     */
    public static CorpUserBaseInfo getUserInfo(String accessToken, String code) throws Exception {
        // The service is fetched from ServiceFactory on every call, and nothing is cached here.
        CorpUserService corpUserService = ServiceFactory.getInstance().getOpenService(CorpUserService.class);
        return corpUserService.getUserinfo(accessToken, code);
    }

    /**
     * 用户详情
     */
    public static CorpUserDetail getUser(String accessToken, String userid) throws Exception {
        CorpUserService corpUserService = ServiceFactory.getInstance().getOpenService(CorpUserService.class);
        return corpUserService.getCorpUser(accessToken, userid);
    }
}
