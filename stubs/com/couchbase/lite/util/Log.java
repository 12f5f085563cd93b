// Stand-in for Couchbase Lite 1.x com.couchbase.lite.util.Log: hands on to android.util.Log.
package com.couchbase.lite.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
