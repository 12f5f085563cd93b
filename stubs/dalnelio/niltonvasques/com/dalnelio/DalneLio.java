// Stand-in for the math library dalnelio.niltonvasques.com.dalnelio.DalneLio: evaluates an
// arithmetic formula (operators, brackets, and the functions below over numbers or lists) with
// Mozilla Rhino and returns the value as text, or null when the formula cannot be evaluated.
package dalnelio.niltonvasques.com.dalnelio;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class DalneLio {

    // Functions a formula may call; list arguments are flattened, so sum(1,[2,3]) is 6.
    private static final String FUNCTIONS =
            "function flat(a){var r=[];for(var i=0;i<a.length;i++){if(a[i] instanceof Array){r=r.concat(flat(a[i]));}else{r.push(Number(a[i]));}}return r;}"
            + "function sum(){var v=flat(arguments),s=0;for(var i=0;i<v.length;i++){s+=v[i];}return s;}"
            + "function avg(){var v=flat(arguments);return v.length?sum(v)/v.length:0;}"
            + "function min(){return Math.min.apply(null,flat(arguments));}"
            + "function max(){return Math.max.apply(null,flat(arguments));}"
            + "var abs=Math.abs,sqrt=Math.sqrt,pow=Math.pow,round=Math.round,floor=Math.floor,ceil=Math.ceil,"
            + "log=Math.log,exp=Math.exp,sin=Math.sin,cos=Math.cos,tan=Math.tan,pi=Math.PI;";

    public String eval(String formula) {
        Context rhino = Context.enter();
        try {
            rhino.setOptimizationLevel(-1);
            Scriptable scope = rhino.initSafeStandardObjects();
            rhino.evaluateString(scope, FUNCTIONS, "functions", 1, null);
            Object value = rhino.evaluateString(scope, formula, "formula", 1, null);
            double number = Context.toNumber(value);
            return Double.isNaN(number) || Double.isInfinite(number) ? null : Context.toString(number);
        } catch (Exception e) {
            return null;
        } finally {
            Context.exit();
        }
    }
}
