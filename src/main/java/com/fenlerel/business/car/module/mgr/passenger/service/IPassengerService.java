/*
 * Service contract for passenger records: the inherited entity operations plus filtered paging,
 * counting, and lookups by external user id and user type.
 */
package com.fenlerel.business.car.module.mgr.passenger.service;

import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.my.comservice.service.core.dataservice.IEntityDataService;

import java.util.List;

public interface IPassengerService extends IEntityDataService<Passenger4UserEntity> {

	/**
	 * pageNum is used as given; PassengerLogic passes it already shifted to zero-based.
	 */
	public List<Passenger4UserEntity> findList(Passenger4UserEntity query, Integer pageNum,Integer limit);

	public long count(Passenger4UserEntity query);

	/**
	 * Shortcuts to getPassenger with the user type fixed to the WeChat or DingTalk index.
	 */
	public Passenger4UserEntity getPassengerByWeixin(Long weixinUserId);
	public Passenger4UserEntity getPassengerByDingTalk(Long dingtalkId);
	public Passenger4UserEntity getPassenger(Long userId,Integer userType);
}
