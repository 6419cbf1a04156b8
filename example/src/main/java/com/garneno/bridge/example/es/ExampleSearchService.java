/*
 * Concrete search service for EsQuery: searchData passes the query's index and the query to the
 * base class's doSearchData. The three protected overrides fill in the base class's hooks, and
 * EsExample also reuses them directly as an EsSearchProcesser callback.
 */
package com.garneno.bridge.example.es;

import com.garneno.bridge.es.base.BaseEsHighLevelSearchService;
import com.garneno.bridge.es.base.IEsHighLevelSearchService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.springframework.stereotype.Service;

/**
 * 示例查询服务：field = value 的 term 查询，命中结果填充为 Map
 */
@Service
public class ExampleSearchService extends BaseEsHighLevelSearchService<EsQuery, List<Map>>
        implements IEsHighLevelSearchService<EsQuery, List<Map>> {

    @Override
    public List<Map> searchData(EsQuery query) {
        return doSearchData(query.getIndex(), query);
    }

    @Override
    protected void buildQuery(EsQuery query, SearchRequest searchRequest) {
        // A term query does not analyse the value, so analysed text fields may not match the raw
        // argument. The from offset comes from getAcitionFrom(pageIndex, pageSize), narrowed to
        // int, and size is pageSize, so with the defaults the query asks for 10 hits.
        searchRequest.source(new SearchSourceBuilder()
                .query(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(query.getField(), query.getValue())))
                .from((int) getAcitionFrom(query.getPageIndex(), query.getPageSize()))
                .size(query.getPageSize()));
    }

    @Override
    protected List<Map> fillData(EsQuery query, SearchResponse searchResponse) {
        // Maps every hit into a raw Map; the result's element type is not checked.
        return FillHandler.fillList(searchResponse, Map.class);
    }

    @Override
    protected List<Map> onError(EsQuery query, Exception e) {
        // Errors are printed and turned into an empty list, so callers can't tell a failed search
        // from one with no hits.
        System.out.println("search failed: " + e);
        return Collections.emptyList();
    }
}
