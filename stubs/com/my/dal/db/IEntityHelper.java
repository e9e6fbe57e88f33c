/** Stand-in for the in-house framework's data layer: turns an entity into named SQL parameters. */
package com.my.dal.db;

import com.my.mycommon.orm.IEntity;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public interface IEntityHelper {
    SqlParameterSource toSource(IEntity entity);
}
