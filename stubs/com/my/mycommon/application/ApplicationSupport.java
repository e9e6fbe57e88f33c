/** Stand-in for the in-house framework's application base: a Guava service that collects the Guice modules for AppLauncher. */
package com.my.mycommon.application;

import com.google.common.util.concurrent.AbstractService;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public abstract class ApplicationSupport extends AbstractService {

    final List<Module> _modules = new ArrayList<Module>();// AppLauncher 建注入器时读取

    protected void addModule(Module m) {
        _modules.add(m);
    }

    @Override
    protected void doStart() {
        notifyStarted();
    }

    @Override
    protected void doStop() {
        notifyStopped();
    }
}
