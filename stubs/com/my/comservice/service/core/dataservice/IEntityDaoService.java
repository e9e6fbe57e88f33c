/** Stand-in for the in-house framework's data service without a cache. */
package com.my.comservice.service.core.dataservice;

public interface IEntityDaoService<T> {

    T get(Long id);

    boolean update(T entity);
}
