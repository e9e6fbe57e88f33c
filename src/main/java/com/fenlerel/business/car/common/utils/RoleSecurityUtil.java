/*
 * Checks a system user's role string against role names from UserRoleTypeEnum and returns either a
 * success response or a failure response with an insufficient-permissions message. A super admin
 * passes all three checks. An operator passes only the admin check, and a dispatcher only the
 * dispatch check.
 */
package com.fenlerel.business.car.common.utils;

import com.fenlerel.business.car.common.constant.UserRoleTypeEnum;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

public class RoleSecurityUtil {
    public static MsgResponse checkAdminRole(SysUserEntity sysUserEntity){

        String role = sysUserEntity.getRole();

        // Calling equals on the enum name means a null role simply fails the check; a null user
        // still throws.
        if (UserRoleTypeEnum.superAdmin.getName().equals(role)
                || UserRoleTypeEnum.operator.getName().equals(role)){
            return ObjMsgResponse.OK("success");
        }else {
            return ObjMsgResponse.FAIL("权限不足");
        }
    }

    public static MsgResponse checkSuperAdminRole(SysUserEntity sysUserEntity){

        String role = sysUserEntity.getRole();

        // Only the super admin role passes here.
        if (UserRoleTypeEnum.superAdmin.getName().equals(role)){
            return ObjMsgResponse.OK("success");
        }else {
            return ObjMsgResponse.FAIL("权限不足");
        }
    }


    public static MsgResponse checkDispatchRole(SysUserEntity sysUserEntity){

        String role = sysUserEntity.getRole();

        // Dispatch access goes to the super admin and the dispatch role.
        if (UserRoleTypeEnum.superAdmin.getName().equals(role)
                || UserRoleTypeEnum.dispatch.getName().equals(role)){
            return ObjMsgResponse.OK("success");
        }else {
            return ObjMsgResponse.FAIL("权限不足");
        }
    }
}
