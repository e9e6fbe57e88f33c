/*
 * Department data service adding paging, counting, a full listing and a lookup by name to the
 * generic entity data service.
 */
package com.fenlerel.business.car.module.mgr.deparment.service;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

/***
 * 部门service
 */
public interface IDepartmentService extends IEntityDataService<DepartmentEntity> {

	/**
	 * pageNum and limit are handed on to the DAO unchanged; DepartmentLogic passes a zero-based
	 * page.
	 */
	List<DepartmentEntity> findList(DepartmentEntity param, Integer pageNum, Integer limit);

	long count(DepartmentEntity query);

	List<DepartmentEntity> findAllDeparts();

	DepartmentEntity getDepartmentByName(String name);

}
