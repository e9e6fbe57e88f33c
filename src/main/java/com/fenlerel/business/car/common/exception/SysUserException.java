/*
 * Checked exception whose message is the msg of the given TaskExceptionEnum.
 */
package com.fenlerel.business.car.common.exception;

public class SysUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public SysUserException(TaskExceptionEnum error) {
        super(error.getMsg());
    }

}
