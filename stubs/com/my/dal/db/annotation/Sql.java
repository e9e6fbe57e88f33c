/** Stand-in for the in-house framework's data layer: a DAO method served by SQL (see SqlType). */
package com.my.dal.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Sql {
    SqlType type();

    /** 为空时查询全部映射列 */
    String columns() default "";

    /** 接在 from 表名 之后，参数用 :name */
    String condition() default "";
}
