/*
 * Defines the driver service on top of the generic entity data service. It covers paged queries,
 * counts, and lookups by travel plan, car or phone, plus the login steps. A token from
 * generateToken resolves through getDriverByToken until cleanToken removes it, and a code from
 * sendRegistCode is checked by smsValidate.
 */
package com.fenlerel.business.car.module.mgr.driver.service;

import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface IDriverService extends IEntityDataService<UserCarDriverEntity>{
	/**
	 * Pages through drivers matching the fields set on param; in the implementation the newest ids
	 * come first.
	 */
	public List<UserCarDriverEntity> findList(UserCarDriverEntity param,Integer pageNum,Integer limit);
	/*
	 * 获取出车计划关联的司机
	 */
	public List<UserCarDriverEntity> getDriverByTravel(Long travelId);
	/*
	 * 获取所有的司机
	 */
	public List<UserCarDriverEntity> getAllDriverList();
	/*
	 * 获取总数
	 */
	public long count(UserCarDriverEntity query);
	/*
	 * 获取当前正在运营的司机数量
	 */
	public long getWorkingDriverCount();
	
	
	
	public UserCarDriverEntity getDriverByCar(Long carId);
	
	
	public UserCarDriverEntity getDriverByPhone(String telephone);
	
	
	
	
	public String generateToken(Long id);
	
	public UserCarDriverEntity getDriverByToken(String token);
	
	
	
	public void cleanToken(String token);
	
	public  boolean smsValidate(String telephone, String verificateCode);
	
	public String sendRegistCode(String telephone);
}
