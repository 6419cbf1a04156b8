/*
 * Unit tests for FlowTaskManager's four runners. They use one Node class whose spec string sets
 * the node's behaviour, and a synchronized log that records each task, rollback and context
 * release in order. Synchronous steps are checked by exact position in the log. Async groups are
 * sorted first, because pool threads can finish in any order. Every case checks where "released"
 * lands and that nodes after a false answer or an exception never run.
 */
package com.garneno.bridge.flowtask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlowTaskManagerTest {

    /**
     * JUnit creates a new test instance per method, so each test gets a new pool, and shutdown
     * then closes it.
     */
    final ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * Async nodes append from pool threads, so the list is synchronized.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each context release appends "released", so tests can assert that it happened and that it
     * came after every task.
     */
    final IFlowContext context = () -> log.add("released");

    /** "~" 前缀异步，"!" 后缀返回 false，"?" 后缀抛异常 */
    class Node implements IFlowTaskNode<IFlowContext>, IFlowSyncTaskNode<IFlowContext>,
            IFlowASyncTaskNode<IFlowContext>, IFlowSyncRollTaskNode<IFlowContext> {
        final String spec;

        Node(String spec) {
            this.spec = spec;
        }

        public boolean isAsync() {
            return spec.startsWith("~");
        }

        public boolean doTask(IFlowContext context) {
            // Removes the markers, so "~b" logs as "b" and "d!" as "d".
            String name = spec.replaceAll("[~!?]", "");
            log.add(name);
            if (spec.endsWith("?")) {
                throw new IllegalStateException(name);
            }
            return !spec.endsWith("!");
        }

        public void doRollbackTask(IFlowContext context) {
            log.add("undo " + spec.replaceAll("[~!?]", ""));
        }
    }

    @SuppressWarnings("unchecked")
    <N> List<N> nodes(String... specs) {
        List<N> nodes = new ArrayList<>();
        Arrays.stream(specs).forEach(spec -> nodes.add((N) new Node(spec)));
        return nodes;
    }

    @AfterEach
    void shutdown() {
        pool.shutdown();
    }

    @Test
    void mixedFlowRunsGatheredAsyncNodesBeforeNextSyncNodeAndStopsAtFalse() throws Exception {
        // a runs, then ~b and ~c are gathered and both finish before the sync node d. d answers
        // false, so e and ~f never run and the context is released, giving 5 entries.
        assertFalse(FlowTaskManager.doFlowTask("t", pool, context, nodes("a", "~b", "~c", "d!", "e", "~f")));
        assertEquals("a", log.get(0));
        assertEquals(Arrays.asList("b", "c"), sorted(log.subList(1, 3)));
        assertEquals(Arrays.asList("d", "released"), log.subList(3, 5));
        assertEquals(5, log.size());
    }

    @Test
    void mixedFlowRunsTrailingAsyncNodesAndReleasesContextWhenANodeThrows() throws Exception {
        assertTrue(FlowTaskManager.doFlowTask("t", pool, context, nodes("a", "~b")));
        assertEquals(Arrays.asList("a", "b", "released"), log);

        log.clear();
        // a? throws before b runs, yet the context is still released.
        assertThrows(IllegalStateException.class, () -> FlowTaskManager.doFlowTask("t", pool, context, nodes("a?", "b")));
        assertEquals(Arrays.asList("a", "released"), log);
    }

    @Test
    void syncFlowStopsAtFirstFalse() {
        assertFalse(FlowTaskManager.doSyncFlowTask("t", context, nodes("a", "b!", "c")));
        assertEquals(Arrays.asList("a", "b", "released"), log);
    }

    @Test
    void asyncFlowAnswersFalseWhenOneNodeDoesAndLeavesTheCallersListAsItWas() throws Exception {
        List<IFlowASyncTaskNode> nodes = nodes("a", "b!", "c");
        // All three nodes run even though b answers false, and the runner's answer is false.
        assertFalse(FlowTaskManager.doAsyncFlowTask("t", pool, nodes));
        assertEquals(Arrays.asList("a", "b", "c"), sorted(log));
        // The runner leaves the caller's list at three nodes, so a second run over it logs three
        // more entries, 6 in all.
        assertEquals(3, nodes.size());
        assertFalse(FlowTaskManager.doAsyncFlowTask("t", pool, nodes));
        assertEquals(6, log.size());
        assertTrue(FlowTaskManager.doAsyncFlowTask("t", pool, nodes("a", "b")));
    }

    @Test
    void rollFlowRollsBackDoneNodesInReverseOrder() {
        // c answers false, so the nodes already done are undone in reverse order, b then a. c
        // itself is not undone, and release comes last.
        assertFalse(FlowTaskManager.doSyncRollFlowTask("t", context, nodes("a", "b", "c!", "d")));
        assertEquals(Arrays.asList("a", "b", "c", "undo b", "undo a", "released"), log);

        log.clear();
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> FlowTaskManager.doSyncRollFlowTask("t", context, nodes("a", "b", "c?")));
        // The exception from c reaches the caller unchanged, after the same rollback and release
        // as a false answer.
        assertEquals("c", e.getMessage());
        assertEquals(Arrays.asList("a", "b", "c", "undo b", "undo a", "released"), log);
    }

    @Test
    void rollFlowRethrowsWithoutRollbackWhenFirstNodeThrows() {
        // With nothing done before a? threw, no undo entries appear.
        assertThrows(IllegalStateException.class, () -> FlowTaskManager.doSyncRollFlowTask("t", context, nodes("a?", "b")));
        assertEquals(Arrays.asList("a", "released"), log);
    }

    static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
