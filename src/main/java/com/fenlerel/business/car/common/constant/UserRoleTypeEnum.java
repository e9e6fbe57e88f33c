/*
 * Roles for system users with indexes 0 to 2: super administrator, dispatcher and operator.
 */
package com.fenlerel.business.car.common.constant;

import com.my.mycommon.enums.IndexedEnum;

import java.util.List;

public enum UserRoleTypeEnum implements IndexedEnum {
    superAdmin(0,"superAdmin","超级管理员"),
    dispatch(1,"dispatch","派单员"),
    operator(2,"operator","操作员");

    private Integer index;
    private String name;
    /**
     * Holds the third constructor argument, the Chinese description; getName returns the second
     * argument, the English key.
     */
    private String desc1;

    UserRoleTypeEnum(int index,String name,String desc){
        this.index=index;
        this.name=name;
        this.desc1=desc;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    private final static List<UserRoleTypeEnum> _values = IndexedEnumUtil.toIndexes(values());

    /**
     * Maps an index back to its constant through the list built from values().
     */
    public static UserRoleTypeEnum valueOf(int index) {
        return IndexedEnumUtil.valueOf(_values, index);
    }

}
