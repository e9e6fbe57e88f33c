/** Stand-in for the in-house framework's data layer: kinds of @Sql methods. */
package com.my.dal.db.annotation;

public enum SqlType {
    /** select 映射列 from 表 + condition，参数取自 @SqlParam */
    QUERY_ENTITY,
    /** 参数即完整 SQL，按列标签映射为实体 */
    QUERY4SQL_ENTITY,
    /** 参数即完整 SQL，取第一行第一列 */
    QUERY4SQL_COUNT
}
