/*
 * Maps passenger data between Passenger4UserEntity and a flat view that carries bean-validation
 * limits on its getters. The entity constructor copies the stored fields in, and copyDepartment
 * and copyTravel then attach nested department and travel views built from their own entities.
 * Going the other way, copy2Query builds a sparse entity used as a filter, copy2Save builds a
 * fresh entity with fixed initial status values, and update and audit write selected view fields
 * onto an existing entity. The view holds no other state, so callers decide which conversion to
 * run and in what order.
 */
package com.fenlerel.business.car.module.mgr.passenger.view;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.view.DepartmentView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.travel.entity.TravelEntity;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

public class PassengerView
{

    private Long id;
    /**
     * Neither the entity constructor nor any copy method reads or writes corpName, so it holds a
     * value only through its own accessors.
     */
    private String corpName;
    private String nickName;
    private String headImg;
    private String name;
    private String telephone;
    private Long departmentId;
    private String province;
    private String city;
    private String district;
    private Integer auditStatus;
    private Long auditTime;
    private Long auditUserid;
    private String reson;
    private Long travelId;
    private Integer nstatus;
    private Long createTime;
    private Long updateTime;
    /**
     * The department and travel views start null and are filled only by copyDepartment, copyTravel
     * or their setters.
     */
    private DepartmentView department;
    private TravelView travel;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Leaves every field null.
     */
    public PassengerView()
    {

    }

    /**
     * Copies each stored column through its setter, but not corpName, department or travel; a null
     * entity throws NullPointerException at the first getter call.
     */
    public PassengerView(Passenger4UserEntity entity)
    {
        setId(entity.getId());
        setNickName(entity.getNickName());
        setHeadImg(entity.getHeadImg());
        setName(entity.getName());
        setTelephone(entity.getTelephone());
        setDepartmentId(entity.getDepartmentId());

        setProvince(entity.getProvince());
        setCity(entity.getCity());
        setDistrict(entity.getDistrict());
        setAuditStatus(entity.getAuditStatus());
        setAuditTime(entity.getAuditTime());
        setAuditUserid(entity.getAuditUserid());
        setTravelId(entity.getTravelId());
        setReson(entity.getReson());
        setNstatus(entity.getNstatus());
        setCreateTime(entity.getCreateTime());
        setUpdateTime(entity.getUpdateTime());
    }

    public void copyDepartment(DepartmentEntity entity)
    {
        // A null entity leaves any department view already set in place instead of clearing it.
        if (entity == null) return;
        department = new DepartmentView(entity);
    }

    public void copyTravel(TravelEntity entity)
    {
        // As with the department, a null entity keeps the current travel view.
        if (entity == null) return;
        travel = new TravelView(entity);
    }

    /**
     * Builds a filter probe: department id and audit status are copied even when null, while name
     * and telephone are set only when StringUtils.isNotEmpty passes. For example, name "" and
     * telephone "138" give an entity with telephone set and name left unset.
     */
    public Passenger4UserEntity copy2Query()
    {
        Passenger4UserEntity entity = new Passenger4UserEntity();
        entity.setDepartmentId(departmentId);
        entity.setAuditStatus(auditStatus);
        if (StringUtils.isNotEmpty(name)) entity.setName(name);
        if (StringUtils.isNotEmpty(telephone)) entity.setTelephone(telephone);
        return entity;
    }

    /**
     * Only the listed fields are copied; auditTime, auditUserid, reson and travelId stay at the
     * new entity's defaults.
     */
    public Passenger4UserEntity copy2Save()
    {
        Passenger4UserEntity entity = new Passenger4UserEntity();
        entity.setId(id);
        entity.setNickName(nickName);
        entity.setHeadImg(headImg);
        entity.setName(name);
        entity.setTelephone(telephone);
        entity.setDepartmentId(departmentId);
        entity.setProvince(province);
        entity.setCity(city);
        entity.setDistrict(district);
        // Both status values are forced to 0 whatever the view holds, so a client cannot choose
        // them on save.
        entity.setNstatus(0);
        entity.setAuditStatus(0);
        // Creation time is the server clock in epoch milliseconds, while updateTime is taken
        // unchanged from the view and may be null.
        entity.setCreateTime(System.currentTimeMillis());
        entity.setUpdateTime(updateTime);
        return entity;
    }


