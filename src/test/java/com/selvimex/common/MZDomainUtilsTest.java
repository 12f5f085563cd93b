/*
 * Unit tests of MZDomainUtils over JSON strings: reading values by model keys, writing values into
 * a JSONObject while shaping missing steps after a template, and evaluating formulas against the
 * instance's domain object.
 */
package com.selvimex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MZDomainUtilsTest {

    @Test
    public void readsValuesByModelKey() {
        // Model keys use dots for nested objects and [n] for array elements.
        MZDomainUtils utils = MZDomainUtils.getInstance(
                "{\"requester\":{\"code\":\"DLR100\"},\"serviceRequests\":[{\"product\":[{\"serialNumber\":\"SN-7\",\"qty\":2}]}]}");
        assertEquals("DLR100", utils.getValue("requester.code"));
        assertEquals("SN-7", utils.getValue("serviceRequests[0].product[0].serialNumber"));
        // A numeric leaf comes back as the string "2".
        assertEquals("2", utils.getValue("serviceRequests[0].product[0].qty"));
        // Index 1 does not exist, since serviceRequests has one element, and the read gives null
        // rather than throwing.
        assertNull(utils.getValue("serviceRequests[1].product[0].serialNumber"));
        // A key naming an object rather than a leaf also gives null.
        assertNull(utils.getValue("requester"));
        assertEquals(1, utils.getJSArrayValue("serviceRequests").length());
    }

    @Test
    public void writesCreateMissingStepsFromTheTemplate() throws Exception {
        MZDomainUtils utils = MZDomainUtils.getInstance("{}");
        JSONObject template = new JSONObject("{\"serviceRequests\":[{\"product\":[{\"serialNumber\":null,\"model\":\"\"}]}]}");
        // The template supplies the array and object shapes the empty target lacks; the new
        // JSONObject is the one written into and returned.
        JSONObject dom = utils.setValueAndRetUpdateJSON("serviceRequests[0].product[0].serialNumber", "SN-9", new JSONObject(), template);
        assertEquals("SN-9", MZDomainUtils.getValueForKey("serviceRequests[0].product[0].serialNumber", dom.toString()));
        // The template's sibling "model" key is created along with the path written.
        assertTrue(dom.getJSONArray("serviceRequests").getJSONObject(0).getJSONArray("product").getJSONObject(0).has("model"));

        dom = utils.reSetLongValueAndRetUpdateJSON("requester.id", "42", dom, template);
        // The string "42" is stored as a long, so get returns 42L.
        assertEquals(42L, dom.getJSONObject("requester").get("id"));
        dom = utils.reSetLongValueAndRetUpdateJSON("requester.id", null, dom, template);
        // isNull holds whether the key is removed or set to JSON null.
        assertTrue(dom.getJSONObject("requester").isNull("id"));
    }

    @Test
    public void evaluatesFormulasOverTheDomainObject() {
        MZDomainUtils utils = MZDomainUtils.getInstance("{\"entityStatus\":\"Open\",\"amount\":120}");
        // A null first argument evaluates against the domain the instance was created with.
        assertTrue(utils.evalFormula(null, "entityStatus == 'Open' && amount > 100"));
        assertFalse(utils.evalFormula(null, "entityStatus == 'Closed'"));
        // A path missing from the domain evaluates to false rather than throwing.
        assertFalse(utils.evalFormula(null, "unknownField.x == 1"));
        assertEquals(99, MZDomainUtils.getJSType("Open"));
        assertEquals(1, MZDomainUtils.getJSType("12.5"));
    }
}
