/**
 * Stand-in for the in-house framework's data layer Guice helpers. bindDao binds a DAO interface to a JDK proxy that
 * runs the IDao methods and the @Sql methods over JDBC (spring NamedParameterJdbcTemplate, fetched lazily).
 */
package com.my.dal.intergration.guice;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.multibindings.Multibinder;
import com.my.dal.base.Pair;
import com.my.dal.db.EntityMetaSet;
import com.my.dal.db.IEntityHelper;
import com.my.dal.db.annotation.Dao;
import com.my.dal.db.annotation.Sql;
import com.my.dal.db.annotation.SqlParam;
import com.my.dal.orm.EntityField;
import com.my.dal.orm.IEntityMeta;
import com.my.mycommon.orm.AutoIdEntity;
import com.my.mycommon.orm.IEntity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DalShardModule {
    private static final EntityMetaSet _metaSet = new EntityMetaSet();

    public static Multibinder<Class> createEntityClassMutilbinder(Binder binder) {
        return Multibinder.newSetBinder(binder, Class.class);
    }

    @SuppressWarnings("unchecked")
    public static void bindDao(Binder binder, Class<?> daoInterface) {
        Class<? extends IEntity> entityClass = (Class<? extends IEntity>) daoInterface.getAnnotation(Dao.class).entityClass();
        _metaSet.add(entityClass);
        DaoHandler handler = new DaoHandler(entityClass, _metaSet.getMetaPair(entityClass),
                binder.getProvider(NamedParameterJdbcTemplate.class));
        Object dao = Proxy.newProxyInstance(daoInterface.getClassLoader(), new Class<?>[] {daoInterface}, handler);
        binder.bind((Class<Object>) daoInterface).toInstance(dao);
    }

    private static class DaoHandler implements InvocationHandler {
        private final String _table;
        private final List<EntityField> _fields;
        private final IEntityHelper _helper;
        private final String _columns;  // col as prop, ...
        private final RowMapper<?> _rowMapper;
        private final Provider<NamedParameterJdbcTemplate> _jdbc;

        DaoHandler(Class<? extends IEntity> entityClass, Pair<IEntityMeta<?>, IEntityHelper> meta,
                Provider<NamedParameterJdbcTemplate> jdbc) {
            _table = entityClass.getAnnotation(Table.class).name();
            _fields = meta.first.getQuery();
            _helper = meta.second;
            StringBuilder columns = new StringBuilder();
            for (EntityField f : _fields) {
                columns.append(columns.length() == 0 ? "" : ", ").append(f.getColumnName()).append(" as ").append(f.getAttribueName());
            }
            _columns = columns.toString();
            _rowMapper = BeanPropertyRowMapper.newInstance(entityClass);
            _jdbc = jdbc;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Sql sql = method.getAnnotation(Sql.class);
            if (sql != null) {
                return invokeSql(sql, method, args);
            }
            switch (method.getName()) {
                case "get":
                    List<?> rows = query(_columns, " where id=:id", new MapSqlParameterSource("id", args[0]));
                    return rows.isEmpty() ? null : rows.get(0);
                case "find":
                    return find((IEntity) args[0], null, (Integer) args[1], (Integer) args[2]);
                case "find2":
                    return find((IEntity) args[0], (String) args[1], (Integer) args[2], (Integer) args[3]);
                case "count":
                    MapSqlParameterSource params = new MapSqlParameterSource();
                    String where = where((IEntity) args[0], params);
                    return _jdbc.get().queryForObject("select count(*) from " + _table + where, params, Long.class);
                case "update":
                    return update((IEntity) args[0]);
                case "insert":
                    insert((IEntity) args[0]);
                    return null;
                case "delete":
                    return _jdbc.get().update("delete from " + _table + " where id=:id", new MapSqlParameterSource("id", args[0])) > 0;
                default:
                    throw new UnsupportedOperationException(method.toString());
            }
        }

        private Object invokeSql(Sql sql, Method method, Object[] args) {
            switch (sql.type()) {
                case QUERY_ENTITY:
                    MapSqlParameterSource params = new MapSqlParameterSource();
                    Parameter[] parameters = method.getParameters();
                    for (int i = 0; i < parameters.length; i++) {
                        params.addValue(parameters[i].getAnnotation(SqlParam.class).value(), args[i]);
                    }
                    return query(sql.columns().isEmpty() ? _columns : sql.columns(), sql.condition(), params);
                case QUERY4SQL_ENTITY:
                    // 调用方拼好的完整 SQL，原样执行
                    return _jdbc.get().getJdbcOperations().query((String) args[0], _rowMapper);
                default:
                    return _jdbc.get().getJdbcOperations().query((String) args[0], rs -> rs.next() ? rs.getInt(1) : 0);
            }
        }

        private List<?> query(String columns, String condition, SqlParameterSource params) {
            return _jdbc.get().query("select " + columns + " from " + _table + condition, params, _rowMapper);
        }

        private List<?> find(IEntity example, String orderBy, Integer pageNum, Integer pageSize) {
            MapSqlParameterSource params = new MapSqlParameterSource();
            String condition = where(example, params);
            if (StringUtils.isNotEmpty(orderBy)) {
                condition += " order by " + orderBy;
            }
            if (pageNum != null && pageSize != null) {
                // pageNum 为从 0 开始的页序号
                condition += " limit :_offset, :_size";
                params.addValue("_offset", pageNum * pageSize).addValue("_size", pageSize);
            }
            return query(_columns, condition, params);
        }

        /** 样例的每个非空属性 column=:prop，放入 params */
        private String where(IEntity example, MapSqlParameterSource params) {
            SqlParameterSource source = _helper.toSource(example);
            StringBuilder where = new StringBuilder();
            for (EntityField f : _fields) {
                Object value = source.getValue(f.getAttribueName());
                if (value != null) {
                    where.append(where.length() == 0 ? " where " : " and ")
                            .append(f.getColumnName()).append("=:").append(f.getAttribueName());
                    params.addValue(f.getAttribueName(), value);
                }
            }
            return where.toString();
        }

        private boolean update(IEntity entity) {
            SqlParameterSource source = _helper.toSource(entity);
            MapSqlParameterSource params = new MapSqlParameterSource("id", source.getValue("id"));
            StringBuilder sets = new StringBuilder();
            for (EntityField f : _fields) {
                Object value = source.getValue(f.getAttribueName());
                if (value != null && !"id".equals(f.getAttribueName())) {
                    sets.append(sets.length() == 0 ? "" : ", ").append(f.getColumnName()).append("=:").append(f.getAttribueName());
                    params.addValue(f.getAttribueName(), value);
                }
            }
            return _jdbc.get().update("update " + _table + " set " + sets + " where id=:id", params) > 0;
        }

        private void insert(IEntity entity) {
            SqlParameterSource source = _helper.toSource(entity);
            MapSqlParameterSource params = new MapSqlParameterSource();
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (EntityField f : _fields) {
                Object value = source.getValue(f.getAttribueName());
                if (value != null) {
                    columns.append(columns.length() == 0 ? "" : ", ").append(f.getColumnName());
                    values.append(values.length() == 0 ? ":" : ", :").append(f.getAttribueName());
                    params.addValue(f.getAttribueName(), value);
                }
            }
            KeyHolder keyHolder = new GeneratedKeyHolder();
            _jdbc.get().update("insert into " + _table + " (" + columns + ") values (" + values + ")", params, keyHolder);
            ((AutoIdEntity) entity).setId(keyHolder.getKey().longValue());
        }
    }
}
