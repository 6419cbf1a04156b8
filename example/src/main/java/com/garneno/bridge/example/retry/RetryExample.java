/*
 * Sends one message with RocketMQTemplate, then starts a plain push consumer on the same topic.
 * The consumer's listener passes the first message of each batch to
 * ExampleRetryHandler.dispatchMessage. The program waits up to two minutes on the handler's latch,
 * then shuts the consumer down and closes the context.
 */
package com.garneno.bridge.example.retry;

import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 用法：RetryExample &lt;topic&gt; &lt;payload&gt; &lt;failures&gt;（broker 见 stubs/rocketmq/start.sh）
 */
@SpringBootApplication
public class RetryExample {

    public static void main(String[] args) throws Exception {
        String topic = args[0];
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(RetryExample.class)
                .web(WebApplicationType.NONE).properties("example.retry.failures=" + args[2]).run()) {
            ExampleRetryHandler handler = ctx.getBean(ExampleRetryHandler.class);
            System.out.println("sent: " + ctx.getBean(RocketMQTemplate.class).syncSend(topic, args[1]).getMsgId());

            DefaultMQPushConsumer consumer = new DefaultMQPushConsumer("bridge-example-consumer");
            consumer.setNamesrvAddr(ctx.getEnvironment().getProperty("rocketmq.name-server"));
            // 新 topic 的第一条消息不漏掉
            consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
            consumer.subscribe(topic, "*");
            // Only msgs.get(0) is handled; the default consumeMessageBatchMaxSize of 1 keeps each
            // call to one message.
            consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> handler.dispatchMessage(msgs.get(0)));
            consumer.start();
            // The boolean that await returns is ignored, so a timeout also goes on to shutdown
            // without any message.
            handler.done.await(2, TimeUnit.MINUTES);
            consumer.shutdown();
        }
    }
}
