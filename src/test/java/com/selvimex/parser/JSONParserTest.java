/*
 * Round-trips MizeResponse objects through JSONParser. convertDomainToJson writes a response to a
 * string, and covertJsonToDomain reads it back from either a String or UTF-8 bytes. The parsed
 * items are made typed again by writing them with Gson and reading them as ServiceEntity[] or
 * HomeList[], so no check depends on the element type the parser leaves in the list. Text that is
 * not JSON throws nothing and gives a FAILURE_SERVER response with a SERVER_ERROR message and no
 * items.
 */
package com.selvimex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.serviceentity.ServiceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The parser needs no app start, so a plain Application stands in for the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONParserTest {

    @Test
    public void serviceEntityResponseGoesToJsonAndBack() throws Exception {
        // One order with a nested extension object and a one-entry schedule list, so the round
        // trip covers nested objects and lists as well as plain fields.
        ServiceEntity serviceOrder = new ServiceEntity();
        serviceOrder.setId(42L);
        serviceOrder.setEntityCode("SO-1000");
        serviceOrder.setEntityStatus("Open");
        EntityExtension extension = new EntityExtension();
        extension.setExtn01Long(7L);
        serviceOrder.setExtension(extension);
        EntitySchedule schedule = new EntitySchedule();
        schedule.setStatus("Scheduled");
        // The fixed-size Arrays.asList view is wrapped in an ArrayList before it is handed to the
        // setter.
        serviceOrder.setSchedules(new ArrayList<EntitySchedule>(Arrays.asList(schedule)));

        MizeResponse<ServiceEntity> response = new MizeResponse<ServiceEntity>();
        response.setMeta(meta("SUCCESS", 1L));
        response.setItems(Arrays.asList(serviceOrder));

        String json = new JSONParser<ServiceEntity>().convertDomainToJson(response);
        MizeResponse<ServiceEntity> parsed = new JSONParser<ServiceEntity>().covertJsonToDomain(json);

        // Callers read the items through Gson, as the asynctask listeners do.
        assertEquals("SUCCESS", parsed.getMeta().getStatus());
        // Writing the parsed items with Gson and reading them back as an array gives typed
        // ServiceEntity objects. For example, items[0] is the order with id 42, whose extension
        // still holds 7.
        ServiceEntity[] items = new Gson().fromJson(new Gson().toJson(parsed.getItems()), ServiceEntity[].class);
        assertEquals(Long.valueOf(42L), items[0].getId());
        assertEquals("SO-1000", items[0].getEntityCode());
        assertEquals("Open", items[0].getEntityStatus());
        assertEquals(Long.valueOf(7L), items[0].getExtension().getExtn01Long());
        assertEquals("Scheduled", items[0].getSchedules().get(0).getStatus());
    }

    @Test
    public void searchResultsGoToJsonAndBack() throws Exception {
        List<HomeList> records = new ArrayList<HomeList>();
        // Builds two records, SO-1 and SO-2, each with a single entityCode attribute; the checks
        // read the second one, at index 1.
        for (int i = 1; i <= 2; i++) {
            Attributes code = new Attributes();
            code.setName("entityCode");
            code.setValue("SO-" + i);
            HomeList record = new HomeList();
            record.setAttributes(new Attributes[] { code });
            records.add(record);
        }
        MizeResponse<HomeList> response = new MizeResponse<HomeList>();
        // A totalRecords of 25 differs from the two items sent, so the check below shows the meta
        // total survives as given and is not recounted from the items.
        response.setMeta(meta("SUCCESS", 25L));
        response.setItems(records);

        String json = new JSONParser<HomeList>().convertDomainToJson(response);
        // This covers the bytes overload, with the JSON encoded as UTF-8.
        MizeResponse<HomeList> parsed = new JSONParser<HomeList>().covertJsonToDomain(json.getBytes("UTF-8"));

        assertEquals(Long.valueOf(25L), parsed.getMeta().getTotalRecords());
        HomeList[] items = new Gson().fromJson(new Gson().toJson(parsed.getItems()), HomeList[].class);
        assertEquals(2, items.length);
        assertEquals("entityCode", items[1].getAttributes()[0].getName());
        assertEquals("SO-2", items[1].getAttributes()[0].getValue());
    }

    @Test
    public void badJsonGivesServerErrorResponse() {
        // An HTML body is text the parser cannot read as JSON.
        MizeResponse<HomeList> parsed = new JSONParser<HomeList>().covertJsonToDomain("<html>502</html>");

        assertEquals("FAILURE_SERVER", parsed.getMeta().getStatus());
        AppMessage message = parsed.getMeta().getAppMessages().get(0);
        assertEquals("SERVER_ERROR", message.getCode());
        assertEquals("Cannot connect to server !", message.getShortDesc());
        // The failure response sets no items, so getItems is null rather than an empty list.
        assertNull(parsed.getItems());
    }

    /**
     * Builds a meta with only status and total records set; every other field keeps its default.
     */
    private static ResponseMeta meta(String status, Long totalRecords) {
        ResponseMeta meta = new ResponseMeta();
        meta.setStatus(status);
        meta.setTotalRecords(totalRecords);
        return meta;
    }
}
