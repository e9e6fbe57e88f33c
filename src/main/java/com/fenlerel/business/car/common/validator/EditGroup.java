package com.fenlerel.business.car.common.validator;

/**
 * 编辑数据,Entity校验分组
 */
public interface EditGroup {
}
