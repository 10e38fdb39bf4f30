/*
 * Holds one global static flag, false until some code sets it.
 */
package com.zalbefen.bledevice;

public class GncConstants {
    public static boolean isVidonnConnected = false;
}
