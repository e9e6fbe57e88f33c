// Stand-in for DingTalk's SDK (no registry serves it); DingTalk's servers cannot be reached: answers are derived from the inputs.
package com.dingtalk.open.client.api.service.corp;

import com.dingtalk.open.client.api.model.corp.CorpUserBaseInfo;
import com.dingtalk.open.client.api.model.corp.CorpUserDetail;

public interface CorpUserService {

    /** User id from a sign-in auth code. */
    CorpUserBaseInfo getUserinfo(String accessToken, String code);

    CorpUserDetail getCorpUser(String accessToken, String userid);
}
