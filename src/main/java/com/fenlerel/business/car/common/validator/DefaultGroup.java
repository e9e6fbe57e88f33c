package com.fenlerel.business.car.common.validator;

/**
 * 默认的Entity校验分组
 */
public interface DefaultGroup {
}
