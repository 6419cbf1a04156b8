package com.garneno.bridge.es.base;

/**
 Elasticsearch(简称ES)高版本客户端查询操作接口，请通过本接口进行ES查询
 样例 es中查询：
 {
     "query":{
     "bool":{
         "must":[
             {
                 "term":{
                     "bpm_drug_id":"dasu"
                 }
             }
             ],
             "must_not":[

         ]
         }
     },
        "from":0,
        "size":10,
        "sort":[

     ]
 }
    调用doSearchData方法 build索引名称、查询条件、结果填充方法等
 p.s:
    T:查询要素，如索引名称、分页条件、查询条件等都可以封装为查询要素DTO，方便统一查询 eg:...Query...
    K:结果填充，请封装为ES搜索结果实体 eg:...Page...
 */
public interface IEsHighLevelSearchService<T, K> {

    //查询接口

    /***
     * 根据查询条件查询结果，需要自己处理分页及构建DSL查询语句
     * @param t 查询要素
     * @return
     */
    K searchData(T t);

}
