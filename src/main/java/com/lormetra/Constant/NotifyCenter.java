/*
 * Process-wide mutable flags, all starting false, plus myIcon starting as an empty string; any
 * code can set or read them, and nothing here resets them or synchronizes access across threads.
 */
package com.lormetra.Constant;

public class NotifyCenter {
    public static boolean isChange = false;
    public static boolean isLoginOut = false;
    public static boolean isLogin = false;
    public static boolean isSuccessSpeak = false;
    public static boolean isZanOrPing = false;
    public static boolean isPingBi = false;
    public static boolean isLablePingBi = false;
    public static boolean isLineZanOrPing = false;
    public static boolean isDeleteLine = false;
    public static String myIcon = "";
    public static boolean isHandlerBlack = false;
    public static boolean isLoadNotice = false;
    public static boolean isLoadFind = false;
}
