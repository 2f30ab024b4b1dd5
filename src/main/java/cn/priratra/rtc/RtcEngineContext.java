package cn.priratra.rtc;

import android.content.Context;

/**
 * RTC引擎上下文，创建TSRtcEngineImpl时传入，并交给native初始化
 */
public class RtcEngineContext {
    /**
     * 应用上下文.
     */
    public Context context;
}
