/**
 * Stand-in for the in-house framework's basic Guice modules. The SMS channel "default_sms" stands in for the SMS
 * gateway: it writes phone and text to the log and answers true. The message-service module binds nothing.
 */
package com.mumu.walnut.basicservice.guice;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.annotation.ServiceSms;
import com.mumu.walnut.basicservice.module.sms.ISMS;
import com.my.basicservcie.INameResourceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicModuleFactory {

    private static final Logger logger = LoggerFactory.getLogger(BasicModuleFactory.class);

    public static final Module BASIC_MODULE_SMS_CONF = new AbstractModule() {
        @Provides
        @Singleton
        @ServiceSms
        INameResourceService<ISMS> smsService() {
            ISMS sms = (mobile, text, result) -> {
                logger.info("SMS to {}: {}", mobile, text);
                return true;
            };
            ImmutableMap<String, ISMS> channels = ImmutableMap.of("default_sms", sms);
            return channels::get;
        }
    };

    public static final Module BASIC_MODULE_MSG_SERVICE = new AbstractModule() {
    };
}
