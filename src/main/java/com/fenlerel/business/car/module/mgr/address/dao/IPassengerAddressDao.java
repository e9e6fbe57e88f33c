package com.fenlerel.business.car.module.mgr.address.dao;

import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.my.dal.db.IDao;
import com.my.dal.db.annotation.Dao;

/**
 * @ClassName PassengerAddressDao
 *   顾客收货地址相关表dao 
 */
@Dao(entityClass = PassengerAddressEntity.class)
public interface IPassengerAddressDao extends IDao<PassengerAddressEntity> {

}
