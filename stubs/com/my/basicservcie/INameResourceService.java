/** Stand-in for the in-house framework's named resource service: hands out a resource (Redis group, SMS channel) by name. */
package com.my.basicservcie;

public interface INameResourceService<T> {

    T get(String name) throws Exception;
}
