/** Stand-in for the in-house framework's user type: which sign-in a passenger comes from (Passenger4UserEntity.userType). */
package com.mumu.walnut.basicservice.module.user.constant;

public enum UserTypeEnum {
    weixin(1),// 微信用户
    dingtalk(2);// 钉钉用户

    private final int index;

    UserTypeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
