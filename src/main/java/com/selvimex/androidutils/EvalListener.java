package com.selvimex.androidutils;

/**
 * Receives the result of a formula evaluated by MZDomainUtils.evalJSFormula: the result as text
 * ("true"/"false" or a value) or the error message.
 */
public interface EvalListener {
    void onResult(String evalResult);

    void onError(String errorMessage);
}
