/*
 * A two-method lifecycle contract, implemented by GlobalServiceImpl, with no return values and no
 * checked exceptions.
 */
package com.fenlerel.business.car.service.global;

/**
 * 全局服务：启动时初始化，停服时关闭
 */
public interface IGlobalService {

    void init();

    void stop();
}
