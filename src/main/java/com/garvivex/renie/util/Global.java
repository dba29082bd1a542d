/*
 * A single static flag, false at start, shared across the process.
 */
package com.garvivex.renie.util;

public class Global {
    public static boolean manualLogout = false;
}
