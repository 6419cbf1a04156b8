/*
 * Query input for the examples; Lombok @Data generates accessors, and paging starts at page 1 with
 * 10 hits.
 */
package com.garneno.bridge.example.es;

import lombok.Data;

/**
 * 查询要素：索引、字段 = 值、分页
 */
@Data
public class EsQuery {
    private String index;
    private String field;
    private String value;
    private int pageIndex = 1;
    private int pageSize = 10;
}
