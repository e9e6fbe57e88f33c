/*
 * Adds filtered, paged listing and counting of system records to the generic entity service. Both
 * methods take a SystemEntity whose set fields act as the filter.
 */
package com.fenlerel.business.car.module.mgr.system.service;

import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;
import com.my.comservice.service.core.dataservice.IEntityDaoService;

import java.util.List;

public interface ISystemService extends IEntityDaoService<SystemEntity> {

    List<SystemEntity> findList(SystemEntity param, Integer pageNum, Integer limit);

    long count(SystemEntity param);
}
