/*
 * Drives InvokingPipeline's handler thread. lock() parks the looper thread until wake(), and
 * actions queued meanwhile wait. A queueEvent flagged false goes to the front, and an action
 * queued with a what code can be dropped by removeMessageByWhat. quit discards what is still
 * pending and ignores anything queued after it.
 */
package cn.priratra.rtc.queue.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvokingPipelineTest {

    @Test
    public void lockHoldsQueuedActionsThatThenRunInOrderWithFrontAndRemovedOnes() throws Exception {
        InvokingPipeline pipeline = new InvokingPipeline("test");
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        pipeline.lock();
        Thread thread = pipeline.getHandler().getLooper().getThread();
        // Polls up to about 2 seconds until the looper thread is WAITING, meaning the lock has
        // taken hold before anything is queued.
        for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        pipeline.queueEvent(() -> order.add("a"));
        // A delay of 0 keeps this action after "a" in arrival order.
        pipeline.queueEvent(() -> order.add("b"), 0);
        pipeline.queueEvent(7, () -> order.add("removed"));
        pipeline.queueEvent(() -> order.add("front"), false);
        pipeline.removeMessageByWhat(7);
        pipeline.queueEvent(done::countDown);
        Thread.sleep(100);
        assertTrue(order.isEmpty());
        pipeline.wake();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("front", "a", "b"), order);

        pipeline.lock();
        pipeline.queueEvent(() -> order.add("pending"));
        pipeline.quit();
        pipeline.queueEvent(() -> order.add("after quit"));
        Thread.sleep(50);
        // Three entries are front, a and b; neither the action pending at quit nor the one queued
        // after it ever ran.
        assertEquals(3, order.size());
    }
}
