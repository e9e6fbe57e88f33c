/**
 * Stand-in for the in-house framework's launcher. Arguments: --app_class=&lt;ApplicationSupport subclass&gt;,
 * --app_conf=&lt;comma list of classpath resources in java.util.Properties XML format&gt;. Each file's map is bound as
 * {@code @Named("<path as given>") ImmutableMap<String,String>}; the first one also as {@code @Named("APP.GLOBAL.CONF")}.
 */
package com.my.mycommon.application;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppLauncher {

    private static final String GLOBAL_CONF = "APP.GLOBAL.CONF";

    private final Map<String, String> _args = new LinkedHashMap<String, String>();
    private Injector _injector;
    private ApplicationSupport _application;

    public AppLauncher(String[] args) {
        for (String arg : args) {
            int i = arg.indexOf('=');
            _args.put(arg.substring(2, i), arg.substring(i + 1));// 去掉前缀 "--"
        }
    }

    public void run() throws Exception {
        // 1. 读取配置文件
        final Map<String, ImmutableMap<String, String>> confs = new LinkedHashMap<String, ImmutableMap<String, String>>();
        for (String path : _args.get("app_conf").split(",")) {
            confs.put(path.trim(), loadConf(path.trim()));
        }
        // 2. 创建应用（构造函数里 addModule）
        _application = (ApplicationSupport) Class.forName(_args.get("app_class")).getDeclaredConstructor().newInstance();
        // 3. 创建注入器
        List<Module> modules = new ArrayList<Module>(_application._modules);
        modules.add(new AbstractModule() {
            @Override
            protected void configure() {
                TypeLiteral<ImmutableMap<String, String>> type = new TypeLiteral<ImmutableMap<String, String>>() {
                };
                bind(Key.get(type, Names.named(GLOBAL_CONF))).toInstance(confs.values().iterator().next());
                for (Map.Entry<String, ImmutableMap<String, String>> e : confs.entrySet()) {
                    bind(Key.get(type, Names.named(e.getKey()))).toInstance(e.getValue());
                }
            }
        });
        _injector = Guice.createInjector(modules);
        // 4. 注入应用自身的字段
        _injector.injectMembers(_application);
        // 5. 启动
        _application.startAsync().awaitRunning();
    }

    private static ImmutableMap<String, String> loadConf(String path) throws Exception {
        try (InputStream in = AppLauncher.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException("classpath:" + path);
            }
            Properties p = new Properties();
            p.loadFromXML(in);
            return ImmutableMap.copyOf(Maps.fromProperties(p));
        }
    }

    public Injector getInjector() {
        return _injector;
    }

    public ApplicationSupport getApplication() {
        return _application;
    }
}
