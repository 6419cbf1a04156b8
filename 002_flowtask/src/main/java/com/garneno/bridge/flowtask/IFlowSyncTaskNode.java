package com.garneno.bridge.flowtask;

/**
 * @Descrp: 同步流程节点要被 - @{link FlowTaskManager } 编排、执行
 */
public interface IFlowSyncTaskNode<T extends IFlowContext> {
    /**
     * 节点：执行的任务
     * success ： 返回true
     * fail ： 返回false、 exception
     */
    boolean doTask(T context);
}
