/** Stand-in for the in-house framework's indexed enum: enums looked up by their int index. */
package com.my.mycommon.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IndexedEnum {

    int getIndex();

    String getName();

    class IndexedEnumUtil {

        /** 第 i 个位置放 getIndex()==i 的常量 */
        public static <E extends IndexedEnum> List<E> toIndexes(E[] values) {
            List<E> list = new ArrayList<E>(Collections.<E>nCopies(values.length, null));
            for (E e : values) {
                list.set(e.getIndex(), e);
            }
            return list;
        }

        /** 越界返回 null */
        public static <E extends IndexedEnum> E valueOf(List<E> values, int index) {
            if (index < 0 || index >= values.size()) {
                return null;
            }
            return values.get(index);
        }
    }
}
