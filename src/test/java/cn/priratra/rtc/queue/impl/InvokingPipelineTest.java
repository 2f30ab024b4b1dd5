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
    public void runsQueuedActionsInOrderWithFrontAndRemovedOnes() throws Exception {
        InvokingPipeline pipeline = new InvokingPipeline("test");
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        pipeline.queueEvent(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        pipeline.queueEvent(() -> order.add("a"));
        pipeline.queueEvent(() -> order.add("b"), 0);
        pipeline.queueEvent(7, () -> order.add("removed"));
        pipeline.queueEvent(() -> order.add("front"), false);
        pipeline.removeMessageByWhat(7);
        pipeline.queueEvent(done::countDown);
        gate.countDown();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("front", "a", "b"), order);

        pipeline.quit();
        pipeline.queueEvent(() -> order.add("after quit"));
        Thread.sleep(50);
        assertEquals(3, order.size());
    }
}
