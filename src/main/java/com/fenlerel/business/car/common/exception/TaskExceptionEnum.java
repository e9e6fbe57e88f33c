package com.fenlerel.business.car.common.exception;

/**
 * 异常信息, SysUserException keeps only the message.
 */
public enum TaskExceptionEnum {
    SYS_ERROR("系统错误");

    private String msg;

    TaskExceptionEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
