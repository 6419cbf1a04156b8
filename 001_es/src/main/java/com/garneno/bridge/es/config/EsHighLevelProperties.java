/*
 * Binds connection settings under the jzt.es prefix. EsHighLevelClientFactory reads the timeouts,
 * pool limits, keep-alive fallback and IO thread count from it. EsHighLevelManager uses
 * highLevelAddress as the default comma-separated host list.
 */
package com.garneno.bridge.es.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**es高版本配置类*/
@Data
@ConfigurationProperties(prefix = "jzt.es")
public class EsHighLevelProperties {
    //es地址
    private String host;
    //es端口
    private Integer port;
    //es高版本地址
    private String highLevelAddress;

    //结构，请求在连接池中保持InActived多少时间后，被视为Stale -- 180s  3分钟
    private Integer keepAliveStrategy = 180 * 1000;

    private Http http = new Http();

    /**连接超时(毫秒)*/
    private int connTimeout = 10000;

    /**Socket读取超时(毫秒)*/
    private int readTimeout = 10000;

    /**IO活动的reactor线程数 默认这个replica设置为你 机器的内核数就行*/
    private int ioThreadCount = 10;

    @Data
    public static class Http {
        /**最大连接数*/
        private int maxConn = 300;
        /**并发数*/
        private int maxConnPerRoute = 300;
    }

}
