/*
 * Tests RetryStrategyHandler.dispatchMessage with a mocked RocketMQTemplate and an anonymous
 * handler whose consume answer, strategy and give-up hook come from test fields. On a failed
 * consume, the handler reads RETRY_COUNT from the message and asks the strategy for the next
 * count's delay. It then resends a delayed copy to the same topic with the next count and the
 * first message id, and reports CONSUME_SUCCESS. When the strategy answers -1, the message goes to
 * handleOverMaxRetryTimes and nothing is sent. A null strategy or a failed send ends in an
 * exception.
 */
package com.garneno.bridge.rocketmq.retry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.messaging.Message;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class RetryStrategyHandlerTest {

    final RocketMQTemplate template = mock(RocketMQTemplate.class);
    final List<MessageExt> givenUp = new ArrayList<>();
    /**
     * Defaults to failure, so every dispatch takes the retry path unless a test sets success.
     */
    ConsumeConcurrentlyStatus answer = ConsumeConcurrentlyStatus.RECONSUME_LATER;
    /**
     * Retry n waits 1000 times n milliseconds, so 1 gives 1000, 2 gives 2000 and 3 gives 3000.
     * From the 4th retry on it answers -1, meaning the retries are used up.
     */
    RetryStrategy strategy = retryCount -> retryCount <= 3 ? 1000L * retryCount : -1;

    final RetryStrategyHandler handler = new RetryStrategyHandler() {
        @Override
        protected RocketMQTemplate getRocketMQTemplate() {
            return template;
        }

        @Override
        protected ConsumeConcurrentlyStatus handleMessage(MessageExt messageExt) {
            return answer;
        }

        @Override
        protected void handleOverMaxRetryTimes(MessageExt messageExt) {
            givenUp.add(messageExt);
        }

        @Override
        protected RetryStrategy getRetryStrategy() {
            return strategy;
        }
    };

    /**
     * A null retryCount gives a first delivery with neither retry property set.
     */
    static MessageExt delivery(String msgId, String retryCount, String originalMsgId) {
        MessageExt messageExt = new MessageExt();
        messageExt.setTopic("orders");
        messageExt.setMsgId(msgId);
        messageExt.setBody("payload".getBytes(StandardCharsets.UTF_8));
        if (retryCount != null) {
            messageExt.putUserProperty(RetryStrategyHandler.RETRY_COUNT, retryCount);
            messageExt.putUserProperty(RetryStrategyHandler.ORIGINAL_MSG_ID, originalMsgId);
        }
        return messageExt;
    }

    void sendAnswers(SendStatus status) {
        SendResult result = new SendResult();
        result.setSendStatus(status);
        // Stubs every delayed send with the given status, so a test can choose between success and
        // a failed send.
        when(template.syncSendDelayTimeMills(anyString(), any(Message.class), anyLong())).thenReturn(result);
    }

    Message<?> sent(long delay) {
        ArgumentCaptor<Message> captor = ArgumentCaptor.forClass(Message.class);
        // Verifies exactly one send to the original topic with exactly this delay, and captures
        // the message that was sent.
        verify(template).syncSendDelayTimeMills(eq("orders"), captor.capture(), eq(delay));
        return captor.getValue();
    }

    @Test
    void firstFailureResendsWithCountOneAndOwnMsgId() {
        sendAnswers(SendStatus.SEND_OK);
        // With no count on the message, the next count is 1, so the delay is 1000 ms and the
        // message's own id becomes the original id.
        assertThat(handler.dispatchMessage(delivery("first", null, null))).isEqualTo(ConsumeConcurrentlyStatus.CONSUME_SUCCESS);
        Message<?> message = sent(1000L);
        assertThat(message.getPayload()).isEqualTo("payload");
        assertThat(message.getHeaders()).containsEntry(RetryStrategyHandler.RETRY_COUNT, "1")
                .containsEntry(RetryStrategyHandler.ORIGINAL_MSG_ID, "first");
    }

    @Test
    void laterFailureCarriesNextCountAndOriginalId() {
        sendAnswers(SendStatus.SEND_OK);
        // Count "2" becomes 3, giving 3000 ms, and the original id "first" is carried along rather
        // than replaced by "third".
        assertThat(handler.dispatchMessage(delivery("third", "2", "first"))).isEqualTo(ConsumeConcurrentlyStatus.CONSUME_SUCCESS);
        assertThat(sent(3000L).getHeaders()).containsEntry(RetryStrategyHandler.RETRY_COUNT, "3")
                .containsEntry(RetryStrategyHandler.ORIGINAL_MSG_ID, "first");
    }

    @Test
    void usedUpRetriesGiveUpWithoutSending() {
        MessageExt last = delivery("fourth", "3", "first");
        // Count 3 becomes 4 and the strategy answers -1. The message is handed to the give-up hook
        // with no resend, and CONSUME_SUCCESS is still returned.
        assertThat(handler.dispatchMessage(last)).isEqualTo(ConsumeConcurrentlyStatus.CONSUME_SUCCESS);
        assertThat(givenUp).containsExactly(last);
        verify(template, never()).syncSendDelayTimeMills(anyString(), any(Message.class), anyLong());
    }

    @Test
    void successSendsNothing() {
        answer = ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        assertThat(handler.dispatchMessage(delivery("first", null, null))).isEqualTo(ConsumeConcurrentlyStatus.CONSUME_SUCCESS);
        verify(template, never()).syncSendDelayTimeMills(anyString(), any(Message.class), anyLong());
    }

    @Test
    void missingStrategyOrFailedSendThrows() {
        strategy = null;
        assertThatThrownBy(() -> handler.dispatchMessage(delivery("first", null, null))).hasMessageContaining("重试策略为空");

        strategy = retryCount -> 1000L;
        // Any send status other than SEND_OK is treated as a failed send and raises an exception.
        sendAnswers(SendStatus.FLUSH_DISK_TIMEOUT);
        assertThatThrownBy(() -> handler.dispatchMessage(delivery("first", null, null))).hasMessageContaining("重试消息发送失败");

        when(template.syncSendDelayTimeMills(anyString(), any(Message.class), anyLong())).thenThrow(new IllegalStateException("broker down"));
        // An exception thrown by the template surfaces with the broker's message as the root
        // cause.
        assertThatThrownBy(() -> handler.dispatchMessage(delivery("first", null, null))).hasRootCauseMessage("broker down");
        // No case here reached the give-up hook, because every failure raised an exception
        // instead.
        assertThat(givenUp).isEmpty();
    }
}
