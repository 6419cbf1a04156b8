/*
 * Holds one public string constant, OSS_ENCRYPT_KEY, with the fixed value oss-encrypt-key.
 */
package com.garneno.bridge.oss.constant;

public class OssConstant {

    /** oss加密key **/
    public static final String OSS_ENCRYPT_KEY = "oss-encrypt-key";

}
