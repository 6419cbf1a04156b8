/*
 * Builds the object-storage service bean from bound configuration. ossService reads the storage
 * type from BridgeOssProperties, and only for ALI does it call aliOssService. That method creates
 * an ACS client and an OSS client from the ALIConfig key pair and hands both, with the config, to
 * ALIOssServiceImpl. Any other type produces a null bean.
 */
package com.garneno.bridge.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.profile.DefaultProfile;
import com.garneno.bridge.oss.bean.ALIConfig;
import com.garneno.bridge.oss.bean.BridgeOssProperties;
import com.garneno.bridge.oss.constant.OssType;
import com.garneno.bridge.oss.service.OssService;
import com.garneno.bridge.oss.service.impl.ALIOssServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@EnableConfigurationProperties({
        BridgeOssProperties.class,
        ALIConfig.class,
})
public class BridgeOssAutoConfiguration {
	
    @Autowired
    private BridgeOssProperties properties;
    @Autowired
    private ALIConfig aliConfig;
    @Autowired
    private Environment env;
    
    private static final String CN_NORTHWEST_1 = "cn-northwest-1";


    @Bean
    public OssService ossService() {
        // A null type also fails this check, since equals on the enum constant returns false for
        // null, so an unset type yields no service.
        if (!OssType.ALI.equals(properties.getType())) {
            return null;
        }
        return aliOssService();
    }
    
    // This method has no @Bean annotation, so every call builds two fresh clients; here only
    // ossService calls it.
    public ALIOssServiceImpl aliOssService() {
        // The ACS profile takes regionId, while the OSS client below uses sdkOssEndpoint instead
        // of ossEndpoint.
        DefaultAcsClient acsClient = new DefaultAcsClient(DefaultProfile.getProfile(aliConfig.getRegionId(), aliConfig.getAccessKeyId(), aliConfig.getAccessKeySecret()));

        OSS ossClient = new OSSClientBuilder().build(aliConfig.getSdkOssEndpoint(), aliConfig.getAccessKeyId(), aliConfig.getAccessKeySecret());
        return new ALIOssServiceImpl(acsClient, ossClient, aliConfig);
    }

}
