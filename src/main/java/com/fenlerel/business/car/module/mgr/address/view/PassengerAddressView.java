/*
 * Carries one passenger address between request JSON, bean validation and the stored entity, with
 * constraints declared on the getters. Coordinates are held here as double degrees but stored in
 * the entity as longs multiplied by GeoUtilEx.SCALE. copy2View converts stored data for output,
 * and copy2Query builds a lookup filter. copy2Save builds a complete record for insertion, while
 * copy2Update builds only the editable fields for an update.
 */
package com.fenlerel.business.car.module.mgr.address.view;

import com.fenlerel.business.car.common.utils.GeoUtilEx;
import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

/**
 * 乘客地址条目 vo
 *
 */
public class PassengerAddressView implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 id
     */
	private Long id;

	/**
	 地址名称
     */
	private String name;

	/**
	 乘客
     */
	private Long passengerId;

	/**
	 地址({@link PassengerAddressEntity#address})
     */
	private String address;
	
	/**
	 各户地址 纬度 ({@link PassengerAddressEntity#lat})
     */
	private Double lat;

	/**
	 各户地址 经度 ({@link PassengerAddressEntity#lng})
     */
	private Double lng;

	/**
	 备注({@link PassengerAddressEntity#desc1})
     */
	private String desc1;

	/**
	 状态({@link PassengerAddressEntity#nstatus})
     */
	private Integer nstatus;

	/**
	 创建时间
     */
	private Long createTime;

	/**
	 (数据变化最后一次更新时间
     */
	private Long updateTime;

	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@NotNull(message = "地址名称为空")
	@Length(min=0, max=64, message="地址名称长度必须介于 0 和 64 之间")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@NotNull(message = "乘客为空")
	public Long getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(Long passengerId) {
		this.passengerId = passengerId;
	}

	@NotNull(message = "地址为空")
	@Length(min=0, max=500, message="详细地址长度必须介于 0 和 500 之间")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Lat and lng share one message, so a failure does not say which coordinate is missing.
	 */
	@NotNull(message = "经纬度为空")
	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	@NotNull(message = "经纬度为空")
	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	/**
	 * Only length is checked, so a null desc1 passes.
	 */
	@Length(min=0, max=255, message="描述长度必须介于 0 和 255 之间")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getNstatus() {
		return nstatus;
	}

	public void setNstatus(Integer nstatus) {
		this.nstatus = nstatus;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	
	// 业务 独有构造函数
	public static final PassengerAddressView copy2View(PassengerAddressEntity entity) {

		// The entity must be non-null, because its getters are called directly.
		PassengerAddressView ret = new PassengerAddressView();
		ret.setId(entity.getId());
		ret.setName(entity.getName());
		ret.setPassengerId(entity.getPassengerId());
		ret.setAddress(entity.getAddress());
		// A null stored coordinate becomes 0.0 rather than null, so a view built here always has
		// non-null lat and lng and passes their @NotNull checks. The stored value is divided by
		// GeoUtilEx.SCALE in double arithmetic.
		ret.setLat(entity.getLat() == null ? 0.0 : entity.getLat() * 1.0 / GeoUtilEx.SCALE);
		ret.setLng(entity.getLng() == null ? 0.0 : entity.getLng() * 1.0 / GeoUtilEx.SCALE);
		ret.setDesc1(entity.getDesc1());
		ret.setNstatus(entity.getNstatus());
		ret.setCreateTime(entity.getCreateTime());
		ret.setUpdateTime(entity.getUpdateTime());
		return ret;
	}
	
	public PassengerAddressEntity copy2Query() {

		PassengerAddressEntity ret = new PassengerAddressEntity();
		ret.setPassengerId(passengerId);
		// A null or empty name leaves the filter's name unset, so only passengerId narrows the
		// query.
		if(StringUtils.isNotEmpty(name))
			ret.setName(name);
		return ret;
	}
	
	/**
	 * 转成存储entity
	 * @return
	 */
	public PassengerAddressEntity copy2Save() {

		// The id is copied as is, so a null id leaves the key for the store to assign.
		PassengerAddressEntity ret = new PassengerAddressEntity();
		ret.setId(id);
		ret.setName(name);
		ret.setPassengerId(passengerId);
		ret.setAddress(address);
		
		// The cast truncates toward zero, so digits finer than the scale are dropped. A null
		// coordinate stays null here, whereas copy2View turns a null into 0.0.
		Long lat0 = null;
		if(this.lat != null)
			lat0 = (long)(this.lat * GeoUtilEx.SCALE);
		
		Long lng0 = null;
		if(this.lng != null)
			lng0 = (long)(this.lng * GeoUtilEx.SCALE);
		ret.setLat(lat0);
		ret.setLng(lng0);
		
		ret.setDesc1(desc1);
		// Status is forced to 0 whatever nstatus the view carries.
		ret.setNstatus(0);
		// createTime is stamped now, but updateTime comes from the view and may be null.
		ret.setCreateTime(System.currentTimeMillis());
		ret.setUpdateTime(updateTime);
		return ret;
	}
	
	/**
	 * 构造更新 entity
	 * @return
	 */
	public PassengerAddressEntity copy2Update() {

		// No id, passengerId, status or createTime is set, so the caller must identify the target
		// row some other way. Fields left null here are not cleared by this method.
		PassengerAddressEntity ret = new PassengerAddressEntity();
		ret.setName(name);
		ret.setAddress(address);
		
		Long lat0 = null;
		if(this.lat != null)
			lat0 = (long)(this.lat * GeoUtilEx.SCALE);
		
		Long lng0 = null;
		if(this.lng != null)
			lng0 = (long)(this.lng * GeoUtilEx.SCALE);
		ret.setLat(lat0);
		ret.setLng(lng0);
		
		ret.setDesc1(desc1);
		// Only the update time is stamped; createTime stays unset.
		ret.setUpdateTime(System.currentTimeMillis());
		return ret;
	}
	
}
