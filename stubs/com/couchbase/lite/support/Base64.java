// Stand-in for Couchbase Lite 1.x com.couchbase.lite.support.Base64: hands on to
// android.util.Base64.
package com.couchbase.lite.support;

public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
