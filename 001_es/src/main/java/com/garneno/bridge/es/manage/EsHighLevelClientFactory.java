/*
 * Builds a RestHighLevelClient for a comma-separated address list and configures it from
 * EsHighLevelProperties: connect, socket and pool-wait timeouts, total and per-route connection
 * limits, a keep-alive fallback, and the IO reactor thread count. getElasticSearchHttpHosts first
 * parses the address into HttpHost entries, and both builder callbacks are registered before the
 * client is constructed. EsHighLevelManager calls createRestHighLevelClient once per address and
 * role and caches the result, so each call yields a separate client with its own connection pool.
 */
package com.garneno.bridge.es.manage;

import com.garneno.bridge.es.config.EsHighLevelProperties;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.protocol.HttpContext;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 Elasticsearch(简称ES)高版本客户端创建
 */
public class EsHighLevelClientFactory {

    private static final Logger log = LoggerFactory.getLogger(EsHighLevelClientFactory.class);

    @Autowired
    private EsHighLevelProperties esProperties;

    /**
     * The callbacks read esProperties while the client is being built, so later property changes
     * do not reach an existing client. A malformed address throws during host parsing, before any
     * client exists.
     */
    public RestHighLevelClient createRestHighLevelClient(String address) {
        try {
            HttpHost[] httpHosts = getElasticSearchHttpHosts(address);
            RestClientBuilder restClientBuilder = RestClient.builder(httpHosts)
                    .setRequestConfigCallback(new RestClientBuilder.RequestConfigCallback() {
                        @Override
                        public RequestConfig.Builder customizeRequestConfig(RequestConfig.Builder requestConfigBuilder) {
                            //连接超时(毫秒)
                            requestConfigBuilder.setConnectTimeout(esProperties.getConnTimeout());
                            //Socket读取超时(毫秒)
                            requestConfigBuilder.setSocketTimeout(esProperties.getReadTimeout());
                            // The wait for a pooled connection reuses the connect timeout, so with
                            // the defaults a request waits at most 10000 ms for a free connection.
                            requestConfigBuilder.setConnectionRequestTimeout(esProperties.getConnTimeout());
                            return requestConfigBuilder;
                        }
                    })
                    .setHttpClientConfigCallback(new RestClientBuilder.HttpClientConfigCallback() {
                        @Override
                        public HttpAsyncClientBuilder customizeHttpClient(HttpAsyncClientBuilder httpClientBuilder) {
                            if (log.isInfoEnabled()) {
                                log.info("Runtime.getRuntime().availableProcessors:{}", Runtime.getRuntime().availableProcessors());
                            }
                            //最大连接数
                            httpClientBuilder.setMaxConnTotal(esProperties.getHttp().getMaxConn());
                            // With the defaults both limits are 300, so one node can take every
                            // pooled connection.
                            httpClientBuilder.setMaxConnPerRoute(esProperties.getHttp().getMaxConnPerRoute());
                            //禁用认证缓存
                            httpClientBuilder.disableAuthCaching();
                            //结构，请求在连接池中保持InActived多少时间后，被视为Stale
                            httpClientBuilder.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {
                                // The parent reads the timeout parameter of the server's
                                // Keep-Alive header and returns -1 when the header has none. In
                                // that case idle connections are kept for the configured 180000 ms
                                // instead of indefinitely.
                                @Override
                                public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                                    //服务器未返回keep-alive时长时，使用配置的时长
                                    long duration = super.getKeepAliveDuration(response, context);
                                    if (duration < 0) {
                                        return esProperties.getKeepAliveStrategy();
                                    }
                                    return duration;
                                }
                            });
                            //IO活动的reactor线程数
                            httpClientBuilder.setDefaultIOReactorConfig(IOReactorConfig.custom()
                                    .setIoThreadCount(esProperties.getIoThreadCount())
                                    .setSoKeepAlive(true)
                                    .build()
                            );
                            return httpClientBuilder;
                        }
                    });
            RestHighLevelClient restHighLevelClient = new RestHighLevelClient(restClientBuilder);
            log.warn("Runtime.getRuntime().availableProcessors():{}", Runtime.getRuntime().availableProcessors());
            if (log.isInfoEnabled()) {
                log.info("init RestHighLevelClient success, address : {}", address);
            }
            return restHighLevelClient;
        } catch (Throwable e) {
            throw e;
        }
    }

    private HttpHost[] getElasticSearchHttpHosts(String address) {
        String[] hosts = address.split(",");
        HttpHost[] httpHosts = new HttpHost[hosts.length];
        for (int i = 0; i < httpHosts.length; i++) {
            String host = hosts[i];
            String scheme = host.startsWith("https://") ? "https" : "http";
            host = host.replaceAll("http://", "").replaceAll("https://", "");

            httpHosts[i] = new HttpHost(host.split(":")[0], Integer.parseInt(host.split(":")[1]), scheme);
        }
        return httpHosts;
    }

}
