package com.garneno.bridge.flowtask;

/**
 * @Descrp: 流程节点要被 - @{link FlowTaskManager } 编排、执行
 */
public interface IFlowTaskNode<T extends IFlowContext> {
    /**
     * 节点：是否异步
     */
    boolean isAsync();

    /**
     * 节点：执行的任务
     * success ： 返回true
     * fail ： 返回false、 exception
     */
    boolean doTask(T context);
}
