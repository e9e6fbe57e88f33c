/*
 * Base class for controllers. It provides bean validation that turns constraint violations into a
 * FAIL response, login checks that put TOKEN_ERROR and a prompt into the caller's response, and
 * helpers that pick a user-type index or avatar URL from the runtime class of a user info entity.
 * The validator is built lazily, once per controller instance.
 */
package com.fenlerel.business.car.common;

import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.common.validator.BeanValidators;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.mumu.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.mumu.walnut.basicservice.module.user.entity.UserBaseInfoEntity;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;

import java.util.List;

import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

public abstract class BaseController {


    /**
     * Volatile so that a thread skipping the lock in getValidator sees a fully built validator.
     */
    private volatile Validator validator;

    /**
     * 服务端参数校验
     */
    protected MsgResponse beanValidator(Object object, Class<?>... groups) {
        // Returns FAIL with the prefix and each violation's property and message on a
        // ConstraintViolationException, and OK("success") otherwise.
        try {
            BeanValidators.validateWithException(this.getValidator(), object, groups);
        } catch (ConstraintViolationException ex) {
            // Each entry has the form "property: message", for example "name: must not be null";
            // the prefix inserted at index 0 is followed by the entries joined with single spaces.
            List<String> list = BeanValidators.extractPropertyAndMessageAsList(ex, ": ");
            list.add(0, "数据验证失败：");
            return ObjMsgResponse.FAIL(String.join(" ", list));
        }
        return ObjMsgResponse.OK("success");
    }

    /**
     * Double-checked locking on this instance: only the first caller builds the validator from the
     * default factory, and later calls return it without locking.
     */
    private Validator getValidator() {
        if (validator == null) {
            synchronized (this) {
                if (validator == null) {
                    validator = Validation.buildDefaultValidatorFactory().getValidator();
                }
            }
        }
        return validator;
    }

    /**
     * On null, fills msg with TOKEN_ERROR and a "please log in" message and returns false, so the
     * caller can return msg unchanged.
     */
    public static boolean checkLogin(SysUserEntity user, MsgResponse msg) {
        if (user == null) {
            msg.setCode(AppConstant.TOKEN_ERROR);
            msg.setMsg("您还未登录，请先登录");
            return false;
        }
        return true;
    }

    /**
     * Same check for driver users, giving the same code and message.
     */
    public static boolean checkLogin(UserCarDriverEntity user, MsgResponse msg) {
        if (user == null) {
            msg.setCode(AppConstant.TOKEN_ERROR);
            msg.setMsg("您还未登录，请先登录");
            return false;
        }
        return true;
    }


    /**
     * Returns -2 for null, the enum index for WeChat or DingTalk users, and -1 for any other
     * subtype.
     */
    public static  int getUserType(UserBaseInfoEntity info){
        if(info == null){
            return -2;
        }else if( info instanceof WeixinUserInfoEntity ){
            return UserTypeEnum.weixin.getIndex();
        }else if( info instanceof DingTalkUserInfoEntity ){
            return UserTypeEnum.dingtalk.getIndex();
        }else{
            return -1;
        }
    }

    /**
     * Returns null for a null input but "" for an unrecognised subtype, so callers can tell the
     * two cases apart.
     */
    public static  String getUserHeadImg(UserBaseInfoEntity info){
        if(info == null){
            return null;
        }else if( info instanceof WeixinUserInfoEntity ){
            return ((WeixinUserInfoEntity) info).getHeadimgurl();
        }else if( info instanceof DingTalkUserInfoEntity ){
            return ((DingTalkUserInfoEntity) info).getAvatar();
        }else{
            return "";
        }
    }

}
