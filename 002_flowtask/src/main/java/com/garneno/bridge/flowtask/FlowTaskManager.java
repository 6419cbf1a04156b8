/*
 * Runs ordered lists of task nodes against an optional shared context: one after another, all at
 * once on a caller-supplied ExecutorService, or mixed, where each run of consecutive async nodes
 * is batched and awaited before the next sync node starts. Each flow stops at the first node that
 * returns false, and the rollback flow then undoes the nodes that completed, newest first. The
 * mixed, sync and rollback flows call context.release() in a finally block, so it runs after
 * success, failure or an exception; doAsyncFlowTask has no such block. Nodes in one async batch
 * get the same context object on different pool threads.
 */
package com.garneno.bridge.flowtask;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowTaskManager {
    private final static Logger log = LoggerFactory.getLogger(FlowTaskManager.class);

    /**
     * 无上下文同步/异步流程
     *
     * @param note
     * @param threadPool
     * @param nodes
     * @param <T>
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static <T extends IFlowContext> boolean doFlowTask(String note, ExecutorService threadPool, List<IFlowTaskNode> nodes) throws InterruptedException, ExecutionException {
        // With a null context, every node receives null and the finally block skips release.
        return doFlowTask(note, threadPool, null, nodes);
    }

    /**
     * 基于上下文同步/异步流程
     *
     * @param note
     * @param threadPool
     * @param context
     * @param nodes
     * @param <T>
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static <T extends IFlowContext> boolean doFlowTask(String note, ExecutorService threadPool, T context, List<IFlowTaskNode> nodes) throws InterruptedException, ExecutionException {
        // Starting at true means an empty node list returns true without running anything.
        boolean result = true;
        // Buffers the current run of async nodes; doPartAsyncFlowTask clears it after each batch,
        // so the next run starts empty.
        List<IFlowTaskNode> asyncNodes = new ArrayList<>();
        try {
            for (int i = 0; i < nodes.size(); i++) {
                IFlowTaskNode currentNode = nodes.get(i);
                if (currentNode.isAsync()) {
                    asyncNodes.add(currentNode);
                    // A trailing run of async nodes has no later sync node to flush it, so the
                    // last index runs it here. Example: A(async), B(async), C(sync), D(async) runs
                    // batch [A,B], then C, then batch [D].
                    if (i == nodes.size() - 1) {
                        result = doPartAsyncFlowTask(note, threadPool, context, asyncNodes);
                    }
                } else {
                    //汇集之前的异步任务批量执行
                    result = doPartAsyncFlowTask(note, threadPool, context, asyncNodes);
                    if (result) {
                        result = currentNode.doTask(context);
                    }
                }
                // Returning early still passes through the finally block, so the context is
                // released on failure too.
                if (!result) {
                    return result;
                }
            }
        } finally {
            if (Objects.nonNull(context)) {
                context.release();
            }
        }
        return result;
    }


    /**
     * 无上下文同步可回滚流程
     *
     * @param note
     * @param nodes
     * @return
     */
    public static <T extends IFlowContext> boolean doSyncRollFlowTask(String note, List<IFlowSyncRollTaskNode> nodes) {
        return doSyncRollFlowTask(note, null, nodes);
    }

    /**
     * 基于上下文同步可回滚流程
     *
     * @param note
     * @param context
     * @param nodes
     * @param <T>
     * @return
     */
    public static <T extends IFlowContext> boolean doSyncRollFlowTask(String note, T context, List<IFlowSyncRollTaskNode> nodes) {
        boolean result = true;
        // Only nodes whose doTask returned true are recorded, so the node that failed or threw is
        // never rolled back.
        List<IFlowSyncRollTaskNode> doneNode = new ArrayList<>();
        try {
            for (IFlowSyncRollTaskNode currentNode : nodes) {
                result = currentNode.doTask(context);
                if (result) {
                    doneNode.add(currentNode);
                } else {
                    log.warn("{} 非异常情况下主动回滚任务开始", note);
                    // After undoing the completed nodes, the loop stops and the false result is
                    // returned.
                    rollbackTask(note, context, doneNode);
                    break;
                }
            }
        }catch (Exception e) {
            // If the first node throws, nothing has completed, so the exception is rethrown
            // without any rollback.
            if(CollectionUtils.isEmpty(doneNode)) {
                throw e;
            }
            log.warn("{} 异常情况下回滚任务开始", note);
            rollbackTask(note, context, doneNode);
            // Rethrowing after rollback lets the caller see the original failure; the finally
            // block still releases the context.
            throw e;
        } finally {
            if (Objects.nonNull(context)) {
                context.release();
            }
        }
        return result;
    }

    /**
     * 无上下文同步流程
     *
     * @param note
     * @param nodes
     * @return
     */
    public static <T extends IFlowContext> boolean doSyncFlowTask(String note, List<IFlowSyncTaskNode> nodes) {
        return doSyncFlowTask(note, null, nodes);
    }

    /**
     * 基于上下文同步流程
     *
     * @param note
     * @param context
     * @param nodes
     * @param <T>
     * @return
     */
    public static <T extends IFlowContext> boolean doSyncFlowTask(String note, T context, List<IFlowSyncTaskNode> nodes) {
        boolean result = true;
        try {
            // Stops at the first false; an exception from a node propagates after the context is
            // released.
            for (IFlowSyncTaskNode syncNode : nodes) {
                result = syncNode.doTask(context);
                if(!result) {
                    break;
                }
            }
        } finally {
            if (Objects.nonNull(context)) {
                context.release();
            }
        }
        return result;
    }


    /**
     * 无上下文异步流程
     *
     * @param note
     * @param threadPool
     * @param nodes
     * @param <T>
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static <T extends IFlowContext> boolean doAsyncFlowTask(String note, ExecutorService threadPool, List<IFlowASyncTaskNode> nodes) throws InterruptedException, ExecutionException {
        return doAsyncFlowTask(note, threadPool, null, nodes);
    }


    /**
     * 基于上下文异步流程
     *
     * @param note
     * @param threadPool
     * @param context
     * @param nodes
     * @param <T>
     * @return
     * @throws InterruptedException
     * @throws ExecutionException
     */
    public static <T extends IFlowContext> boolean doAsyncFlowTask(String note, ExecutorService threadPool, T context, List<IFlowASyncTaskNode> nodes) throws InterruptedException, ExecutionException {

        boolean result = true;
        List<CompletableFuture<Boolean>> futureList = new ArrayList<>();
        for (IFlowASyncTaskNode asyncNode : nodes) {
            // Every node is submitted before any result is read, so all nodes run concurrently on
            // threadPool.
            CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(new Supplier<Boolean>() {
                @Override
                public Boolean get() {
                    return asyncNode.doTask(context);
                }
            }, threadPool);
            futureList.add(future);
        }
        // Waits for every node; if any node threw, join throws a CompletionException and the
        // result loop is never reached.
        CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        for (int i = 0; i < futureList.size(); i++) {
            CompletableFuture<Boolean> future = futureList.get(i);
            // All futures are complete here, so get does not block; any single false makes the
            // whole flow false.
            if (Boolean.FALSE.equals(future.get())) {
                result = false;
                break;
            }
        }
        return result;
    }


    private static <T extends IFlowContext> void rollbackTask(String note, T context, List<IFlowSyncRollTaskNode> doneNode) {
        // Reverses the caller's list in place so the most recent node is undone first: completed
        // A, B, C roll back as C, B, A.
        Collections.reverse(doneNode);
        for (IFlowSyncRollTaskNode rollbackNode : doneNode) {
            try {
                rollbackNode.doRollbackTask(context);
            } catch (Exception e1) {
                // Hutool fills only the first placeholder with note and leaves the other two for
                // SLF4J to fill with the message and the exception.
                log.error(StrUtil.format("{} 当前回滚任务异常 message:{} e:{}", note)
                        , e1.getMessage()
                        , e1
                );
            }
        }
    }

    /**
     * 汇集批量异步流程
     * @param note
     * @param threadPool
     * @param context
     * @param nodes
     * @return
     * @param <T>
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private static  <T extends IFlowContext> boolean doPartAsyncFlowTask(String note, ExecutorService threadPool, T context, List<IFlowTaskNode> nodes) throws InterruptedException, ExecutionException {

        boolean result = true;
        try {
            List<CompletableFuture<Boolean>> futureList = new ArrayList<>();
            for (IFlowTaskNode asyncNode : nodes) {
                CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(new Supplier<Boolean>() {
                    @Override
                    public Boolean get() {
                        return asyncNode.doTask(context);
                    }
                }, threadPool);
                futureList.add(future);
            }
            // With an empty node list, allOf completes at once and the method returns true.
            CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
            for (int i = 0; i < futureList.size(); i++) {
                CompletableFuture<Boolean> future = futureList.get(i);
                if (Boolean.FALSE.equals(future.get())) {
                    result = false;
                    break;
                }
            }
        } finally {
            // Clears the buffer owned by doFlowTask even when a node throws, so async nodes from
            // one batch are never run again in the next.
            nodes.clear();
        }
        return result;
    }

}
