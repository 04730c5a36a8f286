/*
 * Debounces clicks app-wide through one static timestamp: filter returns true when less than 500
 * ms have passed since the last accepted click, otherwise it records the time and returns false.
 */
package com.mibetro.midrive.base.ui;

public class ClickFilter {

    public static final long INTERVAL = 500;

    private static long lastClickTime = 0;

    public static boolean filter(){
        boolean filter;
        long t = System.currentTimeMillis();
        if(t - lastClickTime > INTERVAL){
            lastClickTime = t;
            filter = false;
        }else{
            filter = true;
        }
        return filter;
    }
}
