/*
 * Registers four ES helper objects as Spring beans and turns on binding of EsHighLevelProperties
 * from configuration, so that application code, such as the example search service, can take them
 * from the context. Each @Bean method builds one instance with a no-argument constructor and
 * passes it no settings.
 */
package com.garneno.bridge.es.config;

import com.garneno.bridge.es.manage.EsHighLevelClientFactory;
import com.garneno.bridge.es.manage.EsHighLevelManager;
import com.garneno.bridge.es.manage.EsHighLevelServiceHolder;
import com.garneno.bridge.es.manage.EsSearchProcesser;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 Elasticsearch(简称ES)高版本客户端自动配置
 */
@Configuration
@EnableConfigurationProperties(EsHighLevelProperties.class)
public class EsHighLevelAutoConfiguration {

    @Bean
    public EsHighLevelClientFactory esHighLevelClientFactory() {
        return new EsHighLevelClientFactory();
    }

    @Bean
    public EsHighLevelManager esHighLevelManager() {
        return new EsHighLevelManager();
    }

    @Bean
    public EsHighLevelServiceHolder esHighLevelServiceHolder() {
        return new EsHighLevelServiceHolder();
    }

    @Bean
    public EsSearchProcesser esSearchProcesser() {
        return new EsSearchProcesser();
    }

}
