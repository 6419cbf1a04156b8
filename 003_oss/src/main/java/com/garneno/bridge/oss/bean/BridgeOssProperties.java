/*
 * Binds settings under bridge.oss: storage type, regions, ffmpeg path, endpoint domains and bucket
 * mappings. Each map is pre-filled by an anonymous HashMap initializer, so defaults exist until
 * configuration supplies its own entries.
 */
package com.garneno.bridge.oss.bean;

import com.garneno.bridge.oss.constant.OssType;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "bridge.oss")
public class BridgeOssProperties {
	
    private String region;
    
    private String sdkRegion;
    
    /**
     * 存储类型
     * {@link OssType}
     */
    private OssType type;
    
    private String ffmpegPath;
    
    /**
     * The auto-configuration autowires the separately bound ALIConfig bean, not this nested field.
     */
    private ALIConfig aliconfig;
    
    /**
     * oss bucket 对应静态网址
     */
    private Map<String, String> bucketNameStaticUrlMap = new HashMap<String, String>() {
		{
			// Keys are the bucket names that appear as values in customBucketAliBucketMap, so a
			// custom name chains through both maps. For example "s" maps to "s-yyjzt-com", which
			// maps to its static host.
			put("s-yyjzt-com", "s.demo-corp.example");
			put("s-pri-yyjzt-com", "s-pri.demo-corp.example");
			put("s-pri-test-yyjzt-com", "s-pri.test.demo-corp.example");
			put("s-test-yyjzt-com", "s.test.demo-corp.example");
		}
	};
	
	/**
	 * 自定义 endpoint 域名
	 */
	private String customOssEndpointDomain = "demo-corp.example";
	
	/**
	 * 阿里云 oss endpoint域名
	 */
	private String aliOssEndpointDomain = "oss-cn-hangzhou.aliyuncs.com";
	
	/**
	 * 阿里云内网 oss endpoint域名
	 */
	private String aliOssInternalEndpointDomain = "oss-cn-hangzhou-internal.aliyuncs.com";
	
	/**
	 * 自定义的名称与阿里oss名称对应关系（custom --> ali）
	 */
	private Map<String, String> customBucketAliBucketMap = new HashMap<String, String>(){{
		put("s", "s-yyjzt-com");
		put("s-pri", "s-pri-yyjzt-com");
		put("s-pri.test", "s-pri-test-yyjzt-com");
		put("s.test", "s-test-yyjzt-com");
	}};
	
	/**
	 * 私密空间特殊域名对应关系 (special url --> origin url)
	 */
	private Map<String, String> priBucketSpecialDomainMap = new HashMap<String, String>() {
		{
			// Keys are a host plus a "pri/" path prefix, and each maps to the matching private
			// host with that prefix removed.
			put("s.demo-corp.example/pri/", "s-pri.demo-corp.example/");
			put("s.test.demo-corp.example/pri/", "s-pri.test.demo-corp.example/");
		}
	};
	
	/**
	 * 下载连接有效时间
	 */
	private long downlodDurationSeconds = 3600;
}
