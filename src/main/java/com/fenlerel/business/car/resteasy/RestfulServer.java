/*
 * Runs a RESTEasy JAX-RS server on Netty as a Guava idle service, with fastjson reading and
 * writing JSON bodies. startUp starts the server on the given host and port. It then scans every
 * Guice binding and registers each one keyed with the NettyController annotation. Each is
 * registered through a factory that asks the injector for the controller on every request and lets
 * RESTEasy fill its context fields. shutDown stops the server that startUp built, so startUp must
 * have run first.
 */
package com.fenlerel.business.car.resteasy;

import com.alibaba.fastjson.support.jaxrs.FastJsonProvider;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.my.mycommon.annotation.NettyController;

import org.jboss.resteasy.plugins.server.netty.NettyJaxrsServer;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.PropertyInjector;
import org.jboss.resteasy.spi.ResourceFactory;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RESTEasy的Netty服务，发布CarServiceModule以NettyController绑定的全部控制器
 */
public class RestfulServer extends AbstractIdleService {
    private static final Logger logger = LoggerFactory.getLogger(RestfulServer.class);

    private final String _ip;
    private final int _port;
    private final Injector _injector;
    /**
     * Set in startUp and null until then.
     */
    private NettyJaxrsServer _server;

    public RestfulServer(String ip, int port, Injector injector) {
        _ip = ip;
        _port = port;
        _injector = injector;
    }

    @Override
    protected void startUp() throws Exception {
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.getProviders().add(new FastJsonProvider());
        _server = new NettyJaxrsServer();
        _server.setDeployment(deployment);
        _server.setHostname(_ip);
        _server.setPort(_port);
        // With an empty root path, each controller answers at its own @Path with no shared prefix.
        _server.setRootResourcePath("");
        _server.setSecurityDomain(null);
        _server.start();
        // Controllers are registered after start(), into the registry of the deployment that the
        // server started.
        for (Binding<?> binding : _injector.getBindings().values()) {
            Key<?> key = binding.getKey();
            // This matches on the annotation type only, so bindings with no annotation or with
            // another annotation are skipped.
            if (key.getAnnotationType() == NettyController.class) {
                deployment.getRegistry().addResourceFactory(new GuiceResourceFactory(key));
            }
        }
        logger.info("restful server started on {}:{}", _ip, _port);
    }

    @Override
    protected void shutDown() throws Exception {
        _server.stop();
    }

    /**
     * 每个请求由injector新建一个控制器
     */
    private class GuiceResourceFactory implements ResourceFactory {
        private final Key<?> _key;
        private PropertyInjector _propertyInjector;

        GuiceResourceFactory(Key<?> key) {
            _key = key;
        }

        @Override
        public Class<?> getScannableClass() {
            return _key.getTypeLiteral().getRawType();
        }

        @Override
        public void registered(ResteasyProviderFactory factory) {
            // Built once when RESTEasy registers the factory. createResource uses it, so
            // registration must happen before any request.
            _propertyInjector = factory.getInjectorFactory().createPropertyInjector(getScannableClass(), factory);
        }

        @Override
        public Object createResource(HttpRequest request, HttpResponse response, ResteasyProviderFactory factory) {
            // The instance returned follows the binding's scope in Guice, and the request's
            // context is then injected into it.
            Object resource = _injector.getInstance(_key);
            _propertyInjector.inject(request, response, resource);
            return resource;
        }

        @Override
        public void requestFinished(HttpRequest request, HttpResponse response, Object resource) {
        }

        @Override
        public void unregistered() {
        }
    }
}
