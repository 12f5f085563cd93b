/*
 * Checks two kinds of data that SyncHandler and OfflineDataHelper keep. The first test stores
 * client meta under a key made from "CLIENT_META_" and the tenant id, then reads it back. The
 * inbox list and the lookup of a child by its code both come from that saved record. The second
 * test checks that saving an entity again replaces it, and that saving a recent record again does
 * not count it twice.
 */
package com.selvimex.syncengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvimex.CommonUtilities;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncHandlerTest {

    @Test
    public void keptClientMetaIsFoundByCodeAmongChildren() {
        Context context = RuntimeEnvironment.getApplication();
        SyncHandler handler = SyncHandler.getInstance();
        // initRealm must run before any read or save through the handler.
        handler.initRealm(context);
        String tenant = String.valueOf(CommonUtilities.getInstance().getTenantId(context));
        // The tenant string built here must be the same one used in the save key below, or the
        // read finds nothing.
        assertTrue(handler.getClientMetaInboxData(context, tenant).isEmpty());

        // One top-level item (HOME) with one child (INBOX-SO), so the inbox list has size 1 and
        // INBOX-SO can be found among the children.
        handler.saveDataObject(context, "CLIENT_META_" + tenant, "{\"meta\":{\"status\":\"SUCCESS\"},\"items\":[{\"code\":\"HOME\","
                + "\"childrens\":[{\"code\":\"INBOX-SO\",\"entityKey\":\"ServiceOrderWQ\"}]}]}");
        assertEquals(1, handler.getClientMetaInboxData(context, tenant).size());
        assertEquals("ServiceOrderWQ", handler.getSBClientMetaData(context, "INBOX-SO").getEntityKey());
        // A code with no matching child gives null rather than an exception.
        assertNull(handler.getSBClientMetaData(context, "INBOX-CLMS"));
    }

    @Test
    public void offlineEntitiesAndRecentsAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        OfflineDataHelper helper = new OfflineDataHelper();
        helper.saveOrUpdateEntityToDB(context, "SERVICE_ORDER_META_JSON", "{\"sectionGroups\":[]}");
        // The second save under the same key replaces the first, so only the one-section value is
        // read back.
        helper.saveOrUpdateEntityToDB(context, "SERVICE_ORDER_META_JSON", "{\"sectionGroups\":[{}]}");
        assertEquals("{\"sectionGroups\":[{}]}", helper.getEntityFromDB(context, "SERVICE_ORDER_META_JSON"));
        assertNull(helper.getEntityFromDB(context, "unknown"));

        // the store outlives one test, as it outlives a screen: count from what other tests left
        int before = helper.getRecentsForSBFromContext(context, "SB_SERVICE_ORDER").size();
        helper.saveOrUpdateToRecents(context, "9007", "SB_SERVICE_ORDER", "VIEW", "{\"id\":9007}", "2026-01-01", null);
        helper.saveOrUpdateToRecents(context, "9008", "SB_SERVICE_ORDER", "VIEW", "{\"id\":9008}", "2026-01-02", null);
        // 9007 is saved a second time with the same values, so of three saves only two add
        // entries: before + 2.
        helper.saveOrUpdateToRecents(context, "9007", "SB_SERVICE_ORDER", "VIEW", "{\"id\":9007}", "2026-01-01", null);
        assertEquals(before + 2, helper.getRecentsForSBFromContext(context, "SB_SERVICE_ORDER").size());
    }
}
