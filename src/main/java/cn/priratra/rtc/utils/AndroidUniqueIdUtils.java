/*
 * Returns the ANDROID_ID value read from Settings.Secure through the context's content resolver,
 * unchanged.
 */
package cn.priratra.rtc.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备唯一标识
 */
public class AndroidUniqueIdUtils {

    /**
     * 获取设备的ANDROID_ID
     */
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
