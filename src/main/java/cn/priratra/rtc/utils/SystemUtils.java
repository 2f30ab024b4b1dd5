/*
 * Looks up BuildEx by reflection and calls getOsBrand, so this class loads even where BuildEx is
 * absent. It returns true only when the brand equals "harmony", and false when any throwable
 * occurs.
 */
package cn.priratra.rtc.utils;

/**
 * 系统相关工具
 */
public class SystemUtils {

    /**
     * 是否是鸿蒙系统，通过com.huawei.system.BuildEx.getOsBrand()判断，其他系统或出错时返回false
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (Throwable e) {
            return false;
        }
    }
}
