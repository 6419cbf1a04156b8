/*
 * Runs a subclass's message handler and, when it asks for RECONSUME_LATER, sends the body again to
 * the same topic with a delay instead of returning that status. The retry count and the first
 * message's id travel with each copy as the RETRY_COUNT and ORIGINAL_MSG_ID properties, so every
 * resend knows its history. When the strategy returns -1, the message goes to
 * handleOverMaxRetryTimes and is acknowledged. Subclasses supply the template, handler, strategy
 * and overflow action.
 */
package com.garneno.bridge.rocketmq.retry;

import cn.hutool.core.util.StrUtil;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

public abstract class RetryStrategyHandler {

    private static final Logger log = LoggerFactory.getLogger(RetryStrategyHandler.class);

    /**
     * Property key holding the attempt number of a resent copy; the first resend carries "1".
     */
    public static final String RETRY_COUNT = "RETRY_COUNT";

    public static final String ORIGINAL_MSG_ID = "ORIGINAL_MSG_ID";

    /**
     * 获取 {@link RocketMQTemplate}
     */
    protected abstract RocketMQTemplate getRocketMQTemplate();

    protected abstract ConsumeConcurrentlyStatus handleMessage(MessageExt messageExt);

    /**
     * 处理超过最大重试次数的消息
     *
     * @param messageExt 消息
     */
    protected abstract void handleOverMaxRetryTimes(MessageExt messageExt);

    /**
     * 获取重试策略
     */
    protected abstract RetryStrategy getRetryStrategy();

    /**
     * Only RECONSUME_LATER leads to a resend; every other status from handleMessage is returned
     * unchanged.
     */
    public ConsumeConcurrentlyStatus dispatchMessage(MessageExt messageExt) {
        ConsumeConcurrentlyStatus consumeConcurrentlyStatus = handleMessage(messageExt);
        if (ConsumeConcurrentlyStatus.RECONSUME_LATER.equals(consumeConcurrentlyStatus)) {
            //重试
            return handleRetry(messageExt);
        }
        return consumeConcurrentlyStatus;
    }

    /**
     * 重试
     */
    protected ConsumeConcurrentlyStatus handleRetry(MessageExt messageExt) {

        //获取最新一次的重试次数
        int retryCount = 0;
        // With no property the count becomes 1; with "2" it becomes 3. A non-numeric value makes
        // Integer.valueOf throw.
        String lastRetryCount = messageExt.getProperty(RETRY_COUNT);
        if (StringUtils.isNotBlank(lastRetryCount)) {
            retryCount = Integer.valueOf(lastRetryCount) + 1;
        } else {
            retryCount += 1;
        }

        String topic = messageExt.getTopic();
        RetryStrategy retryStrategy = getRetryStrategy();
        if (Objects.isNull(retryStrategy)) {
            // 没有获取到重试策略，抛出异常
            String errorMsg = StrUtil.format("重试策略为空！请配置重试策略之后再使用 topic:{} msgId:{}", topic, messageExt.getMsgId());
            log.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

        // The value is used as the delay in milliseconds; -1 means no attempts are left.
        long ttl = retryStrategy.getTtl(retryCount);
        //重试次数达到上限，直接返回成功
        if (ttl == -1) {
            log.warn("重试消息发送失败 到达最大重试次数，请执行后续处理 topic:{} lastRetryCount:{}  msgId:{}", topic, lastRetryCount, messageExt.getMsgId());
            handleOverMaxRetryTimes(messageExt);
            // Success is returned so the broker does not redeliver a message that has already been
            // passed to handleOverMaxRetryTimes.
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        }

        //投递重试消息
        SendResult sendResult = null;
        String originalMsgId = messageExt.getProperty(ORIGINAL_MSG_ID);
        // On the first retry the message's own id becomes the original id; later copies keep the
        // id carried in their property.
        if (retryCount == 1) {
            originalMsgId = messageExt.getMsgId();
        }
        try {
            String jsonData = new String(messageExt.getBody(), StandardCharsets.UTF_8);
            MessageBuilder<String> stringMessageBuilder = MessageBuilder.withPayload(jsonData)
                    .setHeader(RETRY_COUNT, String.valueOf(retryCount));
            if (StringUtils.isNotBlank(originalMsgId)) {
                stringMessageBuilder.setHeader(ORIGINAL_MSG_ID, originalMsgId);
            }
            Message sendMessage = stringMessageBuilder.build();
            sendResult = this.getRocketMQTemplate().syncSendDelayTimeMills(topic, sendMessage, ttl);
        } catch (Exception e) {
            String errorMsg = StrUtil.format("重试消息发送异常 topic:{} retryCount:{} ttl:{} originalMsgId:{} sendResult:{}", topic, retryCount, ttl, originalMsgId, sendResult);
            log.error(errorMsg, e);
            // A failed send throws rather than returning a status; sendResult is still null in the
            // logged text.
            throw new RuntimeException(e);
        }

        // The delayed copy stands in for redelivery, so the current message is acknowledged once
        // the broker accepts it.
        if (SendStatus.SEND_OK.equals(sendResult.getSendStatus())) {

            log.warn("重试消息发送成功 topic:{} retryCount:{} ttl:{} originalMsgId:{} msgId:{}", topic, retryCount, ttl, originalMsgId, sendResult.getMsgId());

            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        } else {
            String errorMsg = StrUtil.format("重试消息发送失败 topic:{} retryCount:{} ttl:{} originalMsgId:{} sendResult:{}", topic, retryCount, ttl, originalMsgId, sendResult);
            log.error(errorMsg);
            // Any status other than SEND_OK is treated as a failure and thrown.
            throw new RuntimeException(errorMsg);
        }

    }

}
