/** Stand-in for the in-house framework's cloud storage module: nothing in the project injects it, so it binds nothing. */
package com.mumu.walnut.basicservice.module.cloudstorage;

import com.google.inject.AbstractModule;
import com.google.inject.Module;

public class CloudStorageModule {

    public static final Module BASIC_MODULE_CLOUDSTORAGE_SERVICE = new AbstractModule() {
    };
}
