/*
 * Dispatch states of a trip, with indexes 0 to 4 running from waiting for dispatch to trip
 * finished, each carrying a Chinese label returned by getName.
 */
package com.fenlerel.business.car.common.constant;

import com.my.mycommon.enums.IndexedEnum;

import java.util.List;

public enum DispatchStateEnum implements IndexedEnum {
    none(0,"待派单"),
    dispatched(1,"已分配"),
    fetch(2,"已接单"),
    travelling(3,"行程中"),
    finished(4,"行程结束");

    private Integer index;
    private String name;

    DispatchStateEnum(int index,String name){
        this.index=index;
        this.name=name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Built once from values() when the class loads; valueOf(int) looks an index up in this list
     * through IndexedEnumUtil.
     */
    private final static List<DispatchStateEnum> _values = IndexedEnumUtil.toIndexes(values());

    public static DispatchStateEnum valueOf(int index) {
        return IndexedEnumUtil.valueOf(_values, index);
    }

}
