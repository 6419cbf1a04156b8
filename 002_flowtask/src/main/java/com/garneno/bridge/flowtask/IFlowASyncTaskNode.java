package com.garneno.bridge.flowtask;

/**
 * @Descrp: 异步流程节点要被 - @{link FlowTaskManager } 编排、执行
 */
public interface IFlowASyncTaskNode<T extends IFlowContext> {
    /**
     * 节点：执行的任务
     * success ： 返回true
     * fail ： 返回false、 throw ex
     */
    boolean doTask(T context);
}
