/*
 * Registers the car management services with Guice: each business area pairs an interface with its
 * implementation through bindService, adds its entity class to a shared set and binds its DAO
 * through DalShardModule. The entity set comes from one Multibinder created at the start of
 * configure, and every later addBinding call contributes to it. The global service and the WeChat
 * car logic register only a service, with no entity or DAO. Guice resolves keys after configure
 * returns, so the order of the blocks does not decide which implementation a key gets.
 */
package com.fenlerel.business.car.guice;

import com.fenlerel.business.car.module.mgr.address.dao.IPassengerAddressDao;
import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.fenlerel.business.car.module.mgr.address.service.IPassengerAddressService;
import com.fenlerel.business.car.module.mgr.address.service.impl.PassengerAddressServiceImpl;
import com.fenlerel.business.car.module.mgr.appver.dao.ICarAppVersionDao;
import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.fenlerel.business.car.module.mgr.appver.service.ICarAppVersionService;
import com.fenlerel.business.car.module.mgr.appver.service.impl.CarAppVersionServiceImpl;
import com.fenlerel.business.car.module.mgr.car.dao.ICarDao;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.car.service.impl.CarServiceImpl;
import com.fenlerel.business.car.module.mgr.deparment.dao.IDepartmentDao;
import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.deparment.service.impl.DepartmentServiceImpl;
import com.fenlerel.business.car.module.mgr.driver.dao.IDriverDao;
import com.fenlerel.business.car.module.mgr.driver.dao.IDriverWorklogDao;
import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.fenlerel.business.car.module.mgr.driver.service.impl.DriverServiceImpl;
import com.fenlerel.business.car.module.mgr.driver.service.impl.DriverWorklogServiceImpl;
import com.fenlerel.business.car.module.mgr.location.dao.IDriverLocationDao;
import com.fenlerel.business.car.module.mgr.location.entity.DriverLocationEntity;
import com.fenlerel.business.car.module.mgr.location.service.IDriverLocationService;
import com.fenlerel.business.car.module.mgr.location.service.impl.DriverLocationServiceImpl;
import com.fenlerel.business.car.module.mgr.passenger.dao.IPassengerDao;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.fenlerel.business.car.module.mgr.passenger.service.impl.PassengerServiceImpl;
import com.fenlerel.business.car.module.mgr.statistics.dao.IDriverStatisticsDao;
import com.fenlerel.business.car.module.mgr.statistics.entity.DriverStatisticsEntity;
import com.fenlerel.business.car.module.mgr.statistics.service.IDriverStatisticsService;
import com.fenlerel.business.car.module.mgr.statistics.service.impl.DriverStatisticsServiceImpl;
import com.fenlerel.business.car.module.mgr.system.dao.ISystemDao;
import com.fenlerel.business.car.module.mgr.system.entity.SystemEntity;
import com.fenlerel.business.car.module.mgr.system.service.ISystemService;
import com.fenlerel.business.car.module.mgr.system.service.impl.SystemServiceImpl;
import com.fenlerel.business.car.module.mgr.travel.dao.ITravelDao;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.travel.service.impl.TravelServiceImpl;
import com.fenlerel.business.car.module.mgr.user.dao.ISysUserDao;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.fenlerel.business.car.module.mgr.user.service.impl.SysUserServiceImpl;
import com.fenlerel.business.car.module.mgr.vehicle.dao.IVehicleTypeDao;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.fenlerel.business.car.module.mgr.vehicle.service.impl.VehicleTypeServiceImpl;
import com.fenlerel.business.car.module.taobao.db.dao.IDingTalkUserInfoDao;
import com.fenlerel.business.car.module.taobao.db.entity.DingTalkUserInfoEntity;
import com.fenlerel.business.car.module.taobao.db.logic.IDingTalkUserInfoLogic;
import com.fenlerel.business.car.module.taobao.db.logic.impl.DingTalkUserInfoLogicImpl;
import com.fenlerel.business.car.module.wechat.logic.IWechatCarLogic;
import com.fenlerel.business.car.module.wechat.logic.impl.WechatCarLogicImpl;
import com.fenlerel.business.car.service.global.IGlobalService;
import com.fenlerel.business.car.service.global.impl.GlobalServiceImpl;
import com.google.inject.multibindings.Multibinder;
import com.mumu.walnut.basicservice.module.user.dao.IWeixinUserDao;
import com.mumu.walnut.basicservice.module.user.entity.WeixinUserInfoEntity;
import com.mumu.walnut.basicservice.module.user.service.IWeixinUserService;
import com.mumu.walnut.basicservice.module.user.service.impl.WeixinUserServiceImpl;
import com.mumu.walnut.basicservice.module.wechat.dao.IWeixinAccountDao;
import com.mumu.walnut.basicservice.module.wechat.entity.WeixinAccountEntity;
import com.mumu.walnut.basicservice.module.wechat.service.IWeixinAccountService;
import com.mumu.walnut.basicservice.module.wechat.service.impl.WeixinAccountServiceImpl;
import com.my.dal.intergration.guice.DalShardModule;
import com.my.mycommon.service.ServiceModule;

/**
 * 为MALAN模块建立依赖注入关系图
 */
public class MalanServiceModule extends ServiceModule {

