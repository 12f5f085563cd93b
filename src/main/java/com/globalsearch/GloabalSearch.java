/*
 * getSearchResult turns the constructor's filter state and the bundle's paging keys into one
 * SearchRequest. It serializes the request with Gson under the "postString" key and hands it to
 * GlobalSearchAsyncTaskManager, which posts it. onSearchTaskStarted fires synchronously before the
 * task is built, and onSearchTaskCompleted fires from the task's completion callback. The task's
 * start and progress callbacks are ignored. The fields are fixed at construction, but the
 * collections are held by reference, so a caller's later changes to them show up in the next
 * request.
 */
package com.globalsearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.SearchResponseAttribute;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyword search over one entity: builds the search request (the keyword as search_text, the
 * chosen facet values as equal matches, the chosen query values as contains matches, an optional
 * selected attribute value, the facets asked for and the result columns) for the page the bundle
 * names, runs it with GlobalSearchAsyncTaskManager and tells the listener the answer.
 */
public class GloabalSearch {
    private final String searchKey;
    private final ResultAttribute[] resultAttributes;
    private final List<String> facetAttributes;
    private final HashMap<String, String> selFacetMap;
    private final HashMap<String, String> selQueryMap;
    private final ArrayList<String> selQueryAttrList;
    private final GlobalSearchListener listener;

    public GloabalSearch(String searchKey, ResultAttribute[] resultAttributes, List<String> facetAttributes, HashMap<String, String> selFacetMap,
                         HashMap<String, String> selQueryMap, ArrayList<String> selQueryAttrList, GlobalSearchListener listener) {
        this.searchKey = searchKey;
        this.resultAttributes = resultAttributes;
        this.facetAttributes = facetAttributes;
        this.selFacetMap = selFacetMap;
        this.selQueryMap = selQueryMap;
        this.selQueryAttrList = selQueryAttrList;
        this.listener = listener;
    }

    public void getSearchResult(AppCompatActivity activity, Bundle bundle, boolean hideProgress) {
        SearchRequest request = new SearchRequest();
        request.setEntityName(bundle.getString("entityName"));
        Object pageIndex = bundle.get("pageIndex");
        // pageIndex is read as any type and parsed from its string form, so an Integer, a Long or
        // "2" all work. A missing key gives page 1, and a non-numeric value throws
        // NumberFormatException before the listener is told anything.
        request.setPageIndex(pageIndex != null ? Long.parseLong(pageIndex.toString()) : 1);
        request.setPageSize(bundle.getInt("pageSize", 20));
        List<SearchRequestAttribute> attributes = new ArrayList<SearchRequestAttribute>();
        // A null, empty or whitespace-only key adds no search_text condition, so the search then
        // filters only by facets, queries and the selected attribute.
        if (searchKey != null && !searchKey.trim().isEmpty()) {
            attributes.add(attribute("search_text", searchKey.trim(), "CONTAINS"));
        }
        if (selFacetMap != null) {
            for (Map.Entry<String, String> facet : selFacetMap.entrySet()) {
                attributes.add(attribute(facet.getKey(), facet.getValue(), "EQ"));
            }
        }
        if (selQueryMap != null) {
            for (Map.Entry<String, String> query : selQueryMap.entrySet()) {
                // selQueryAttrList works as an allow-list only when it has entries. With a null or
                // empty list every query entry is sent. Example: map {city=x, zip=y} with list
                // [city] sends only city CONTAINS x.
                if (selQueryAttrList == null || selQueryAttrList.isEmpty() || selQueryAttrList.contains(query.getKey())) {
                    attributes.add(attribute(query.getKey(), query.getValue(), "CONTAINS"));
                }
            }
        }
        // The selected attribute is added only when both its name and its value are present;
        // either one alone is ignored.
        if (bundle.getString("SELECTED_ATTR_NAME") != null && bundle.getString("SELECTED_ATTR_TYPE_VAL") != null) {
            attributes.add(attribute(bundle.getString("SELECTED_ATTR_NAME"), bundle.getString("SELECTED_ATTR_TYPE_VAL"), "EQ"));
        }
        request.setAttributes(attributes);
        // An empty facet list is treated like null and leaves facets unset on the request.
        if (facetAttributes != null && !facetAttributes.isEmpty()) {
            request.setFacets(facetAttributes);
        }
        // Each result attribute becomes one response column with the same name, type, label and
        // hidden flag, in array order; a null array leaves resultDefn unset.
        if (resultAttributes != null) {
            SearchMeta resultDefn = new SearchMeta();
            List<SearchResponseAttribute> columns = new ArrayList<SearchResponseAttribute>();
            for (ResultAttribute resultAttribute : resultAttributes) {
                SearchResponseAttribute column = new SearchResponseAttribute();
                column.setName(resultAttribute.getName());
                column.setType(resultAttribute.getType());
                column.setLabel(resultAttribute.getLabel());
                column.setHidden(resultAttribute.getHidden());
                columns.add(column);
            }
            resultDefn.setAttributes(columns);
            request.setResultDefn(resultDefn);
        }
        Bundle args = new Bundle();
        args.putString("postString", new Gson().toJson(request));
        // Runs on the calling thread before the task exists, so it always comes before anything
        // the task reports.
        listener.onSearchTaskStarted();
        new GlobalSearchAsyncTaskManager(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                listener.onSearchTaskCompleted(response);
            }
        }, hideProgress).execute();
    }

    private SearchRequestAttribute attribute(String name, String value, String condition) {
        SearchRequestAttribute attribute = new SearchRequestAttribute();
        attribute.setName(name);
        attribute.setValue(value);
        attribute.setCondition(condition);
        return attribute;
    }
}
