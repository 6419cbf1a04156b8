/*
 * Declares two enum constants, AWS and ALI, naming the OSS backends.
 */
package com.garneno.bridge.oss.constant;

public enum OssType {
    AWS,
    ALI
}
