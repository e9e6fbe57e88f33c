/*
 * Carries an app version between callers and CarAppVersionEntity: the constructor copies every
 * entity field in, toEntity builds a fresh entity for an insert, and updateEntity merges changes
 * into a loaded one. The view's id never reaches an entity through these methods, so the entity's
 * id must come from elsewhere.
 */
package com.fenlerel.business.car.module.mgr.appver.vo;

import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;

import java.io.Serializable;

/**
 * APP 版本 vo
 */
public class AppVersionView implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;            //版本名称
    private String version;         //版本号
    private String downloadUrl;     //下载地址
    private Integer platform;       //平台
    private Long appversion;        //版本序号 (列 app_version)
    private Long createTime;        //创建时间

    public AppVersionView() {
    }

    /**
     * Throws NullPointerException if entity is null, since its getters are called without a check.
     */
    public AppVersionView(CarAppVersionEntity entity) {
        this.setId(entity.getId());
        this.setName(entity.getName());
        this.setVersion(entity.getVersion());
        this.setDownloadUrl(entity.getDownloadUrl());
        this.setPlatform(entity.getPlatform());
        // appversion and platform are copied in here, but updateEntity never writes them back, so
        // changing them needs another path.
        this.setAppversion(entity.getAppversion());
        this.setCreateTime(entity.getCreateTime());
    }

    /**
     * 新增: the caller stamps createTime.
     */
    public CarAppVersionEntity toEntity() {
        // id is not copied, so the result never carries the view's id.
        CarAppVersionEntity entity = new CarAppVersionEntity();
        entity.setName(name);
        entity.setVersion(version);
        entity.setDownloadUrl(downloadUrl);
        entity.setPlatform(platform);
        entity.setAppversion(appversion);
        return entity;
    }

    /**
     * 更新: only non-null name, version and downloadUrl are written; platform and appversion stay.
     */
    public void updateEntity(CarAppVersionEntity entity) {
        // Null means unchanged, so a request cannot clear a field to null; an empty string still
        // overwrites the stored value.
        if (name != null) {
            entity.setName(name);
        }
        if (version != null) {
            entity.setVersion(version);
        }
        if (downloadUrl != null) {
            entity.setDownloadUrl(downloadUrl);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public Long getAppversion() {
        return appversion;
    }

    public void setAppversion(Long appversion) {
        this.appversion = appversion;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
