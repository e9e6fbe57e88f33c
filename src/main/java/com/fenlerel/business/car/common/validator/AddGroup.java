package com.fenlerel.business.car.common.validator;

/**
 * 新增数据,Entity校验分组
 */
public interface AddGroup {
}
