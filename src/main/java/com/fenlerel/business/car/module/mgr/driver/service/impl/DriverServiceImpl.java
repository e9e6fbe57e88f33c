/*
 * Runs the driver service over a DAO and a Redis cache group. Entity reads and writes go through
 * the base entity data service, which caches each driver under CACHE_KEY and also under a
 * telephone index key from getSubKeys. Login state does not go through the base class: token-to-id
 * and phone-plus-code entries are written straight to Redis with their own expiry. update re-reads
 * the row after a successful write, so the cache holds the stored state.
 */
package com.fenlerel.business.car.module.mgr.driver.service.impl;

import com.fenlerel.business.car.common.utils.SqlUtils;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.driver.dao.IDriverDao;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverService;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.annotation.ServiceSms;
import com.mumu.walnut.basicservice.common.utils.DataUtil;
import com.mumu.walnut.basicservice.module.sms.ISMS;
import com.my.basicservcie.INameResourceService;
import com.my.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.my.basicservcie.redis.IRedis;
import com.my.comservice.service.core.dataservice.base.BaseEntityDataService;
import com.my.comservice.utils.CacheUtils;
import com.my.dal.db.IDao;
import com.my.mycommon.utils.Base64Util;
import com.my.mycommon.utils.TimeUtils;
import com.my.mycommon.utils.TokenUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DriverServiceImpl  extends BaseEntityDataService<UserCarDriverEntity> implements IDriverService{

	protected  final static Logger logger = LoggerFactory.getLogger(DriverServiceImpl.class);
	/**
	 * The two placeholders are filled in order with the code and the minutes; sendRegistCode
	 * passes "5" to match its 300-second expiry.
	 */
	public static final String SMS_VERIFY_CODE = "%s为您的登录验证码，请于%s分钟内填写。如非本人操作，请忽略本短信。";
	
	
	@Inject
	private IDriverDao _driverDao;
	
	
	
	@Inject
	private ICarService carService;
	
	@Inject
	private ITravelService travelService;
	
	@Inject
	@ServiceRedis
	protected INameResourceService<IRedis> cacheService;
	
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
	
	/**
	 * Thirty days in seconds, used both as the entity cache lifetime and as the token lifetime.
	 */
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS*30;
	private static final String VERSION = "blcar2.v1.0.1_";
	private static final String CACHE_KEY = VERSION+"driver_cache_%s";
	
	private static final String CACHE_SUB_KEY = VERSION+"driver_sub_cache_%s";
	
	/**
	 * Unlike the entity keys, token and SMS keys carry no VERSION prefix.
	 */
	private static final String CACHE_TOKEN_KEY  = "driver_user_token_%s";
	
	/**
	 * The key holds both the phone and the code, so each code issued to one phone gets its own
	 * entry rather than replacing the last.
	 */
	private static final String CACHE_SMS_REGIST  = "driver_user_sms_regist_%s_%s";
	
	/**
	 * Redis group that getCacheClient resolves for the token and SMS entries.
	 */
	private final String cacheServiceName = "core_cache_group_entity_0";
	
	
	
	
	
	@Inject
	public DriverServiceImpl(){
		// Hands the base class the key pattern, lifetime and entity class it uses for caching.
		super(CACHE_KEY, CACHE_TIME,UserCarDriverEntity.class);
	}
	
	
	
	private  ISMS getSmsService()throws Exception{
		return _smsProcess.get("default_sms");
	}
	
	protected IDao<UserCarDriverEntity> getDao() {
		return _driverDao;
	}



	@Override
	protected String[] getSubKeys(UserCarDriverEntity entity) {
		String key = CacheUtils.genCacheKey(CACHE_SUB_KEY, entity.getTelephone());
		return new String[]{key};
	}

	protected IRedis getCacheClient() {
		return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	@Override
	public List<UserCarDriverEntity> findList(UserCarDriverEntity param, Integer pageNum, Integer limit) {
		List<UserCarDriverEntity> list = this.getDao().find2(param, " id desc", pageNum, limit);
		for(UserCarDriverEntity entity:list){
			validation(entity);
		}
		return list;
	}

	@Override
	public List<UserCarDriverEntity> getAllDriverList() {
		try{
			UserCarDriverEntity param = new UserCarDriverEntity();
			param.setNstatus(0);
			return this.findList(param, null, null);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return Lists.newArrayList();
		}
	}
	
	
	@Override
	public List<UserCarDriverEntity> getDriverByTravel(Long travelId) { 
		if(travelId==null || travelId<1){
			return Lists.newArrayList();
		}
		UserCarDriverEntity param = new UserCarDriverEntity();
		param.setTravelId(travelId);
		return this.find(param, null, null);
	}

	@Override
	public long getWorkingDriverCount() {
		
		try{
			String whereSql = " travel_id>0 and audit_status=1 ";
			String sql =  SqlUtils.selectEntityCount(UserCarDriverEntity.class, whereSql);
			return this.  _driverDao.getSqlCount(sql);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return 0;
		}
	}
	
	private void validation(UserCarDriverEntity entity){
		
	}

	@Override
	public long count(UserCarDriverEntity query) {
		return this.getDao().count(query);
	}
 
	@Override
	public UserCarDriverEntity getDriverByPhone(String telephone) {
		String phoneKey = CacheUtils.genCacheKey(CACHE_SUB_KEY, telephone);
		UserCarDriverEntity param = new UserCarDriverEntity();
		param.setTelephone(telephone);
		UserCarDriverEntity entity = this.getByIndex(param, phoneKey);
		if(entity!=null){
			validation(entity);
		}
		return entity;
	}

	@Override
	public UserCarDriverEntity getDriverByCar(Long carId) {
		if(carId==null || carId<1)
			return null;
		UserCarDriverEntity param = new UserCarDriverEntity();
		param.setCarId(carId);
		List<UserCarDriverEntity> lists = this.find(param, 0, 3);
		if(lists==null || lists.size()<1)
			return null;
		if(lists.size()>1)
			logger.error("一辆车子ID:{}，有多个司机了",carId);
		return lists.get(0);
	}
	
	@Override
	public boolean update(UserCarDriverEntity entity) {
		 boolean isSuccess = this.getDao().update(entity);
		 if(isSuccess){
			 entity  = this.getDao().get(entity.getId(), UserCarDriverEntity.class);
			 setToCache(entity); 
		 }
		 return isSuccess;
	}

	@Override
	public String generateToken(Long id) {
		IRedis redis = getCacheClient();
		
		
		String key =  System.currentTimeMillis()+"";
		byte[] tokenBytes = TokenUtils.getToken(id+"", key);
		String token  = Base64Util.encode(tokenBytes);
		String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
		redis.set(tokenKey, id+"", CACHE_TIME);
		return token ;
	}

	@Override
	public  UserCarDriverEntity getDriverByToken(String token) {
		try {
			IRedis redis = getCacheClient();
			
			String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
				
			String driverId = redis.get(tokenKey);
			if(driverId==null)
				return null;
			return  this.get(Long.parseLong(driverId));
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	@Override
	public void cleanToken(String token) {
		
			String tokenKey = CacheUtils.genCacheKey(CACHE_TOKEN_KEY, token);
			IRedis redis = getCacheClient();
			redis.del(tokenKey);
	}
	
	@Override
	public boolean smsValidate(String telephone, String verificateCode) {
		
		String smskey = CacheUtils.genCacheKey(CACHE_SMS_REGIST, telephone,verificateCode);
		IRedis redis = getCacheClient();
		String value = redis.get(smskey);
		boolean result = verificateCode.equals(value);
		if(result)
			redis.del(smskey);
		return result;
	}

	@Override
	 public String sendRegistCode(String telephone) {
		
		String code = null ;
		try{
			ISMS sms = getSmsService();
			code = DataUtil.getRandNum(4);
			String smskey = CacheUtils.genCacheKey(CACHE_SMS_REGIST, telephone,code);
			IRedis redis = getCacheClient();
			// 300 seconds is the five minutes stated in the message.
			redis.set(smskey, code,300);
			
			String message = String.format(SMS_VERIFY_CODE,code,"5");
			 
			 sms.sendMsg(telephone, message, null);
			
		}catch(Exception e){
			logger.error("sms短信接口失败",e);
			code = null;
		}
		
		return code;
	}

}
