package com.garneno.bridge.flowtask;

/**
 * @Descrp: 同步可回滚流程节点要被 - @{link FlowTaskManager } 编排、执行
 */
public interface IFlowSyncRollTaskNode<T extends IFlowContext> {
    /**
     * 节点：执行的任务
     * success ： 返回true
     * fail ： 返回false、 throw ex
     */
    boolean doTask(T context);

    /**
     * 节点：补偿任务
     */
    void doRollbackTask(T context);
}
