// Stand-in for com.evgenii.jsevaluator.interfaces.JsCallback: receives the result of a
// JsEvaluator.evaluate call.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {

    void onResult(String result);

    void onError(String errorMessage);
}
