/** Stand-in for the in-house framework's business helpers. */
package com.mumu.walnut.basicservice.common.utils;

import com.my.mycommon.orm.AutoIdEntity;

public class BusinessUtils {

    /** 新建同类实体，只带 id（用于部分更新） */
    @SuppressWarnings("unchecked")
    public static <T extends AutoIdEntity> T cloneEntityOnlyId(T e) {
        try {
            T copy = (T) e.getClass().getDeclaredConstructor().newInstance();
            copy.setId(e.getId());
            return copy;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
