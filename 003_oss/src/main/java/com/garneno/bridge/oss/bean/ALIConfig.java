/*
 * Holds settings bound from bridge.oss.aliconfig. Endpoints and region fall back to their defaults
 * when unset, while the key pair and bucket names stay null unless configured.
 */
package com.garneno.bridge.oss.bean;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "bridge.oss.aliconfig")
public class ALIConfig {

    private String stsEndpoint = "https://sts.aliyuncs.com";
    private String ossEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    private String sdkOssEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    private String accessKeyId;
    private String accessKeySecret;

    private String regionId = "cn-hangzhou";

    private String publicBucketName;// 公共资源空间
    private String bucketName;// 私有资源空间
	private String communityBucketName; //社区
	private String privateBucketName; //社区私密空间

}
