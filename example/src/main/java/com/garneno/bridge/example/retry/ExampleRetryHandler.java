/*
 * Test consumer for the retry base class. Each handleMessage call counts a delivery, logs the
 * body, the RETRY_COUNT and ORIGINAL_MSG_ID properties and the msgId, and asks for redelivery
 * until the count passes example.retry.failures. Either a success or handleOverMaxRetryTimes
 * releases the latch that RetryExample waits on.
 */
package com.garneno.bridge.example.retry;

import com.garneno.bridge.rocketmq.retry.RetryStrategy;
import com.garneno.bridge.rocketmq.retry.RetryStrategyHandler;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 前 example.retry.failures 次投递消费失败，之后成功；第 n 次重试延时 n 秒，最多 3 次
 */
@Component
public class ExampleRetryHandler extends RetryStrategyHandler {

    @Autowired
    private RocketMQTemplate rocketMQTemplate;

    @Value("${example.retry.failures:0}")
    private int failures;

    /**
     * Counts every delivery this bean sees, retries included; it is atomic because consumer
     * threads can call handleMessage at the same time.
     */
    private final AtomicInteger deliveries = new AtomicInteger();

    /**
     * Package-private so that RetryExample can await it; after the first countDown, further calls
     * do nothing.
     */
    final CountDownLatch done = new CountDownLatch(1);

    @Override
    protected RocketMQTemplate getRocketMQTemplate() {
        return rocketMQTemplate;
    }

    @Override
    protected RetryStrategy getRetryStrategy() {
        // Worked values: retry 1 gives 1000, retry 2 gives 2000, retry 3 gives 3000, and retry 4
        // gives -1.
        return retryCount -> retryCount <= 3 ? 1000L * retryCount : -1;
    }

    @Override
    protected ConsumeConcurrentlyStatus handleMessage(MessageExt messageExt) {
        int delivery = deliveries.incrementAndGet();
        System.out.printf("%s delivery %d: body=%s RETRY_COUNT=%s ORIGINAL_MSG_ID=%s msgId=%s%n", LocalTime.now(), delivery,
                new String(messageExt.getBody(), StandardCharsets.UTF_8), messageExt.getProperty(RETRY_COUNT),
                messageExt.getProperty(ORIGINAL_MSG_ID), messageExt.getMsgId());
        // With failures=2, deliveries 1 and 2 return RECONSUME_LATER and delivery 3 succeeds; with
        // the default 0 the first delivery succeeds.
        if (delivery <= failures) {
            return ConsumeConcurrentlyStatus.RECONSUME_LATER;
        }
        System.out.println("consumed");
        done.countDown();
        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
    }

    @Override
    protected void handleOverMaxRetryTimes(MessageExt messageExt) {
        System.out.println("retries used up, giving up on " + messageExt.getProperty(ORIGINAL_MSG_ID));
        done.countDown();
    }
}
