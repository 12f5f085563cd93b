/*
 * Checks the two evaluators directly. JsEvaluator hands its result to a callback that runs on the
 * main looper, while DalneLio returns its result string from the call itself.
 */
package com.selvimex.pdi.form;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dalnelio.niltonvasques.com.dalnelio.DalneLio;

/**
 * The two evaluations FormNumeric.calculateFormula makes once the aliases are substituted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormulaEvaluationTest {

    @Test
    public void substitutedFormulasAreEvaluated() {
        // A one-element array lets the anonymous callback write a value that the test reads
        // afterwards.
        final String[] result = new String[1];
        new JsEvaluator(RuntimeEnvironment.getApplication()).evaluate("2*3", new JsCallback() {
            @Override
            public void onResult(String value) {
                result[0] = value;
            }

            @Override
            public void onError(String errorMessage) {
                result[0] = "error " + errorMessage;
            }
        });
        // The callback is delivered through the main looper. Idling it lets onResult, or onError
        // with its "error " prefix, run before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("6", result[0]);

        // "[\"{a}\"]" placeholders are replaced by the values, then the formula is lower-cased
        assertEquals("7.5", new DalneLio().eval("sum(2,3)*1.5"));
        // An incomplete expression gives null rather than an exception, so a failed evaluation
        // shows up as a null result.
        assertEquals(null, new DalneLio().eval("2*"));
    }
}
