/** Stand-in for the in-house framework's data service: entity access with a Redis cache (see BaseEntityDataService). */
package com.my.comservice.service.core.dataservice;

import java.util.List;

public interface IEntityDataService<T> {

    /** id 为 null 或不存在时返回 null */
    T get(Long id);

    /** 插入后实体带上自增 id，返回同一个对象 */
    T add(T entity);

    /** 只更新非空字段 */
    boolean update(T entity);

    boolean delete(long id);

    /** 按样例查询，不走缓存；pageNum 从 0 开始 */
    List<T> find(T example, Integer pageNum, Integer pageSize);
}
