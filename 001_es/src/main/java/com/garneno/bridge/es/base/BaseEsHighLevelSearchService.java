/*
 * Runs Elasticsearch searches as a template. A subclass fills a SearchRequest in buildQuery, turns
 * the SearchResponse into its result type K in fillData, and builds a K from a thrown exception in
 * onError. doSearchData passes buildQuery as the callback to
 * EsHighLevelManager.requestHighLevelSearch, which runs it, applies a default page size and exact
 * hit counting, and sends the request. The static FillHandler helpers turn each hit's JSON source
 * into a DTO for use inside fillData, and getAcitionFrom converts a 1-based page number into a
 * from offset.
 */
package com.garneno.bridge.es.base;

import com.garneno.bridge.es.config.EsHighLevelProperties;
import com.garneno.bridge.es.manage.EsHighLevelManager;
import com.garneno.bridge.es.util.BridgeJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 Elasticsearch(简称ES)高版本客户端查询操作基类
 */
public abstract class BaseEsHighLevelSearchService<T, K> {

    private static final Logger log = LoggerFactory.getLogger(BaseEsHighLevelSearchService.class);

    @Autowired
    protected EsHighLevelManager esHighLevelManager;

    @Autowired
    protected EsHighLevelProperties esProperties;

    /***
     * 根据查询条件查询结果
     * @param index 索引名称
     * @param t 查询要素
     * @return
     */
    protected K doSearchData(String index, T t) {
        K k = null;
        try {
            // Uses the configured default address. The manager catches failures of the search call
            // itself, logs them and returns null, so fillData can receive a null response. onError
            // receives exceptions raised before the request is sent, such as from buildQuery, and
            // exceptions from fillData.
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, searchRequest -> {
                buildQuery(t, searchRequest);
            });
            k = fillData(t, searchResponse);
        } catch (Exception e) {
            k = onError(t, e);
        }
        return k;
    }

    /***
     * 根据查询条件查询结果
     * @param index 索引名称
     * @param address es地址
     * @param t 查询要素
     * @return
     */
    protected K doSearchData(String index, String address, T t) {
        K k = null;
        try {
            // Same flow against the given address. A blank address falls back to the configured
            // default, and a client for a new address is created and cached on first use.
            SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(index, address, searchRequest -> {
                buildQuery(t, searchRequest);
            });
            k = fillData(t, searchResponse);
        } catch (Exception e) {
            k = onError(t, e);
        }
        return k;
    }

    /***
     * 构建查询条件
     * @param t
     * @param searchRequest
     */
    protected abstract void buildQuery(T t, SearchRequest searchRequest);

    /***
     * 数据解析回调
     * @param t 查询要素
     * @param searchResponse 查询结果
     * @return
     */
    protected abstract K fillData(T t, SearchResponse searchResponse);

    /***
     * 出错回调
     * @param t
     * @param e
     * @return
     */
    protected abstract K onError(T t, Exception e);

    /***
     * 获取es from查询参数
     * @param pageIndex 当前页 eg：1
     * @param pageSize 同页大小 eg：10
     * @return
     */
    protected long getAcitionFrom(int pageIndex, int pageSize) {
        // Example: pageIndex 3 and pageSize 10 give (3 - 1) * 10 = 20, and pageIndex 1 gives 0.
        return (pageIndex - 1) * pageSize;
    }

    //回调接口
    public interface IFillCallback<E> {
        /**
         * Called for each hit that deserializes to a non-null entity, in hit order.
         */
        void onFillData(E e);
    }

    /**
     * 填充响应结果到DTO List或Obj的方法
     */
    public static class FillHandler {

        /**
         * 填充DTO对象
         * @param searchResponse ES查询结果
         * @param clazz DTO类
         * @param fillCallback 填充回调
         * @param <E>
         * @return
         */
        @SneakyThrows
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz, IFillCallback<E> fillCallback) {
            // Hits are read only when the status is OK and the total is above zero; otherwise null
            // is returned. Every non-null entity goes to the callback, but only the last hit's
            // entity is returned. If that last hit deserializes to null, the result is null even
            // when earlier hits succeeded.
            try {
                E e = null;
                //eg:{"took":44,"timed_out":false,"_shards":{"total":57,"successful":57,"skipped":50,"failed":0},"hits":{"total":0,"max_score":null,"hits":[]}}
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    // The total is exact because the manager turns on trackTotalHits for every
                    // request that has a source.
                    SearchHits searchHits = searchResponse.getHits();
                    for (SearchHit hit: searchHits) {
                        e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        if (Objects.nonNull(e)) {
                            fillCallback.onFillData(e);
                        }
                    }
                }
                return e;
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * 填充DTO对象
         * @param searchResponse ES查询结果
         * @param clazz DTO类
         * @param <E>
         * @return
         */
        @SneakyThrows
        public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz) {
            try {
                // With three hits, the third hit's entity is returned and the first two are
                // discarded.
                E e = null;
                //eg:{"took":44,"timed_out":false,"_shards":{"total":57,"successful":57,"skipped":50,"failed":0},"hits":{"total":0,"max_score":null,"hits":[]}}
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    SearchHits searchHits = searchResponse.getHits();
                    for (SearchHit hit: searchHits) {
                        e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                    }
                }
                return e;
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * 填充DTO对象List
         * @param searchResponse ES查询结果
         * @param clazz DTO类
         * @param fillCallback 填充回调
         * @param <E>
         * @return
         */
        @SneakyThrows
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz, IFillCallback fillCallback) {
            try {
                // Never returns null: the list is empty when the status is not OK or nothing
                // matched. Each kept entity is passed to the callback before it is added, so
                // changes the callback makes show up in the returned list.
                List<E> records = new ArrayList<>();
                //eg:{"took":44,"timed_out":false,"_shards":{"total":57,"successful":57,"skipped":50,"failed":0},"hits":{"total":0,"max_score":null,"hits":[]}}
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    SearchHits searchHits = searchResponse.getHits();
                    for (SearchHit hit: searchHits) {
                        E e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        if (Objects.nonNull(e)) {
                            fillCallback.onFillData(e);
                            records.add(e);
                        }
                    }
                }
                return records;
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * 填充DTO对象List
         * @param searchResponse ES查询结果
         * @param clazz DTO类
         * @param <E>
         * @return
         */
        @SneakyThrows
        public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz) {
            try {
                // Example: a page of 10 hits where one source deserializes to null yields 9
                // entities in hit order.
                List<E> records = new ArrayList<>();
                //eg:{"took":44,"timed_out":false,"_shards":{"total":57,"successful":57,"skipped":50,"failed":0},"hits":{"total":0,"max_score":null,"hits":[]}}
                if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
                    SearchHits searchHits = searchResponse.getHits();
                    for (SearchHit hit: searchHits) {
                        E e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
                        if (Objects.nonNull(e)) {
                            records.add(e);
                        }
                    }
                }
                return records;
            } catch (Exception e) {
                throw e;
            }
        }

    }

}
