// Stand-in for com.evgenii.jsevaluator.JsEvaluator: evaluates JavaScript with Mozilla Rhino
// (interpreted mode, so it also runs on Android) and hands the result, as a JavaScript string,
// to the callback on the main thread.
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.Scriptable;

public class JsEvaluator {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsEvaluator(Context context) {
    }

    public void evaluate(final String js, final JsCallback callback) {
        String result = null;
        String error = null;
        org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter();
        try {
            rhino.setOptimizationLevel(-1);
            Scriptable scope = rhino.initSafeStandardObjects();
            result = org.mozilla.javascript.Context.toString(rhino.evaluateString(scope, js, "JsEvaluator", 1, null));
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        final String finalResult = result;
        final String finalError = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    callback.onError(finalError);
                } else {
                    callback.onResult(finalResult);
                }
            }
        });
    }
}
