/** Stand-in for the in-house framework's service module: binds service interfaces to singleton implementations. */
package com.my.mycommon.service;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public abstract class ServiceModule extends AbstractModule {

    protected <T> void bindService(Class<T> iface, Class<? extends T> impl) {
        bind(iface).to(impl).in(Singleton.class);
    }
}
