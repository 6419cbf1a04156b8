package com.garneno.bridge.rocketmq.retry;

/**
 * 重试策略，由 {@link RetryStrategyHandler} 的子类提供
 */
public interface RetryStrategy {

    /**
     * 第 retryCount 次重试的延时（毫秒）
     *
     * @param retryCount 本次重试次数，从 1 开始
     * @return 延时毫秒数；-1 表示重试次数已用完
     */
    long getTtl(int retryCount);

}
