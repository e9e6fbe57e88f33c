/** Stand-in for the in-house framework's data layer: generic DAO, served by the proxy of DalShardModule.bindDao. */
package com.my.dal.db;

import com.my.mycommon.orm.IEntity;

import java.util.List;

public interface IDao<T extends IEntity> {

    /** 按 id 取一行，不存在返回 null */
    T get(Long id, Class<T> entityClass);

    /** 按样例查询：每个非空属性 column=:prop；pageNum 从 0 开始，两者都为 null 时不分页 */
    List<T> find(T example, Integer pageNum, Integer pageSize);

    /** 同 find，orderBy 为原样拼接的 SQL 片段 */
    List<T> find2(T example, String orderBy, Integer pageNum, Integer pageSize);

    long count(T example);

    /** 只更新非空列（id 除外），where id=:id */
    boolean update(T entity);

    /** 插入非空列，并把自增 id 写回实体 */
    void insert(T entity);

    boolean delete(long id);
}
