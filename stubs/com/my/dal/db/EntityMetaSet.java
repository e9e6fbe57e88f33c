/**
 * Stand-in for the in-house framework's data layer: entity metas by class. Columns are the @Column getters of the
 * class and its superclasses; the helper reads property values as a BeanPropertySqlParameterSource.
 */
package com.my.dal.db;

import com.my.dal.base.Pair;
import com.my.dal.orm.EntityField;
import com.my.dal.orm.IEntityMeta;
import com.my.mycommon.orm.IEntity;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;

import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;

public class EntityMetaSet {
    private final Map<Class<?>, Pair<IEntityMeta<?>, IEntityHelper>> _metas = new ConcurrentHashMap<>();

    public Pair<IEntityMeta<?>, IEntityHelper> getMetaPair(Class<? extends IEntity> entityClass) {
        return _metas.get(entityClass);
    }

    public void add(Class<? extends IEntity> entityClass) {
        List<EntityField> fields = new ArrayList<>();
        for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(entityClass)) {
            Method getter = pd.getReadMethod();
            Column column = getter == null ? null : getter.getAnnotation(Column.class);
            if (column != null) {
                fields.add(new EntityField(column.name(), pd.getName(), pd.getPropertyType()));
            }
        }
        IEntityMeta<?> meta = () -> fields;
        IEntityHelper helper = BeanPropertySqlParameterSource::new;
        _metas.put(entityClass, new Pair<IEntityMeta<?>, IEntityHelper>(meta, helper));
    }
}
