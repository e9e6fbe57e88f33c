/*
 * Moves driver data between the UserCarDriverEntity persistence type and the API layer, with
 * bean-validation limits declared on its getters. The entity constructor turns stored
 * scaled-integer coordinates into doubles and turns a summed score and rating count into an
 * average. copyCar and copyTravel attach nested views after construction. copy2Query, copy2Save
 * and copy2Update each build a fresh entity with a different subset of fields for filtering,
 * inserting or updating.
 */
package com.fenlerel.business.car.module.mgr.driver.view;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.car.entity.CarEntity;
import com.fenlerel.business.car.module.mgr.car.view.CarView;
import com.fenlerel.business.car.module.mgr.driver.entity.UserCarDriverEntity;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

public class DriverView {
	private Long id;
	private String name;
	private String identity;
	private String identityPositive;
	private String identityNegative;
	private Integer sex;
	private String telephone;
	private String password;
	private Double score;

	private Long carId;
	private Double lat;
	private Double lng;
	private Long integral;
	private Long travelId;


	private Integer auditStatus;
	private Long auditTime;
	private Long auditUserid;
	private String reson;
	private Integer nstatus;
	private Long createTime;
	private Long updateTime;
	private Integer workStatus;
	private Long finishedTravelCount;


	/**
	 * Neither constructor fills car or travel; only copyCar, copyTravel or the setters do.
	 */
	private CarView  car;
	private TravelView travel;
	//登陆token
	private String aspect;
	//验证码
	private String verificateCode;

	/**
	 * Starts finishedTravelCount at zero, so getFinishedTravelCount returns 0 rather than null
	 * until it is set.
	 */
	public DriverView() {
		this.finishedTravelCount = 0l;
    }

    public DriverView(UserCarDriverEntity entity){
        this.setId(entity.getId());
        this.setName(entity.getName());
        this.setIdentity(entity.getIdentity());
        this.setIdentityPositive(entity.getIdentityPositive());
        this.setIdentityNegative(entity.getIdentityNegative());
		this.setSex(entity.getSex());
		// A null coordinate becomes 0.0. Otherwise the stored whole number is divided by
		// GeoUtilEx.SCALE, and multiplying by 1.0 first forces floating-point division so the
		// fraction is kept. For example, a stored value of three times SCALE yields 3.0.
		this.setLat(entity.getLat()==null?0.0D: entity.getLat()* 1.0 / GeoUtilEx.SCALE);
		this.setLng(entity.getLng()==null?0.0D:entity.getLng()* 1.0 / GeoUtilEx.SCALE);
        this.setTelephone(entity.getTelephone());
        this.setCarId(entity.getCarId());
        this.setAuditStatus(entity.getAuditStatus());
        this.setAuditTime(entity.getAuditTime());
        this.setAuditUserid(entity.getAuditUserid());
        this.setReson(entity.getReson());
        this.setNstatus(entity.getNstatus());
        this.setCreateTime(entity.getCreateTime());
        this.setUpdateTime(entity.getUpdateTime());
		this.setIntegral(entity.getIntegral());
		this.setTravelId(entity.getTravelId());
		Long  score = entity.getScore();
		Integer scoreCount = entity.getScoreCount();
		// A missing or non-positive rating count, or a missing or zero score total, gives an
		// average of 0.0, which also avoids dividing by zero.
		if(scoreCount==null||scoreCount<=0||score==null||score==0){
			this.setScore(0D);
		}else {
			// Long division truncates before the value is scaled. For example, a total of 1234
			// over 5 ratings gives 246, and 246 divided by 100 gives 2.46 rather than 2.468.
			score = score/scoreCount;
			this.setScore((score*1.0)/100);
		}


		// The count is not read from the entity, so it stays zero unless the caller sets it
		// afterwards.
		this.finishedTravelCount = 0l;
    }

		/**
		 * A null car is ignored, leaving any existing car view unchanged. Otherwise
		 * CarView.copy2View builds the nested view.
		 */
		public void copyCar(CarEntity car) {
			if(car==null){return;}
			CarView carview = CarView.copy2View(car);
			this.setCar(carview);
		}
		/**
		 * A null travel entity is ignored in the same way. Otherwise the entity is wrapped in a
		 * new TravelView.
		 */
		public void copyTravel(TravelEntity travelEntity) {
			if(travelEntity==null){return;}
			TravelView travelView = new TravelView(travelEntity);
			this.setTravel(travelView);
		}

    /**
     * Builds an entity used as query criteria. identity, carId and auditStatus are copied even
     * when null. name and telephone are copied only when non-empty, so an empty string is left
     * unset rather than copied.
     */
    public UserCarDriverEntity copy2Query(){
        UserCarDriverEntity entity = new UserCarDriverEntity();
		 entity.setIdentity(this.identity);
        entity.setCarId(this.carId);
        entity.setAuditStatus(this.auditStatus);
		if(StringUtils.isNotEmpty(this.name)){
			entity.setName(this.name);
		}
		if(StringUtils.isNotEmpty(this.telephone)){
			entity.setTelephone(this.telephone);
		}
        return entity;
    }

