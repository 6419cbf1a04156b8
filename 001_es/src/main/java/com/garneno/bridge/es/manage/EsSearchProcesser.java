/*
 * Runs one Elasticsearch search through EsHighLevelManager and turns the response into a
 * caller-defined result. A caller supplies an IProcessCallback: buildQuery fills the SearchRequest
 * the manager hands to the lambda, fillData maps the response, and onError supplies the result if
 * any step throws. FillHandler offers static helpers that fillData implementations can use to
 * parse each hit's JSON source into entities through BridgeJsonUtil.
 */
package com.garneno.bridge.es.manage;

import com.garneno.bridge.es.base.BaseEsHighLevelSearchService;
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
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 说明:EsSearchProcesser处理程序搜索实体(defaultIndex)
 * 1.先构建条件对象
 * 2.然后发起请求
 * 3.填充结果集
 *
 * @param <T> 参数实体(eg:queryDTO)
 * @param <K> 结果实体
 */
public class EsSearchProcesser<T, K> {

	@Autowired
	private EsHighLevelManager esHighLevelManager;

	/**
	 * Exceptions from building the query, sending the request or filling data are all caught here,
	 * so the value onError returns becomes the result instead of an exception escaping.
	 */
	public K doSearchData(String defaultIndex, T t, IProcessCallback<T, K> processCallback) {
		K k = null;
		try {
			SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(defaultIndex, searchRequest -> {
				processCallback.buildQuery(t, searchRequest);
			});
			k = processCallback.fillData(t, searchResponse);
		} catch (Exception e) {
			k = processCallback.onError(t, e);
		}
		return k;
	}

	/**
	 * Same flow as the overload above, except that address is also handed to the manager.
	 */
	public K doSearchData(String defaultIndex, String address, T t, IProcessCallback<T, K> processCallback) {
		K k = null;
		try {
			SearchResponse searchResponse = esHighLevelManager.requestHighLevelSearch(defaultIndex, address, searchRequest -> {
				processCallback.buildQuery(t, searchRequest);
			});
			k = processCallback.fillData(t, searchResponse);
		} catch (Exception e) {
			k = processCallback.onError(t, e);
		}
		return k;
	}

	/**
	 * Converts a 1-based page number into a hit offset: page 3 with size 20 gives (3-1)*20 = 40,
	 * and page 1 gives 0; the product is computed as int before widening to long.
	 */
	public long getAcitionFrom(int pageIndex, int pageSize) {
		return (pageIndex - 1) * pageSize;
	}


	public interface IFillCallback<E> {
		void onFillData(E e);
	}

	public interface IProcessCallback<T, K> {

		/**
		 * Called from inside requestHighLevelSearch through the lambda, with the request object
		 * the manager supplies; the query must be set on that object.
		 */
		void buildQuery(T t, SearchRequest searchRequest);

		//todo:K maybe null or others
		K fillData(T t, SearchResponse searchResponse);

		/**
		 * Receives the exception from any failed step of doSearchData, and its return value is
		 * what doSearchData returns.
		 */
		K onError(T t, Exception e);
	}

	/**
	 * Each helper reads hits only when the status is OK and the total hit count is above zero;
	 * otherwise it yields null or an empty list.
	 */
	public static class FillHandler {
		/**
		 * Calls the callback for each non-null parsed hit and returns the entity parsed from the
		 * last hit; a JSON parse failure is rethrown unchecked by SneakyThrows.
		 */
		@SneakyThrows
		public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz, BaseEsHighLevelSearchService.IFillCallback<E> fillCallback) {
			E e = null;
			if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
				SearchHits hits = searchResponse.getHits();
				for (SearchHit hit : hits) {
					e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
					if (Objects.nonNull(e)) {
						fillCallback.onFillData(e);
					}
				}
			}
			return e;
		}

		/**
		 * Parses every hit but keeps only the last, so with three hits the result comes from the
		 * third.
		 */
		@SneakyThrows
		public static <E> E fillObj(SearchResponse searchResponse, Class<E> clazz) {
			E e = null;
			if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
				SearchHits hits = searchResponse.getHits();
				for (SearchHit hit : hits) {
					e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
				}
			}
			return e;
		}

		/**
		 * Each non-null entity is passed to the callback before it is appended, so the list keeps
		 * hit order.
		 */
		@SneakyThrows
		public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz, BaseEsHighLevelSearchService.IFillCallback fillCallback) {
			List<E> records = new ArrayList<>();
			if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
				SearchHits hits = searchResponse.getHits();
				for (SearchHit hit : hits) {
					E e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
					if (Objects.nonNull(e)) {
						fillCallback.onFillData(e);
						records.add(e);
					}
				}
			}
			return records;
		}

		/**
		 * Like the overload above without a callback; hits that parse to null are skipped.
		 */
		@SneakyThrows
		public static <E> List<E> fillList(SearchResponse searchResponse, Class<E> clazz) {
			List<E> records = new ArrayList<>();
			if (RestStatus.OK.equals(searchResponse.status()) && searchResponse.getHits().getTotalHits().value > 0) {
				SearchHits hits = searchResponse.getHits();
				for (SearchHit hit : hits) {
					E e = BridgeJsonUtil.transformJsonToEntity(hit.getSourceAsString(), clazz);
					if (Objects.nonNull(e)) {
						records.add(e);
					}
				}
			}
			return records;
		}
	}

}
