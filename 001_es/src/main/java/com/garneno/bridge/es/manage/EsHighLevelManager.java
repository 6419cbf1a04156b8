/*
 * Owns the RestHighLevelClient instances, cached per address in two maps, one for reads and one
 * for writes, so each address gets at most one client per role. afterPropertiesSet builds both
 * clients for the configured default address at startup, and other addresses get clients on first
 * lookup. requestHighLevelSearch lets a caller fill a SearchRequest through ActionBuilder, applies
 * defaults, runs the search on the read client, and turns failures into a logged null.
 * closeEsClient closes every cached client at shutdown.
 */
package com.garneno.bridge.es.manage;

import com.garneno.bridge.es.config.EsHighLevelProperties;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 Elasticsearch(简称ES)高版本客户端管理
 */
public class EsHighLevelManager implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(EsHighLevelManager.class);

    @Autowired
    private EsHighLevelProperties esProperties;

    @Autowired
    private EsHighLevelClientFactory esHighLevelClientFactory;

    private Map<String, RestHighLevelClient> readHighLevelJestClientMap = new ConcurrentHashMap<>();
    private Map<String, RestHighLevelClient> writeHighLevelJestClientMap = new ConcurrentHashMap<>();

    //未指定size时的默认单页查询返回结果数
    public static final Integer PAGE_SIZE = 1000;

    /**
     * 高等级查询es
     * @return
     */
    public SearchResponse requestHighLevelSearch(String index, ActionBuilder builder) {
        // The null address makes the other overload fall back to the configured default.
        return requestHighLevelSearch(index, null, builder);
    }

    /**
     * 高等级查询es
     * @param address es地址
     * @return
     */
    public SearchResponse requestHighLevelSearch(String index, String address, ActionBuilder builder) {
        // The builder runs before the try block, so an exception it throws reaches the caller.
        // Everything after it, including a missing client or a failed search, is caught and ends
        // in a null return.
        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        builder.buildActionQuery(searchRequest);
        SearchResponse response = null;
        try {
            SearchSourceBuilder searchSourceBuilder = searchRequest.source();
            // source() is null when the builder set no SearchSourceBuilder, and then neither
            // default is applied. A size of -1 means the caller left it unset, so that query
            // returns up to 1000 hits instead of the server's default of 10.
            if (Objects.nonNull(searchSourceBuilder)) {
                //未指定size时使用默认单页大小
                if (searchSourceBuilder.size() == -1) {
                    searchSourceBuilder.size(PAGE_SIZE);
                }
                searchSourceBuilder.trackTotalHits(true);
            }
            // If both the argument and the configured default are blank, getReadHighLevelClient
            // returns null, the search below fails inside the try, and the method returns null.
            if (StringUtils.isBlank(address)) {
                address = esProperties.getHighLevelAddress();
            }
            RestHighLevelClient readHighLevelClient = getReadHighLevelClient(address);

            if (log.isInfoEnabled()) {
                log.info("url {}",address + "/" + index + "/_search?ignore_unavailable=true");
                log.info("query {}", StringUtils.replace(searchRequest.toString(), "\r\n", ""));
            }

            response = readHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
        } catch (ElasticsearchStatusException e) {
            log.error("es查询数据异常! msg:{} e:{}", e.getDetailedMessage(), e);
        } catch (Exception e) {
            log.error("es查询数据异常!", e);
        }
        return response;
    }

    /**
     * The read and write clients point at the same address but are distinct instances with
     * separate pools. With no default address configured, startup continues without clients, and
     * only calls that pass an explicit address can search.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (log.isInfoEnabled()) {
            log.info("ElasticSearch inited EsProperties: {}", esProperties);
        }

        //初始化默认ES连接池
        String highLevelAddress = esProperties.getHighLevelAddress();
        if (StringUtils.isBlank(highLevelAddress)) {
            log.error("jzt.es.high_level_address未配置默认es服务器地址");
            return;
        }

        RestHighLevelClient readHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);
        RestHighLevelClient writeHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(highLevelAddress);

        readHighLevelJestClientMap.put(highLevelAddress, readHighLevelClient);
        writeHighLevelJestClientMap.put(highLevelAddress, writeHighLevelClient);
    }

    /**
     * Uses double-checked creation. The unlocked get on the ConcurrentHashMap serves the common
     * case, and the second get under the map's monitor makes concurrent first calls for one
     * address create a single client. A malformed address propagates the factory's exception, and
     * nothing is cached.
     */
    public  RestHighLevelClient getReadHighLevelClient(String address) {
        if (StringUtils.isBlank(address)) {
            log.error("创建es读客户端失败！入参address为空！");
            return null;
        }

        RestHighLevelClient readHighLevelClient = readHighLevelJestClientMap.get(address);
        if (Objects.isNull(readHighLevelClient)) {
            synchronized (readHighLevelJestClientMap) {
                readHighLevelClient = readHighLevelJestClientMap.get(address);
                if (Objects.isNull(readHighLevelClient)) {
                    readHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(address);
                    readHighLevelJestClientMap.put(address, readHighLevelClient);
                }
            }
        }
        return readHighLevelClient;
    }

    /**
     * Follows the same pattern but locks the write map, so read and write creation never block
     * each other.
     */
    public  RestHighLevelClient getWriteHighLevelClient(String address) {
        if (StringUtils.isBlank(address)) {
            log.error("创建es写客户端失败！入参address为空！");
            return null;
        }

        RestHighLevelClient writeHighLevelClient = writeHighLevelJestClientMap.get(address);
        if (Objects.isNull(writeHighLevelClient)) {
            synchronized (writeHighLevelJestClientMap) {
                writeHighLevelClient = writeHighLevelJestClientMap.get(address);
                if (Objects.isNull(writeHighLevelClient)) {
                    writeHighLevelClient = esHighLevelClientFactory.createRestHighLevelClient(address);
                    writeHighLevelJestClientMap.put(address, writeHighLevelClient);
                }
            }
        }
        return writeHighLevelClient;
    }

    /**
     * Reads the default address on each call, so it returns the same cached client as the
     * address-taking overload called with that address.
     */
    public RestHighLevelClient getReadHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if (StringUtils.isBlank(highLevelAddress)) {
            log.error("创建es读客户端失败！jzt.es.high_level_address未配置默认es服务器地址");
            return null;
        }
        return getReadHighLevelClient(highLevelAddress);
    }

    public RestHighLevelClient getWriteHighLevelClient() {
        String highLevelAddress = esProperties.getHighLevelAddress();
        if (StringUtils.isBlank(highLevelAddress)) {
            log.error("创建es写客户端失败！jzt.es.high_level_address未配置默认es服务器地址");
            return null;
        }
        return getWriteHighLevelClient(highLevelAddress);
    }

    /**
     * Each client is closed in its own try block, so a failed close is logged and the remaining
     * clients still close.
     */
    @PreDestroy
    public void closeEsClient() {
        if (ObjectUtils.isNotEmpty(readHighLevelJestClientMap)) {
            readHighLevelJestClientMap.forEach((k, t) -> {
                try {
                    if (log.isInfoEnabled()) {
                        log.info("close readHighLevelJestClient address:{}", k);
                    }
                    if (Objects.nonNull(t)) {
                        t.close();
                    }
                } catch (Exception e) {
                    log.error("close readHighLevelJestClient error! address:{}, errMsg : {}", k, e.getMessage());
                }
            });
        }
        if (ObjectUtils.isNotEmpty(writeHighLevelJestClientMap)) {
            writeHighLevelJestClientMap.forEach((k, t) -> {
                try {
                    if (log.isInfoEnabled()) {
                        log.info("close writeHighLevelJestClient address:{}", k);
                    }
                    if (Objects.nonNull(t)) {
                        t.close();
                    }
                } catch (Exception e) {
                    log.error("close writeHighLevelJestClient error! address:{}, errMsg : {}", k, e.getMessage());
                }
            });
        }
    }

    //用于回调参数的赋值
    public interface ActionBuilder {
        /**
         * Called once per search, synchronously, with a request that has only its index set; the
         * implementation fills in the source and any other request settings.
         */
        void buildActionQuery(SearchRequest searchRequest);
    }

}
