/*
 * Returns the static osBrand, null until a test assigns it.
 */
package com.huawei.system;

/**
 * Test double of HarmonyOS's BuildEx, which SystemUtils.isHarmonyOs finds by name.
 */
public class BuildEx {
    public static String osBrand;

    public static String getOsBrand() {
        return osBrand;
    }
}
