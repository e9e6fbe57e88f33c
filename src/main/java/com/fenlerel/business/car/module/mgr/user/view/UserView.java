/*
 * Carries system-user data between request bodies and SysUserEntity, with bean-validation rules
 * declared on the getters for name, telephone, password and role. Three instance methods turn a
 * view into an entity: a filter for queries, a full record for inserts, and a partial record for
 * updates. The static copy2View goes the other way. None of the conversions read or write the
 * aspect field, and copy2View never sets password.
 */
package com.fenlerel.business.car.module.mgr.user.view;

import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

/**
 * View - 系统用户
 */
public class UserView implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String telephone;
	private String password;
	/**
	 * 角色
	 */
	private String role;
	/**
	 * 用户状态
	 */
	private Integer nstatus;
	/**
	 * 记录创建时间
	 */
	private Long createTime;
	/**
	 * 记录修改时间
	 */
	private Long updateTime;
	private String aspect;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	@NotNull(message = "姓名不能为空")
	@Length(min = 0, max = 64, message = "姓名长度必须介于 0 和 64 之间")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@NotNull(message = "电话号不能为空")
	@Length(min = 0, max = 32, message = "手机号长度必须介于 0 和 32 之间")
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	@NotNull(message = "密码不能为空")
	@Length(min = 0, max = 64, message = "密码长度必须介于 0 和 64 之间")
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	@NotNull(message = "角色不能为空")
	@Length(min = 0, max = 64, message = "角色长度必须介于 0 和 64 之间")
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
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
	public String getAspect() {
		return aspect;
	}
	public void setAspect(String aspect) {
		this.aspect = aspect;
	}
	
	/**
	 * Copies id, name, telephone, role, status and both timestamps. Password and aspect stay null,
	 * so a view built here never carries the stored password. A null entity throws a
	 * NullPointerException at the first getter.
	 */
	public static final UserView copy2View(SysUserEntity entity){
		UserView view = new UserView();
		view.setId(entity.getId());
		
		view.setName(entity.getName());
		view.setTelephone(entity.getTelephone());
		view.setRole(entity.getRole());
		view.setNstatus(entity.getNstatus());
		view.setCreateTime(entity.getCreateTime());
		view.setUpdateTime(entity.getUpdateTime());
	
		return view;
		
	}
	
	/**
	 * Sets a field only when StringUtils.isNotEmpty holds, so null and "" are both skipped. For
	 * example, name "" and role "admin" yields an entity with only role set. Id, password, status
	 * and times are never copied, so the query carries just the text fields the caller filled in.
	 */
	public SysUserEntity copy2Query(){
		SysUserEntity entity = new SysUserEntity();
		
		if(StringUtils.isNotEmpty(this.name)){
			entity.setName(this.name);
		}
		
		if(StringUtils.isNotEmpty(this.telephone)){
			entity.setTelephone(this.telephone);
		}
		
		if(StringUtils.isNotEmpty(this.role)){
			entity.setRole(this.role);
		}

		return entity;
	}
	
	/**
	 * Status is forced to 0 and createTime is stamped with the current epoch milliseconds,
	 * whatever the view holds. Id and updateTime are copied as given and may be null.
	 */
	public SysUserEntity copy2Save(){
		SysUserEntity entity = new SysUserEntity();
		
		entity.setId(this.id);
		
		entity.setName(this.name);
		entity.setTelephone(this.telephone);
		entity.setPassword(this.password);
		entity.setRole(this.role);
		entity.setNstatus(0);//默认 0
		entity.setCreateTime(System.currentTimeMillis());
		entity.setUpdateTime(this.updateTime);

		return entity;
		
	}
	
	/**
	 * Only name, role and password are copied, plus a fresh updateTime in epoch milliseconds. Id,
	 * telephone, status and createTime are left null, so the caller must supply the id before the
	 * entity can point at a row.
	 */
	public SysUserEntity copy2Update(){
		SysUserEntity entity = new SysUserEntity();
	
		entity.setName(this.name);
		entity.setRole(this.role);
		entity.setPassword(this.password);
		
		entity.setUpdateTime(System.currentTimeMillis());

		return entity;
		
	}
}
