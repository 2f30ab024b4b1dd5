/*
 * Operations on a serial queue of InvokingPipeline.Action tasks: plain, delayed, front-of-queue
 * and tagged posting, removal by tag, shutdown, and a lock/wake pair for holding the queue.
 */
package cn.priratra.rtc.queue;

import android.os.Handler;

import cn.priratra.rtc.queue.impl.InvokingPipeline;

public interface ITSPipeline {
  void queueEvent(InvokingPipeline.Action r);

  void queueEvent(InvokingPipeline.Action r, int delay);

  void queueEvent(InvokingPipeline.Action r, boolean first);

  void queueEvent(int what, InvokingPipeline.Action r);

  void removeMessageByWhat(final int what);

  void quit();

  Handler getHandler();

  void lock();

  void wake();
}
