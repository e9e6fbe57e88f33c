/** Stand-in for the in-house framework's ORM meta: the mapped columns of an entity class. */
package com.my.dal.orm;

import java.util.List;

public interface IEntityMeta<T> {
    /** 全部映射列（含 id） */
    List<EntityField> getQuery();
}
