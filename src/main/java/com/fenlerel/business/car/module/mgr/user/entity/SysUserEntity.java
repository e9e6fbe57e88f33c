/*
 * Maps a back-office user row of t_sys_user for the ORM, with identity handled by AutoIdEntity.
 * The column mappings sit on the getters, so each stored column is tied to its getter name rather
 * than to its field.
 */
package com.fenlerel.business.car.module.mgr.user.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A back-office user. The password is stored as entered and compared as plain text at login;
 * role holds the name of a UserRoleTypeEnum constant.
 */
@Entity
@Table(name = "t_sys_user")
public class SysUserEntity extends AutoIdEntity {
    private String name;            //用户名称
    /**
     * Serves as the login account; the column length caps it at 32 characters.
     */
    private String telephone;       //手机号，登录账号
    private String password;        //登录密码
    private String role;            //角色：superAdmin/dispatch/operator
    private Integer nstatus;        //数据状态
    private Long createTime;        //创建时间
    private Long updateTime;        //更新时间
    
    
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Column(name = "telephone",length=32)
    public String getTelephone() {
        return telephone;
    }
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
    @Column(name = "password",length=64)
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Stored as free text; nothing in this class checks it against the role names.
     */
    @Column(name = "role",length=64)
    public String getRole() {
        return role;
    }
    public void setRole(String role) {
        this.role = role;
    }
    /**
     * Under JPA, length only applies to string-valued columns, so on this column and the two time
     * columns it sets no limit.
     */
    @Column(name = "nstatus",length=20)
    public Integer getNstatus() {
        return nstatus;
    }
    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }
    @Column(name = "create_time",length=20)
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    @Column(name = "update_time",length=20)
    public Long getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }


}
