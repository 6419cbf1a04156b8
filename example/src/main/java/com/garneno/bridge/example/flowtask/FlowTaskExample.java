/*
 * Command-line demo that builds flow nodes from its arguments and runs them through each of
 * FlowTaskManager's four runners in turn, sharing one pool of four threads. Each run gets new
 * nodes and a new context, and that context prints the tasks it ran when it is released. A node
 * prints its name and the thread it ran on, so async nodes show up on pool threads. A runner's
 * result or exception is printed, and the next runner still runs.
 */
package com.garneno.bridge.example.flowtask;

import com.garneno.bridge.flowtask.FlowTaskManager;
import com.garneno.bridge.flowtask.IFlowASyncTaskNode;
import com.garneno.bridge.flowtask.IFlowContext;
import com.garneno.bridge.flowtask.IFlowSyncRollTaskNode;
import com.garneno.bridge.flowtask.IFlowSyncTaskNode;
import com.garneno.bridge.flowtask.IFlowTaskNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用法：FlowTaskExample &lt;node&gt;…，如 FlowTaskExample a ~b ~c d! e
 * 前缀 ~ 为异步节点，后缀 ! 任务返回 false，后缀 ? 任务抛异常；依次用四种流程执行
 */
public class FlowTaskExample {

    /** 记录执行过的节点，释放时打印 */
    static class ExampleContext implements IFlowContext {
        /**
         * Async nodes append from pool threads, so the list is synchronized.
         */
        final List<String> ran = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void release() {
            System.out.println("  context released, ran " + ran);
        }
    }

    static class ExampleNode implements IFlowTaskNode<ExampleContext>, IFlowSyncTaskNode<ExampleContext>,
            IFlowASyncTaskNode<ExampleContext>, IFlowSyncRollTaskNode<ExampleContext> {
        final String name;
        final boolean async;
        final boolean fails;
        final boolean throwing;

        ExampleNode(String arg) {
            async = arg.startsWith("~");
            fails = arg.endsWith("!");
            throwing = arg.endsWith("?");
            // Strips the ~ prefix and one trailing ! or ? marker, so "~b" becomes b, "d!" becomes
            // d and "c?" becomes c.
            name = arg.substring(async ? 1 : 0, arg.length() - (fails || throwing ? 1 : 0));
        }

        @Override
        public boolean isAsync() {
            return async;
        }

        @Override
        public boolean doTask(ExampleContext context) {
            // The thread name shows whether the node ran on the caller's thread or on a pool
            // thread.
            System.out.println("  task " + name + " [" + Thread.currentThread().getName() + "]");
            context.ran.add(name);
            if (throwing) {
                throw new IllegalStateException("task " + name + " failed");
            }
            return !fails;
        }

        @Override
        public void doRollbackTask(ExampleContext context) {
            System.out.println("  rollback " + name);
        }
    }

    /**
     * The runners may throw checked exceptions, which Runnable or Supplier would not allow.
     */
    interface Flow {
        boolean run(ExampleContext context) throws Exception;
    }

    public static void main(String[] args) {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            // nodes(args) is called inside each lambda, so every runner gets its own node list.
            run("doFlowTask", context -> FlowTaskManager.doFlowTask("example", pool, context, nodes(args)));
            run("doSyncFlowTask", context -> FlowTaskManager.doSyncFlowTask("example", context, nodes(args)));
            run("doAsyncFlowTask", context -> FlowTaskManager.doAsyncFlowTask("example", pool, context, nodes(args)));
            run("doSyncRollFlowTask", context -> FlowTaskManager.doSyncRollFlowTask("example", context, nodes(args)));
        } finally {
            // The fixed pool's threads would otherwise keep the JVM alive after main returns.
            pool.shutdown();
        }
    }

    /** 每个流程一份新列表 */
    @SuppressWarnings("unchecked")
    static <N> List<N> nodes(String[] args) {
        List<N> nodes = new ArrayList<>();
        for (String arg : args) {
            nodes.add((N) new ExampleNode(arg));
        }
        return nodes;
    }

    static void run(String flowName, Flow flow) {
        System.out.println(flowName + ":");
        try {
            // Each runner gets a new context, so the printed list of ran nodes covers only that
            // runner.
            System.out.println("  result " + flow.run(new ExampleContext()));
        } catch (Exception e) {
            // Catching here lets the remaining runners still run after one of them throws.
            System.out.println("  exception " + e);
        }
    }
}
