/*
 * Builds select and count SQL strings for entity classes from their @Table name and field metadata
 * held in a shared EntityMetaSet. selectData looks up or registers the entity's metadata through
 * getMetaPair. It lists the query fields as columns and turns each non-null property of a sample
 * entity into an equality condition. It then appends an optional extra condition, an ordering and
 * a limit clause. Field values are written inline into the SQL text, with string values quoted and
 * escaped. The metadata set is created once in a static block and shared by all callers.
 */
package com.fenlerel.business.car.common.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.my.dal.base.Pair;
import com.my.dal.db.EntityMetaSet;
import com.my.dal.db.IEntityHelper;
import com.my.dal.orm.EntityField;
import com.my.dal.orm.IEntityMeta;
import com.my.mycommon.orm.IEntity;

import java.util.List;
import java.util.Set;

import javax.persistence.Table;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class SqlUtils {
    protected final static Logger logger = LoggerFactory.getLogger(SqlUtils.class);
    private static Set<Class> _entityClassSet = Sets.newHashSet();
    private static  EntityMetaSet _entityMetaSet = null;
    static {
        _entityMetaSet = new EntityMetaSet();
    }
    public  static void setEntityClassSet(Set<Class> entityClass){
        if(entityClass == null  ){
            return;
        }
        _entityClassSet.addAll(entityClass);
    }
    public static Pair<IEntityMeta<?>, IEntityHelper> getMetaPair(
            Class<? extends IEntity> entityClass) {
        // This is a lock-free fast path; on a miss, the lookup is repeated under the class lock so
        // that concurrent first calls register the class only once.
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = _entityMetaSet.getMetaPair(entityClass );
        if (metaPair != null) {
            return metaPair;
        }
        synchronized(SqlUtils.class){
            metaPair = _entityMetaSet.getMetaPair(entityClass);

            if (metaPair == null) {
                // add registers the class, and the pair is read again below once registration has
                // happened.
                _entityMetaSet.add(entityClass);

            }
            if (metaPair != null) {
                return metaPair;
            }
             // If add registered nothing, this is still null, and selectData then rejects it
             // through Preconditions.
             metaPair = _entityMetaSet.getMetaPair(entityClass);
            return metaPair;
        }
    }

    static Pair<IEntityMeta<?>, IEntityHelper> getMetaPair(
            IEntity entity) {
        return getMetaPair(entity.getClass());
    }

    public static  String getSelectSql(List<EntityField> lists){
        StringBuffer sql = new StringBuffer();
        // Fields are walked from last to first, so columns come out in reverse list order. A comma
        // follows every field except the one at index 0, and an empty list gives an empty string.
        for (int n = lists.size() - 1; n >= 0; n--) {
            EntityField field = lists.get(n);
            // The attribute name follows the column as an alias without the as keyword.
            sql.append(" "+field.getColumnName() +" "+field.getAttribueName());
            if (n > 0){
                sql.append(" , ");
            }
        }
        return sql.toString();
    }

    public static  String getSelectSql(List<EntityField> lists,String tableName){
        StringBuffer sql = new StringBuffer();
        for (int n = lists.size() - 1; n >= 0; n--) {
            EntityField field = lists.get(n);
            // The table-aware column name is aliased to the attribute name with an explicit as.
            sql.append(" "+field.getColumnName(tableName) +" as "+field.getAttribueName());
            if (n > 0){
                sql.append(" , ");
            }
        }
        return sql.toString();
    }

    public static  String selectEntityCount( Class<? extends IEntity> entityClass, String whereCond) throws Exception{
        StringBuffer sql = new StringBuffer();
        sql.append("select");
        // A class without @Table throws a NullPointerException here, whereas selectData returns an
        // empty string in that case.
        Table table = entityClass.getAnnotation(Table.class);
        String  tableName = table.name();
        sql.append(" count(1) as count ");
        sql.append(" from " +tableName);
        if(!StringUtils.isEmpty(whereCond)){
            // whereCond is inserted into the SQL text verbatim.
            sql.append( " where "+ whereCond);
        }
        return sql.toString();
    }

    public static  String selectData( Class<? extends IEntity> entityClass, IEntity entity,String whereCondEx,String orderCond, Integer pageNum, Integer pageSize) throws Exception{
        // Unless both paging values are given, the first 50 rows are returned. pageNum is
        // zero-based: pageNum 2 with pageSize 20 gives limit 40, 20.
        int offset = 0, size = 50;
        if (pageNum != null && pageSize != null){
            offset = pageNum * pageSize;
            size = pageSize;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("select ");
        Table table = entityClass.getAnnotation(Table.class);
        if (table == null){
            return "";
        }
        String  tableName = table.name();
        Pair<IEntityMeta<?>, IEntityHelper> metaPair = getMetaPair(entityClass);
        // If no metadata can be found or registered, this throws an IllegalArgumentException with
        // this message.
        Preconditions.checkArgument(metaPair != null, "Can't find the meta for the Entity " + entityClass);

        IEntityMeta<?> entityMeta = metaPair.first;
        IEntityHelper helper = metaPair.second;
        List<EntityField> lists = entityMeta.getQuery();
        String selectsql =  getSelectSql( lists);
        sql.append(selectsql);
        sql.append(" from " +tableName);
        // The helper turns the sample entity into values keyed by attribute name, which
        // getWhereSql reads back field by field.
        SqlParameterSource sqlParameterSource = helper.toSource(entity);
        String whereSql =  getWhereSql( lists, sqlParameterSource);
        // The generated conditions always end in 1=1, so the clause is valid even when every
        // property is null and an extra and-condition can follow.
        sql.append(" where ");
        sql.append(whereSql);
        if(StringUtils.isNotEmpty(whereCondEx)){
            sql.append(" and "+whereCondEx);
        }
        if(StringUtils.isNotEmpty(orderCond)){
            sql.append(" order by " +orderCond);
        }
        sql.append(" limit "+offset +", "+size );
        return sql.toString();
    }

    static String getWhereSql(List<EntityField> lists , SqlParameterSource sqlParameterSource) {
        String whereSql = "";
        String sqlField = "";
        for (int n = lists.size() - 1; n >= 0; n--) {
            EntityField field = lists.get(n);
            // Only non-null values add a condition, so null properties do not filter the result.
            Object objValue = sqlParameterSource.getValue(field.getAttribueName());
            if (objValue != null) {
                if (field.getType() != String.class){
                    // Non-string values are inserted through their string form, without quotes.
                    sqlField = field.getColumnName()+"="+ objValue;
                }else {
                    // escape backslashes and quotes so the value stays inside the string literal
                    String escaped = String.valueOf(objValue).replace("\\", "\\\\").replace("'", "''");
                    sqlField = field.getColumnName()+"='"+escaped+"'";
                }

                // Worked example: with fields [id, name] where id is 5 and name is O'Neil, the
                // reverse walk gives name='O''Neil' and id=5 and  1=1.
                whereSql += sqlField + " and ";
            }
        }
        whereSql +=" 1=1";
        return whereSql;
    }


}
