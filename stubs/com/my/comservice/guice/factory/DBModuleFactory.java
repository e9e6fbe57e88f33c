/**
 * Stand-in for the in-house framework's database Guice modules: the DataSource from db.url/db.user/db.password of
 * the global settings, and the NamedParameterJdbcTemplate the DAO proxies of DalShardModule run on.
 */
package com.my.comservice.guice.factory;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DBModuleFactory {

    public static final Module BASE_MODULE_DB_XML_CONF = new AbstractModule() {
        @Provides
        @Singleton
        DataSource dataSource(@Named("APP.GLOBAL.CONF") ImmutableMap<String, String> conf) {
            DriverManagerDataSource dataSource = new DriverManagerDataSource(conf.get("db.url"), conf.get("db.user"), conf.get("db.password"));
            dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
            return dataSource;
        }
    };

    public static final Module BASE_MODULE_DAL_SHARD = new AbstractModule() {
        @Provides
        @Singleton
        NamedParameterJdbcTemplate jdbcTemplate(DataSource dataSource) {
            return new NamedParameterJdbcTemplate(dataSource);
        }
    };
}
