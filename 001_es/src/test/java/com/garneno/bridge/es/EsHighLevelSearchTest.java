/*
 * Integration tests that start a one-node Elasticsearch cluster on free local ports and index
 * twelve goods documents. They then drive the search layer through Spring contexts built from the
 * auto-configuration plus one test service bean. The cluster is shared by every test, while each
 * contextRunner.run call builds a fresh context and so a fresh GoodsSearchService with an empty
 * error list. The tests cover four things: lookup through the holder by class name, the processer
 * callback path giving the same hits as the service, the unpaged search and the onError path. They
 * also check that concurrent first use of one address yields a single client.
 */
package com.garneno.bridge.es;

import com.garneno.bridge.es.base.BaseEsHighLevelSearchService;
import com.garneno.bridge.es.base.IEsHighLevelSearchService;
import com.garneno.bridge.es.config.EsHighLevelAutoConfiguration;
import com.garneno.bridge.es.manage.EsHighLevelManager;
import com.garneno.bridge.es.manage.EsHighLevelServiceHolder;
import com.garneno.bridge.es.manage.EsSearchProcesser;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.Data;
import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.http.HttpServerTransport;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;

class EsHighLevelSearchTest {

    static ElasticsearchClusterRunner runner;
    static ApplicationContextRunner contextRunner;