	/**
	 * Builds an entity for a new record. The score total is fixed at 500 over 1 rating, so the
	 * entity constructor reads it back as 500 / 1 / 100 = 5.0. createTime is the current time.
	 * carId, audit fields, position and integral are not copied.
	 */
	public UserCarDriverEntity copy2Save(){
		UserCarDriverEntity entity = new UserCarDriverEntity();
		entity.setId(this.getId());
		entity.setName(this.getName());
		entity.setIdentity(this.getIdentity());
		entity.setIdentityPositive(this.getIdentityPositive());
		entity.setIdentityNegative(this.getIdentityNegative());
		entity.setSex(this.getSex());
		entity.setTelephone(this.getTelephone());
		entity.setPassword(this.getPassword());
		entity.setScore(500l);
		entity.setScoreCount(1);
		entity.setNstatus(0);
		entity.setCreateTime(System.currentTimeMillis());
		entity.setUpdateTime(this.getUpdateTime());
		return entity;
	}

	/**
	 * Builds an entity for updates. id and telephone are not set on it, carId is copied, and
	 * updateTime is stamped with the current time rather than taken from the view.
	 */
	public UserCarDriverEntity copy2Update(){
		UserCarDriverEntity entity = new UserCarDriverEntity();
		entity.setName(this.getName());
		entity.setIdentity(this.getIdentity());
		entity.setIdentityPositive(this.getIdentityPositive());
		entity.setIdentityNegative(this.getIdentityNegative());
		entity.setSex(this.getSex());
		entity.setPassword(this.getPassword());
		entity.setCarId(this.getCarId());
		entity.setUpdateTime(System.currentTimeMillis());
		return entity;
	}
    public Long getId() {
        return id;
    }
    public void setId(Long id){
        this.id=id;
    }

	/**
	 * Validation is declared on the getters. The name is required and may be at most 64 characters
	 * long.
	 */
	@NotNull(message="司机姓名不能为空")
	@Length(min=0, max=64, message="司机姓名长度必须介于 0 和 64 之间")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name=name;
    }

	@Length(min=0, max=64, message="身份证号长度必须介于 0 和 64 之间")
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity=identity;
    }

	@Length(min=0, max=255, message="身份证正面长度必须介于 0 和 255 之间")
    public String getIdentityPositive() {
        return identityPositive;
    }

    public void setIdentityPositive(String identityPositive) {
        this.identityPositive=identityPositive;
    }

	@Length(min=0, max=255, message="身份证反面长度必须介于 0 和 255 之间")
    public String getIdentityNegative() {
        return identityNegative;
    }

    public void setIdentityNegative(String identityNegative) {
        this.identityNegative=identityNegative;
    }



	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Long getTravelId() {
		return travelId;
	}

	/**
	 * Holds the average score built by the entity constructor, that is, the score total divided by
	 * the rating count and then by 100.
	 */
	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public void setTravelId(Long travelId) {
		this.travelId = travelId;
	}

	@NotNull(message="密码不能为空")
	@Length(min=0, max=64, message="密码长度必须介于 0 和 32 之间")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password=password;
    }

	/**
	 * The telephone is required and may be at most 32 characters long.
	 */
	@NotNull(message="司机电话不能为空")
	@Length(min=0, max=32, message="电话长度必须介于 0 和 32 之间")
    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone=telephone;
    }

    public Long getCarId() {
        return carId;
    }

    public void setCarId(Long carId){
        this.carId=carId;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus){
        this.auditStatus=auditStatus;
    }

    public Long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Long auditTime){
        this.auditTime=auditTime;
    }

    public Long getAuditUserid() {
        return auditUserid;
    }

    public void setAuditUserid(Long auditUserid){
        this.auditUserid=auditUserid;
    }

	@Length(min=0, max=255, message="审核原因长度必须介于 0 和 255 之间")
    public String getReson() {
        return reson;
    }

    public void setReson(String reson) {
        this.reson=reson;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus){
        this.nstatus=nstatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime){
        this.createTime=createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime){
        this.updateTime=updateTime;
    }

	public CarView getCar() {
		return car;
	}

	public void setCar(CarView car) {
		this.car = car;
	}

	public String getAspect() {
		return aspect;
	}

	public void setAspect(String aspect) {
		this.aspect = aspect;
	}


	public Long getIntegral() {
		return integral;
	}

	public void setIntegral(Long integral) {
		this.integral = integral;
	}

	public String getVerificateCode() {
		return verificateCode;
	}

	public void setVerificateCode(String verificateCode) {
		this.verificateCode = verificateCode;
	}

	public TravelView getTravel() {
		return travel;
	}

	public void setTravel(TravelView travel) {
		this.travel = travel;
	}

	public Integer getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(Integer workStatus) {
		this.workStatus = workStatus;
	}

	public Long getFinishedTravelCount() {
		return finishedTravelCount;
	}

	public void setFinishedTravelCount(Long finishedTravelCount) {
		this.finishedTravelCount = finishedTravelCount;
	}
}
