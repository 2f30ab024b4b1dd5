/*
 * Runs Action tasks one at a time on its own HandlerThread, which the constructor starts. Each
 * queueEvent wraps the task as a Message's obj, and the Handler runs it on that thread in queue
 * order. isStart turns every posting into a no-op once quit() has begun. lock() queues a task that
 * blocks the thread on a monitor until wake(), so tasks queued after it wait.
 */
package cn.priratra.rtc.queue.impl;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.priratra.rtc.queue.ITSPipeline;

public class InvokingPipeline implements ITSPipeline{

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    String name;
    private Object lock = new Object();
    private boolean isStart = false;
    public InvokingPipeline(String name){
        this.name = name;
        mHandlerThread = new HandlerThread(name);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Action runnable = (Action)msg.obj;
                if(runnable != null){
                    runnable.run();
                }
            }
        };
        isStart = true;
    }

   public interface Action{
        void run();
    }

    public void queueEvent(Action r){

        if (!isStart) return;

        // Plain tasks use what = 0, so removeMessageByWhat(0) drops them as well.
        mHandler.sendMessage(mHandler.obtainMessage(0, r));

    }

    public void queueEvent(Action r, int delay){
        if (!isStart) return;

        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, r), delay);
    }

    public void queueEvent(Action r, boolean first){
        if (!isStart) return;

        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0, r));
    }

    public void queueEvent(int what, Action r){
        if (!isStart) return;

        mHandler.sendMessage(mHandler.obtainMessage(what, r));
    }

    public void removeMessageByWhat(final int what){
        if (!isStart) return;
        mHandler.removeMessages(what);
    }

    public void quit(){

        isStart = false;

        if(mHandlerThread == null || mHandler == null){
            return;
        }

        // Clearing before quitSafely keeps pending tasks from running during shutdown. The
        // interrupt ends a wait left by lock(), whose InterruptedException is caught and printed.
        mHandler.removeCallbacksAndMessages(null);

        mHandlerThread.interrupt();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }

        mHandlerThread = null;

        mHandler.removeCallbacksAndMessages(null);

        mHandler = null;
    }

    public Handler getHandler(){
        return mHandler;
    }

    public void lock(){
        queueEvent(new Action() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // wake() only releases a wait that has already begun. A wake that runs
                        // before this task reaches wait() leaves it blocked until the next wake or
                        // quit.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void wake(){
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