    @BeforeAll
    static void startNode() throws Exception {
        Path base = Files.createTempDirectory("es-test");
        runner = new ElasticsearchClusterRunner();
        // Single-node discovery lets the node form a cluster alone, and both ports come from
        // freePort so parallel builds do not clash on fixed defaults.
        runner.onBuild((number, settings) -> {
            settings.put("network.host", "127.0.0.1");
            settings.put("discovery.type", "single-node");
            settings.put("http.port", freePort());
            settings.put("transport.port", freePort());
        }).build(ElasticsearchClusterRunner.newConfigs().basePath(base.toString())
                .numOfNode(1).clusterName("bridge-test").disableESLogger());
        // Waits until the cluster is at least yellow, so the port lookup and the inserts below do
        // not hit a node that is still starting.
        runner.ensureYellow();
        // The HTTP port is read back from the running node, so the context below points at the
        // address actually bound.
        int port = runner.getInstance(HttpServerTransport.class).boundAddress().publishAddress().getPort();
        // 12 documents, snake_case field names; "red" for even ids
        for (int i = 0; i < 12; i++) {
            // Ids 0 to 11 give six red documents (even ids) and six blue ones (odd ids), each with
            // goods_name "goods <id>".
            runner.insert("goods", String.valueOf(i),
                    "{\"goods_id\":" + i + ",\"goods_name\":\"goods " + i + "\",\"color\":\"" + (i % 2 == 0 ? "red" : "blue") + "\"}");
        }
        // Without this refresh, newly indexed documents may not be searchable yet, and the hit
        // counts asserted below could come back short.
        runner.refresh();
        // The address is given without a scheme, so these searches use the manager's default
        // scheme for this host and port.
        contextRunner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(EsHighLevelAutoConfiguration.class))
                .withUserConfiguration(SearchConfig.class)
                .withPropertyValues("jzt.es.high-level-address=127.0.0.1:" + port);
    }

    @AfterAll
    static void stopNode() throws Exception {
        runner.close();
        runner.clean();
    }

    static int freePort() {
        // Port 0 lets the OS pick a free port, and try-with-resources closes the socket so the
        // node can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void serviceFoundByClassNameFillsCamelCaseDtos() {
        contextRunner.run(ctx -> {
            // The holder is asked by fully qualified class name, so the test depends on the holder
            // registering the Spring bean under that name.
            IEsHighLevelSearchService<GoodsQuery, List<GoodsDTO>> service = ctx.getBean(EsHighLevelServiceHolder.class)
                    .getSearchService(GoodsSearchService.class.getName());
            // The red term query with page size 5 on page 1 must return five hits, every one with
            // an even goods_id.
            List<GoodsDTO> goods = service.searchData(new GoodsQuery("goods", "color", "red", 5));
            assertThat(goods).hasSize(5).allSatisfy(g -> assertThat(g.getGoodsId() % 2).isZero());
            // goods_name in the source must reach the camelCase goodsName property, so this checks
            // the snake_case-to-camelCase mapping done by fillList.
            assertThat(goods).extracting(GoodsDTO::getGoodsName).allMatch(n -> n.startsWith("goods "));
        });
    }

    @Test
    void processerGivesSameHitsAsService() {
        contextRunner.run(ctx -> {
            GoodsSearchService service = ctx.getBean(GoodsSearchService.class);
            GoodsQuery query = new GoodsQuery("goods", "color", "blue", 3);
            EsSearchProcesser<GoodsQuery, List<GoodsDTO>> processer = ctx.getBean(EsSearchProcesser.class);
            // The callback reuses the service's own query building and the same fillList call, so
            // any difference in hits would come from the processer itself.
            List<GoodsDTO> hits = processer.doSearchData("goods", query, new EsSearchProcesser.IProcessCallback<GoodsQuery, List<GoodsDTO>>() {
                public void buildQuery(GoodsQuery q, SearchRequest request) {
                    service.buildQuery(q, request);
                }

                public List<GoodsDTO> fillData(GoodsQuery q, SearchResponse response) {
                    return EsSearchProcesser.FillHandler.fillList(response, GoodsDTO.class);
                }

                public List<GoodsDTO> onError(GoodsQuery q, Exception e) {
                    return null;
                }
            });
            // The equality check relies on the equals generated by @Data, and on the goods_id sort
            // giving both searches the same order.
            assertThat(hits).hasSize(3).isEqualTo(service.searchData(query));
        });
    }

    @Test
    void noSizeTakesManagerDefaultPageSize() {
        // With pageSize null, buildQuery sets no from or size, so the manager's default page size
        // must be at least 12 to return all twelve documents. goods_name is analysed text, so the
        // term "goods" matches every document.
        contextRunner.run(ctx -> assertThat(ctx.getBean(GoodsSearchService.class)
                .searchData(new GoodsQuery("goods", "goods_name", "goods", null))).hasSize(12));
    }

    @Test
    void missingIndexEndsInOnError() {
        contextRunner.run(ctx -> {
            GoodsSearchService service = ctx.getBean(GoodsSearchService.class);
            // A missing index makes the search fail, so the base class calls onError. onError
            // records the exception once and returns null, which doSearchData passes back.
            assertThat(service.searchData(new GoodsQuery("no_such_index", "color", "red", 5))).isNull();
            assertThat(service.errors).hasSize(1);
        });
    }

    @Test
    void concurrentFirstUseOfAnAddressMakesOneClientAndKeepsHttps() {
        contextRunner.run(ctx -> {
            EsHighLevelManager manager = ctx.getBean(EsHighLevelManager.class);
            // Nothing needs to listen on this port, because the test compares client instances and
            // reads the scheme without sending a request.
            int port = 9443;
            // The latch holds all eight tasks until countDown, so their first calls for the
            // address race each other.
            CountDownLatch start = new CountDownLatch(1);
            ExecutorService pool = Executors.newFixedThreadPool(8);
            List<Future<RestHighLevelClient>> clients = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                // a new String per thread, as each request builds its own
                Callable<RestHighLevelClient> first = () -> {
                    start.await();
                    return manager.getReadHighLevelClient("https://127.0.0.1:" + port);
                };
                clients.add(pool.submit(first));
            }
            start.countDown();
            RestHighLevelClient client = clients.get(0).get();
            for (Future<RestHighLevelClient> other : clients) {
                // isSameAs compares identity, so all eight calls must return the one cached client
                // and not equal copies of it.
                assertThat(other.get()).isSameAs(client);
            }
            pool.shutdown();
            // The https prefix in the address must become the node's scheme and not be replaced by
            // a default.
            assertThat(client.getLowLevelClient().getNodes().get(0).getHost().getSchemeName()).isEqualTo("https");
        });
    }

    @Data
    static class GoodsDTO {
        private Integer goodsId;
        private String goodsName;
        private String color;
    }

    @Data
    static class GoodsQuery {
        private final String index;
        private final String field;
        private final String value;
        private final Integer pageSize;
    }

    static class GoodsSearchService extends BaseEsHighLevelSearchService<GoodsQuery, List<GoodsDTO>>
            implements IEsHighLevelSearchService<GoodsQuery, List<GoodsDTO>> {

        /**
         * Each context creates its own bean, so each test starts with this list empty.
         */
        final List<Exception> errors = new ArrayList<>();

        @Override
        public List<GoodsDTO> searchData(GoodsQuery query) {
            return doSearchData(query.getIndex(), query);
        }

        @Override
        protected void buildQuery(GoodsQuery query, SearchRequest searchRequest) {
            SearchSourceBuilder source = new SearchSourceBuilder()
                    .query(QueryBuilders.boolQuery().must(QueryBuilders.termQuery(query.getField(), query.getValue())))
                    .sort("goods_id");
            if (query.getPageSize() != null) {
                // Paging is set only when a page size is given, so a null size leaves from and
                // size to the defaults applied elsewhere.
                source.from((int) getAcitionFrom(1, query.getPageSize())).size(query.getPageSize());
            }
            searchRequest.source(source);
        }

        @Override
        protected List<GoodsDTO> fillData(GoodsQuery query, SearchResponse searchResponse) {
            return FillHandler.fillList(searchResponse, GoodsDTO.class);
        }

        @Override
        protected List<GoodsDTO> onError(GoodsQuery query, Exception e) {
            errors.add(e);
            return null;
        }
    }

    @Configuration
    static class SearchConfig {
        @Bean
        GoodsSearchService goodsSearchService() {
            return new GoodsSearchService();
        }
    }
}
