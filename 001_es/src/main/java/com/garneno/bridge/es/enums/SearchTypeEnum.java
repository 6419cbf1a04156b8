/*
 * Holds search type constants together with the lowercase string that getSearchType returns.
 */
package com.garneno.bridge.es.enums;

public enum SearchTypeEnum {

    DFS_QUERY_THEN_FETCH("dfs_query_then_fetch")
    ;

    String searchType;

    SearchTypeEnum(String searchType) {
        this.searchType = searchType;
    }

    public String getSearchType() {
        return searchType;
    }

}
