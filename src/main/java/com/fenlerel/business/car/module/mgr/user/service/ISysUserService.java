/*
 * Declares the user operations the logic layer needs beyond generic entity access: paged
 * filtering, role lookup, token resolution and creation, phone lookup and counting.
 */
package com.fenlerel.business.car.module.mgr.user.service;

import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface ISysUserService extends IEntityDataService<SysUserEntity> {

	List<SysUserEntity> findList(SysUserEntity query, Integer pageNum, Integer limit);

	List<SysUserEntity> findList(String roleName);

	SysUserEntity getUserByToken(String token);

	String generateToken(Long id);

	SysUserEntity getUserByPhone(String telephone);

	long count(SysUserEntity query);

}