    /**
     * Most blocks below repeat the same three steps, and adding a table-backed service means
     * repeating all three, because the entity entry and the DAO binding are separate registrations
     * that bindService does not imply.
     */
    @Override
    protected void configure() {
        // The global service is bound first and on its own, with no entity or DAO registered for
        // it.
        bindService(IGlobalService.class, GlobalServiceImpl.class);


        // Raw Class is the element type, so the set takes class objects; each
        // addBinding().toInstance below supplies a class literal, not an entity instance.
        Multibinder<Class> entityShardMultibinder = DalShardModule.createEntityClassMutilbinder(binder());

        // 注入版本升级服务
        bindService(ICarAppVersionService.class, CarAppVersionServiceImpl.class);
        // The version-upgrade entity enters the set before its DAO is bound; the two calls are
        // independent of each other.
        entityShardMultibinder.addBinding().toInstance(CarAppVersionEntity.class);
        // Only the DAO interface is passed, unlike bindService, so the concrete DAO type is left
        // to DalShardModule.bindDao.
        DalShardModule.bindDao(binder(), ICarAppVersionDao.class);

        // 注入微信用户基本信息服务
        bindService(IWeixinUserService.class,WeixinUserServiceImpl.class);
        // WeixinUserInfoEntity and its DAO come from the shared basic-service library, yet they
        // join this module's set like the local entities.
        entityShardMultibinder.addBinding().toInstance(WeixinUserInfoEntity.class);

        DalShardModule.bindDao(binder(), IWeixinUserDao.class);

        // 注册钉钉用户logic
        bindService(IDingTalkUserInfoLogic.class, DingTalkUserInfoLogicImpl.class);
        // The DingTalk user logic follows the same three steps even though it is a logic class, so
        // bindService is used for logic interfaces as well as services.
        entityShardMultibinder.addBinding().toInstance(DingTalkUserInfoEntity.class);
        DalShardModule.bindDao(binder(), IDingTalkUserInfoDao.class);


        // 注入微信公众号服务
        bindService(IWeixinAccountService.class,WeixinAccountServiceImpl.class);
        // The WeChat account entity, also from the basic-service library, joins the same set as
        // the car tables.
        entityShardMultibinder.addBinding().toInstance(WeixinAccountEntity.class);
        DalShardModule.bindDao(binder(), IWeixinAccountDao.class);

        // 注入部门服务
        bindService(IDepartmentService.class,DepartmentServiceImpl.class);
        // From here each block covers one management area: department, vehicle type, driver, work
        // log, car, passenger address, passenger, travel, system user, driver location, driver
        // statistics and system.
        entityShardMultibinder.addBinding().toInstance(DepartmentEntity.class);
        DalShardModule.bindDao(binder(), IDepartmentDao.class);

        // 注入车辆类型服务
        bindService(IVehicleTypeService.class,VehicleTypeServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(VehicleTypeEntity.class);
        DalShardModule.bindDao(binder(), IVehicleTypeDao.class);

        // 注入司机服务
        bindService(IDriverService.class,DriverServiceImpl.class);
        // The driver service registers UserCarDriverEntity, whose name differs from the service's,
        // so the entity-to-DAO pairing must be read from the block rather than inferred from
        // names.
        entityShardMultibinder.addBinding().toInstance(UserCarDriverEntity.class);
        DalShardModule.bindDao(binder(), IDriverDao.class);

        // 注入司机工作日志服务
        bindService(IDriverWorklogService.class,DriverWorklogServiceImpl.class);
        // The driver area has two independent blocks, one for drivers and one for work logs, each
        // with its own entity and DAO.
        entityShardMultibinder.addBinding().toInstance(DriverWorklogEntity.class);
        DalShardModule.bindDao(binder(), IDriverWorklogDao.class);

        // 注入车辆服务
        bindService(ICarService.class,CarServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(CarEntity.class);
        DalShardModule.bindDao(binder(), ICarDao.class);

        // 注入乘客地址服务
        bindService(IPassengerAddressService.class,PassengerAddressServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(PassengerAddressEntity.class);
        DalShardModule.bindDao(binder(), IPassengerAddressDao.class);

        // 注入乘客信息服务
        bindService(IPassengerService.class,PassengerServiceImpl.class);
        // Passenger4UserEntity is the entity paired with IPassengerDao; as in the driver block,
        // the names do not line up one to one.
        entityShardMultibinder.addBinding().toInstance(Passenger4UserEntity.class);
        DalShardModule.bindDao(binder(), IPassengerDao.class);

        // 注入行程服务
        bindService(ITravelService.class,TravelServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(TravelEntity.class);
        DalShardModule.bindDao(binder(), ITravelDao.class);

        // 注入系统用户服务
        bindService(ISysUserService.class,SysUserServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(SysUserEntity.class);
        DalShardModule.bindDao(binder(), ISysUserDao.class);

        // 注入司机位置服务
        bindService(IDriverLocationService.class,DriverLocationServiceImpl.class);
        // Driver location and statistics data have their own entities and DAOs, separate from the
        // driver block above.
        entityShardMultibinder.addBinding().toInstance(DriverLocationEntity.class);
        DalShardModule.bindDao(binder(), IDriverLocationDao.class);

        // 注入司机统计服务
        bindService(IDriverStatisticsService.class,DriverStatisticsServiceImpl.class);
        entityShardMultibinder.addBinding().toInstance(DriverStatisticsEntity.class);
        DalShardModule.bindDao(binder(), IDriverStatisticsDao.class);

        // 注入系统服务
        bindService(ISystemService.class,SystemServiceImpl.class);
        // This is the sixteenth and last entity added to the set; a new table-backed service would
        // add another addBinding here alongside its bindDao.
        entityShardMultibinder.addBinding().toInstance(SystemEntity.class);
        // After the system DAO only the WeChat car logic remains, bound without any entity or DAO,
        // like the global service.
        DalShardModule.bindDao(binder(), ISystemDao.class);

        // 注入微信车辆业务处理logic
        bindService(IWechatCarLogic.class,WechatCarLogicImpl.class);

    }
}
