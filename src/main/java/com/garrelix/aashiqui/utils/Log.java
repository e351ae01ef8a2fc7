/*
 * Wraps android.util.Log so that every call is skipped when IS_DEBUGGABLE is false.
 */
package com.garrelix.aashiqui.utils;

public class Log {

    private static String LOG_TAG;
    //Make false for production so log statements are skipped
    private static final boolean IS_DEBUGGABLE = true;
    /**
     * All members are static, so no instance is needed.
     */
    Log() {

    }

    /**
     * The tag argument is not used; messages go out under LOG_TAG.
     */
    public static void d(String tag,String msg) {
        if (IS_DEBUGGABLE)
            android.util.Log.d(LOG_TAG,msg);
    }

    public static void e(String msg) {
        if(IS_DEBUGGABLE)
            android.util.Log.d(LOG_TAG,msg);
    }

    public static void e(String tag,String msg) {
        if (IS_DEBUGGABLE)
            android.util.Log.d(tag,msg);
    }

    public static void i(String tag,String msg){
        if(IS_DEBUGGABLE)
            android.util.Log.i(tag, msg);
    }


}
