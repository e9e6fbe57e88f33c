/**
 * Stand-in for the in-house framework's launcher. Arguments: --app_class=&lt;ApplicationSupport subclass&gt;,
 * --app_conf=&lt;comma list of classpath resources in java.util.Properties XML format&gt;. Each file's map is bound as
 * {@code @Named("<path as given>") ImmutableMap<String,String>}; the first one also as {@code @Named("APP.GLOBAL.CONF")}.
 * When the first file has weixin.api.base, weixin4j's HTTP calls and HttpClientUtils send https://api.weixin.qq.com
 * requests to that base instead (installed before the application starts, so before weixin4j builds its clients).
 */
package com.my.mycommon.application;

import com.foxinmy.weixin4j.http.AbstractHttpClient;
import com.foxinmy.weixin4j.http.HttpClient;
import com.foxinmy.weixin4j.http.HttpClientException;
import com.foxinmy.weixin4j.http.HttpParams;
import com.foxinmy.weixin4j.http.HttpRequest;
import com.foxinmy.weixin4j.http.HttpResponse;
import com.foxinmy.weixin4j.http.factory.HttpClientFactory;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.mumu.walnut.basicservice.common.utils.HttpClientUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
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
        // 微信接口地址替换：须在 IWechatCarLogic.init() 创建 weixin4j 客户端之前
        String weixinApiBase = confs.values().iterator().next().get("weixin.api.base");
        if (weixinApiBase != null) {
            HttpClientFactory.setDefaultFactory(new WeixinApiBaseFactory(HttpClientFactory.getDefaultFactory(), weixinApiBase));
            HttpClientUtils.setWeixinApiBase(weixinApiBase);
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

    /** weixin4j 的 HTTP 客户端工厂：把 https://api.weixin.qq.com 换成 base，再交给原来的客户端 */
    private static class WeixinApiBaseFactory extends HttpClientFactory {
        private final HttpClientFactory _delegate;
        private final String _base;

        WeixinApiBaseFactory(HttpClientFactory delegate, String base) {
            _delegate = delegate;
            _base = base;
        }

        @Override
        public HttpClient newInstance(HttpParams params) {
            final HttpClient client = _delegate.newInstance(params);
            return new AbstractHttpClient() {
                @Override
                public HttpResponse execute(HttpRequest request) throws HttpClientException {
                    HttpRequest rewritten = new HttpRequest(request.getMethod(),
                            URI.create(request.getURI().toString().replace("https://api.weixin.qq.com", _base)));
                    rewritten.setEntity(request.getEntity());
                    rewritten.setHeaders(request.getHeaders());
                    return client.execute(rewritten);
                }
            };
        }
    }
}