    /**
     * Mutates the given entity in place; id, nickName and both status fields are not touched, and
     * the update time is reset to the current epoch milliseconds.
     */
    public void update(Passenger4UserEntity entity)
    {
        entity.setHeadImg(headImg);
        entity.setName(name);
        entity.setTelephone(telephone);
        entity.setDepartmentId(departmentId);
        entity.setProvince(province);
        entity.setCity(city);
        entity.setDistrict(district);
        entity.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * Writes only name, telephone and department id onto the entity; any other field on it keeps
     * its value.
     */
    public void audit(Passenger4UserEntity entity)
    {
        entity.setName(name);
        entity.setTelephone(telephone);
        entity.setDepartmentId(departmentId);
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }


    @Length(min = 0, max = 255, message = "头像长度必须介于 0 和 255 之间")
    public String getHeadImg()
    {
        return headImg;
    }

    public void setHeadImg(String headImg)
    {
        this.headImg = headImg;
    }

    @NotNull(message = "乘客姓名不能为空")
    @Length(min = 0, max = 64, message = "姓名长度必须介于 0 和 64 之间")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Same pattern as name: null is rejected, an empty string passes, and at most 32 characters
     * are allowed.
     */
    @NotNull(message = "乘客电话不能为空")
    @Length(min = 0, max = 32, message = "电话长度必须介于 0 和 32 之间")
    public String getTelephone()
    {
        return telephone;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public Long getDepartmentId()
    {
        return departmentId;
    }

    public Long getTravelId()
    {
        return travelId;
    }

    public void setTravelId(Long travelId)
    {
        this.travelId = travelId;
    }


    public void setDepartmentId(Long departmentId)
    {
        this.departmentId = departmentId;
    }

    /**
     * Province and city are each capped at 64 characters; null passes.
     */
    @Length(min = 0, max = 64, message = "省长度必须介于 0 和 64 之间")
    public String getProvince()
    {
        return province;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    @Length(min = 0, max = 64, message = "市长度必须介于 0 和 64 之间")
    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    /**
     * District has a lower cap of 45 characters.
     */
    @Length(min = 0, max = 45, message = "区县长度必须介于 0 和 45 之间")
    public String getDistrict()
    {
        return district;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    public Integer getAuditStatus()
    {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus)
    {
        this.auditStatus = auditStatus;
    }

    public Long getAuditTime()
    {
        return auditTime;
    }

    public void setAuditTime(Long auditTime)
    {
        this.auditTime = auditTime;
    }

    public Long getAuditUserid()
    {
        return auditUserid;
    }

    public void setAuditUserid(Long auditUserid)
    {
        this.auditUserid = auditUserid;
    }

    /**
     * The audit reason may be null or up to 255 characters.
     */
    @Length(min = 0, max = 255, message = "审核原因长度必须介于 0 和 255 之间")
    public String getReson()
    {
        return reson;
    }

    public void setReson(String reson)
    {
        this.reson = reson;
    }

    public Integer getNstatus()
    {
        return nstatus;
    }

    public void setNstatus(Integer nstatus)
    {
        this.nstatus = nstatus;
    }


    public Long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Long createTime)
    {
        this.createTime = createTime;
    }

    public Long getUpdateTime()
    {
        return updateTime;
    }

    public DepartmentView getDepartment()
    {
        return department;
    }

    public void setDepartment(DepartmentView department)
    {
        this.department = department;
    }

    public void setUpdateTime(Long updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getCorpName()
    {
        return corpName;
    }

    public void setCorpName(String corpName)
    {
        this.corpName = corpName;
    }

    public String getNickName()
    {
        return nickName;
    }

    public TravelView getTravel()
    {
        return travel;
    }

    public void setTravel(TravelView travel)
    {
        this.travel = travel;
    }
}
