package com.garneno.bridge.flowtask;

/**
 * @Descrp: 流程节点上下文：狭义业务上下文、线程上下文
 */
public interface IFlowContext {
    /**
     * 释放资源：
     * 资源有：线程变量
     */
    void release();
}
