/*
 * Command-line demo that runs the same term search in two ways within one Spring context that
 * starts no web server. It first looks up a search service by class name in
 * EsHighLevelServiceHolder and calls searchData. It then passes ExampleSearchService's own
 * buildQuery, fillData and onError to EsSearchProcesser through an anonymous callback. Both
 * results are printed, so the two paths can be compared for one query.
 */
package com.garneno.bridge.example.es;

import com.garneno.bridge.es.base.IEsHighLevelSearchService;
import com.garneno.bridge.es.manage.EsHighLevelServiceHolder;
import com.garneno.bridge.es.manage.EsSearchProcesser;

import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 用法：EsExample &lt;index&gt; &lt;field&gt; &lt;value&gt;（节点见 stubs/elasticsearch/start.sh）
 */
@SpringBootApplication
public class EsExample {

    public static void main(String[] args) {
        // Needs three arguments (index, field, value); fewer throw ArrayIndexOutOfBoundsException
        // before the context starts. Paging keeps EsQuery's defaults, page 1 with 10 hits.
        EsQuery query = new EsQuery();
        query.setIndex(args[0]);
        query.setField(args[1]);
        query.setValue(args[2]);
        // try-with-resources closes the context, and with it its beans, once both searches finish
        // or one throws.
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(EsExample.class)
                .web(WebApplicationType.NONE).run()) {
            // The lookup key is the service's fully qualified class name.
            IEsHighLevelSearchService<EsQuery, List<Map>> service = ctx.getBean(EsHighLevelServiceHolder.class)
                    .getSearchService(ExampleSearchService.class.getName());
            System.out.println("BaseEsHighLevelSearchService hits: " + service.searchData(query));

            ExampleSearchService example = ctx.getBean(ExampleSearchService.class);
            EsSearchProcesser<EsQuery, List<Map>> processer = ctx.getBean(EsSearchProcesser.class);
            // The callback calls protected methods of ExampleSearchService, which compiles only
            // because this class is in the same package.
            List<Map> hits = processer.doSearchData(query.getIndex(), query, new EsSearchProcesser.IProcessCallback<EsQuery, List<Map>>() {
                @Override
                public void buildQuery(EsQuery t, SearchRequest searchRequest) {
                    example.buildQuery(t, searchRequest);
                }

                @Override
                public List<Map> fillData(EsQuery t, SearchResponse searchResponse) {
                    return example.fillData(t, searchResponse);
                }

                @Override
                public List<Map> onError(EsQuery t, Exception e) {
                    return example.onError(t, e);
                }
            });
            System.out.println("EsSearchProcesser hits: " + hits);
        }
    }
}
