/*
 * Static wrappers over android.util.Log that pass each tag and message on at the same level, but
 * only while DEBUG is true.
 */
package com.dalsabex.mcrsdk.util;

import android.util.Log;

public final class CLog {
    
    /**
     * Because this is a static final constant, setting it to false lets the compiler drop every
     * guarded Log call.
     */
    private static final boolean DEBUG = true;
    
    /**
     * Can't be instantiated!
     */
    private CLog() 
    {
        /* cannot be instantiated */
    }
     

    public static void d(String tag, String msg) 
    {
        if (DEBUG) 
        {
            Log.d(tag, msg);
        }
    }
    
    public static void v(String tag, String msg) 
    {
        if (DEBUG) 
        {
            Log.v(tag, msg);
        }
    }
    
    public static void w(String tag, String msg) 
    {
        if (DEBUG) 
        {
            Log.w(tag, msg);
        }
    }
    
    public static void i(String tag, String msg) 
    {
        if (DEBUG) 
        {
            Log.i(tag, msg);
        }
    }
    
    public static void e(String tag, String msg) 
    {
        if (DEBUG) 
        {
            Log.e(tag, msg);
        }
    }
}
