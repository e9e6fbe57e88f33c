/*
 * Maps one row of t_car_app_version and keeps two forms of the version: a Long appversion that can
 * be ordered numerically and a free-text version string. AppVersionView copies these fields in and
 * out.
 */
package com.fenlerel.business.car.module.mgr.appver.entity;

import com.my.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A release of the driver app. appversion is the comparable version number (column
 * app_version); version is the text shown.
 */
@Entity
@Table(name = "t_car_app_version")
public class CarAppVersionEntity extends AutoIdEntity {
    private Integer platform;       //平台
    /**
     * The Java property is appversion but the column is app_version, so queries written in column
     * terms must use the underscore name.
     */
    private Long appversion;        //版本号
    private String name;            //名称
    private String version;         //版本名称
    private String downloadUrl;     //下载地址
    private Long createTime;        //创建时间
    
    
    /**
     * platform is a bare Integer code whose meanings this class does not define.
     */
    @Column(name = "platform",length=20)
    public Integer getPlatform() {
        return platform;
    }
    public void setPlatform(Integer platform) {
        this.platform = platform;
    }
    @Column(name = "app_version",length=20)
    public Long getAppversion() {
        return appversion;
    }
    public void setAppversion(Long appversion) {
        this.appversion = appversion;
    }
    @Column(name = "name",length=64)
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    @Column(name = "version",length=32)
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * The download URL may run to 512 characters; longer values exceed the column.
     */
    @Column(name = "download_url",length=512)
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    @Column(name = "create_time",length=20)
    public Long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }


}
