/*
 * Carries the three STS credential parts; Lombok @Data generates getters, setters, equals and
 * toString.
 */
package com.garneno.bridge.oss.dto;

import lombok.Data;

/**
 * 阿里云 STS 临时凭证，用于生成预签名下载地址
 */
@Data
public class AliOSSTokenDTO {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

}
