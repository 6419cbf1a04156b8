/*
 * Binds a list under bridge.sign; relaxed binding maps the field to bridge.sign.access-token, and
 * it stays null when the key is absent.
 */
package com.garneno.bridge.sign.autoconfigure;

import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 签名校验配置：请求头 sign 须为其中之一
 */
@Data
@ConfigurationProperties(prefix = "bridge.sign")
public class SignatureProperties {

    private List<String> accessToken;

}
