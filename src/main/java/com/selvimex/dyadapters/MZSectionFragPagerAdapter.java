/*
 * Feeds a ViewPager with one fragment per visible section. The constructor takes the domain object
 * JSON from the hosting activity and builds an MZDomainUtils from it. It then flattens the section
 * groups into sectionArr, dropping any group or section whose visibility attributes or hidden
 * formula say to hide it. getItem turns a section into a fragment: a section titled Activity gets
 * a search-results fragment whose arguments come from the domain JSON, and any other section gets
 * an MZSectionFragment. updateList swaps in new data, and because getItemPosition always returns
 * POSITION_NONE, every page is rebuilt.
 */
package com.selvimex.dyadapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZBaseDyAppCompatActivity;
import com.selvimex.dywidgets.MZSectionFragment;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.entityactivity.fragments.EASearchResultsFragment_template_so;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZSectionFragPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Raw groups exactly as passed in. getSelIndex counts over these, not over the filtered
	 * sectionArr.
	 */
	MZMetaSectionGroup[] sectionGrpArr;
	/**
	 * Visible sections from all groups, in group order. It is null when no section is visible, and
	 * getCount reports that as 0.
	 */
	MZMetaSection[] sectionArr; 
	AppCompatActivity mzContext;
	MZDomainUtils domutils;
	/**
	 * Stays null when the activity is neither of the two base activity types.
	 */
	String domainObjectStr;
	
	public MZSectionFragPagerAdapter(FragmentManager fm, MZMetaSectionGroup[] sectionGrps, AppCompatActivity mzContext) {
		super(fm);
		this.sectionGrpArr = sectionGrps;
		this.mzContext = mzContext;
		if(mzContext instanceof MZBaseDyActivity) domainObjectStr = ((MZBaseDyActivity)mzContext).domObjJSonString;
		if(mzContext instanceof MZBaseDyAppCompatActivity) domainObjectStr = ((MZBaseDyAppCompatActivity)mzContext).domObjJSonString;
		// Must be set before loadSectionFromSG runs, because the hide checks read values and
		// evaluate formulas through domutils.
		domutils = MZDomainUtils.getInstance(domainObjectStr);
		sectionArr = loadSectionFromSG(sectionGrps);
	}
	private ArrayList<Fragment> loadFragmentsFromSections(MZMetaSection[] sections){
		if(sections==null || sections.length<=0) return null;
		ArrayList<Fragment> claimfragmentList = new ArrayList<Fragment>();
		for(int i=0;i<sections.length;i++){
			MZMetaSection ms = sections[i];
			MZSectionFragment sf = new MZSectionFragment();
			Bundle b = new Bundle();
			b.putString("SEL_SECTION", new Gson().toJson(ms));
			if(i>0)	b.putString("SECTION_TITLE", MZDomainUtils.getDispValue(sections[i-1].getLabel().getIntl(),1));
			b.putString("DOMAIN_OBJ", domainObjectStr);
			b.putString("DOM_UTILS", new Gson().toJson(domutils));
			b.putInt("SECTION_INDEX", i);
			b.putInt("SECTION_TOTAL_COUNT",sections.length);
			sf.setArguments(b);
			claimfragmentList.add(sf);
		}
		
		return claimfragmentList;
	}
	
	/**
	 * Walks the groups in order, skips groups that have no sections or that hideSG rejects, then
	 * adds each section that hideSection lets through. Returns null rather than an empty array
	 * when the input is empty or nothing survives the checks.
	 */
	private MZMetaSection[] loadSectionFromSG(MZMetaSectionGroup[] sgArr){
		ArrayList<MZMetaSection> tlist = new ArrayList<MZMetaSection>();
		MZMetaSection[] tempArray = null;
		if(sgArr==null || sgArr.length<=0) return tempArray;
		for(int i=0;i< sgArr.length;i++){
			MZMetaSectionGroup sg = sgArr[i];
			String visibleModalKey = MZDomainUtils.getValueFrmAttrs("visibleModalKey", sg.getAttrs());
			String visibleCondition = MZDomainUtils.getValueFrmAttrs("visibleCondition", sg.getAttrs());
			if(sg.getSections()== null || sg.getSections().size()<=0) continue;
			if(hideSG(visibleModalKey, visibleCondition)) continue;
			for(int k=0;k<sgArr[i].getSections().size();k++){
				MZMetaSection ms = sgArr[i].getSections().get(k);
				String visibleModalKeyInSection = MZDomainUtils.getValueFrmAttrs("visibleModalKey", ms.getAttrs());
				String visibleConditionInSection = MZDomainUtils.getValueFrmAttrs("visibleCondition", ms.getAttrs());
				String hiddenFlagInSection = MZDomainUtils.getFormulaFrmAttrs("hidden",ms.getAttrs());
				if(hideSection(visibleModalKeyInSection, visibleConditionInSection,hiddenFlagInSection )) continue;
				tlist.add(ms);
			}
		}
		if(tlist != null && tlist.size()>0){
			tempArray = new MZMetaSection[tlist.size()];
			tlist.toArray(tempArray);
		}
		return tempArray;
	}
	
	/**
	 * A hidden formula that evaluates to true hides the section outright. Otherwise both the key
	 * and the condition are needed: ">=0" hides when the value at the key is null or blank, "<=0"
	 * hides when it is present and non-blank, and any other condition keeps the section. Example:
	 * with condition ">=0", a value of "  " trims to length 0, so the section is hidden.
	 */
	private boolean hideSection(String visibleModalKey,String visibleCondition,String hiddenFlag){
		if(hiddenFlag != null) {
			boolean eval = domutils.evalFormula(mzContext, hiddenFlag);
			if(eval)
				return true;
		}
		
		if(visibleCondition == null || visibleModalKey==null) return false;
		if(visibleCondition.equalsIgnoreCase(">=0")){
			String visibleVal = domutils.getValue(visibleModalKey);
			if(visibleVal==null || visibleVal.trim().length()<=0) return true;
			return false;
		}
		if(visibleCondition.equalsIgnoreCase("<=0")){
			String visibleVal = domutils.getValue(visibleModalKey);
			if(visibleVal==null || visibleVal.trim().length()<=0) return false;
			return true;
		}
		return false;
		
	}
	
	/**
	 * Uses the same ">=0" rule as hideSection but has no hidden formula. "[]>=0" hides the group
	 * when the key yields no JSON array or an empty one. Unknown conditions keep the group.
	 */
	private boolean hideSG(String visibleModalKey,String visibleCondition){
		if(visibleCondition == null || visibleModalKey==null) return false;
		if(visibleCondition.equalsIgnoreCase(">=0")){
			String visibleVal = domutils.getValue(visibleModalKey);
			if(visibleVal==null || visibleVal.trim().length()<=0) return true;
			return false;
		}
		if(visibleCondition.equalsIgnoreCase("[]>=0")){
			JSONArray jsarr = domutils.getJSArrayValue(visibleModalKey);
			if(jsarr==null || jsarr.length()<=0) return true;
		}
		return false;
		
	}
	
	private MZMetaSection convertToSection(MZMetaSectionGroup sg){
		MZMetaSection s = new MZMetaSection();
		s.setAlias(sg.getAlias());
		s.setAttrs(sg.getAttrs());
		s.setType(sg.getType());
		s.setCanskiprules(sg.getCanskiprules());
		s.setFields(null);
		s.setIdNum(""+sg.getIdNum());
		s.setLabel(sg.getLabel());
		s.setMeta(sg.getMeta());
		return s;
	}
	
	@Override
	public Fragment getItem(int arg0) {
		Fragment fragmentToSend = null;
		// The pager only asks for positions below getCount, so sectionArr is non-null here.
		MZMetaSection secn = sectionArr[arg0];
		String sectionTitle = MZDomainUtils.getDispValue(secn.getLabel().getIntl(), 1);
		// The title is compared case-insensitively against "Activity" to choose the search-results
		// fragment; every other title becomes a plain section page.
		if(sectionTitle != null && sectionTitle.equalsIgnoreCase("Activity")){
			EASearchResultsFragment_template_so alf = new EASearchResultsFragment_template_so ();
			Bundle b = new Bundle();
			b.putString("SEL_SECTION", new Gson().toJson(secn));
			try {
				// A null domain string is parsed as an empty object, so none of the branches below
				// match and only the section arguments get set.
				JSONObject ob = new JSONObject(domainObjectStr != null ? domainObjectStr : "{}");
				ProductRegistration product = null;

				if(domainObjectStr != null) {
					try {
						// A parse failure is printed and leaves product null, which only disables
						// the last branch.
						product = new Gson().fromJson(domainObjectStr, ProductRegistration.class);
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				// The branches test the domain JSON for known field shapes in order, and the first
				// match wins. optString returns an empty string for absent keys, so the trim
				// checks reject both missing and blank fields. getString throws on a missing id,
				// and the catch below then leaves the bundle with whatever was put before the
				// throw.
				if(ob.optString("entityCode").trim().length()>0 && ob.optString("entityStatus").trim().length()>0 &&
						ob.optString("entityType").trim().length()>0){
					b.putString("entityCode",ob.getString("entityCode"));
					b.putString("entityId",ob.getString("id"));
					b.putString("entityStatus",ob.getString("entityStatus"));
					// For the two support categories, the category replaces entityType as both the
					// entity type and the search type.
					if(ob.has("entityCategory") && ob.getString("entityCategory") != null &&
							(ob.getString("entityCategory").equalsIgnoreCase("ProductSupport") ||
									ob.getString("entityCategory").equalsIgnoreCase("PartsSupport"))){
						b.putString("entityType",ob.getString("entityCategory"));
						b.putString("searchEntityType",ob.getString("entityCategory"));
					}else{
						b.putString("entityType",ob.getString("entityType"));
						b.putString("searchEntityType",ob.getString("entityType"));
					}
					if(Utils.getInstance().isAClient("blueStar")){
						if(ob.getString("entityType")!=null && ob.getString("entityType").contains("ServiceOrder")){
							b.putString("entityCode",ob.getString("entityCode"));
							b.putString("entityId",ob.getString("id"));
						}
					}
				} else if(ob.optString("number").trim().length()>0 && ob.optString("status").trim().length()>0&&
						ob.optString("requestType").trim().length()>0){
					b.putString("entityCode",ob.getString("number"));
					b.putString("entityId",ob.getString("id"));
					b.putString("entityStatus",ob.getString("status"));
					b.putString("entityType",ob.getString("requestType"));
					b.putString("searchEntityType",ob.getString("requestType"));
				}else if(ob.optString("code")!=null && ob.optString("code").trim().length()>0&&
						ob.optString("status")!=null && ob.optString("category")!=null && ob.optString("category").trim().length()>0){
					b.putString("entityCode",ob.getString("code"));
					b.putString("entityStatus",ob.getString("status"));
					b.putString("entityId",ob.getString("id"));
					b.putString("entityType",ob.getString("category"));
					b.putString("searchEntityType",ob.getString("category"));
				}else if(ob.optString("inspectionCode")!=null && ob.optString("inspectionCode").trim().length()>0&&
						ob.optString("inspectionStatus")!=null && ob.optString("formCategory")!=null && ob.optString("formCategory").trim().length()>0){
					b.putString("entityCode",ob.optString("inspectionCode"));
					b.putString("entityId",ob.getString("id"));
					b.putString("entityStatus",ob.optString("inspectionStatus"));
					b.putString("entityType",ob.optString("formCategory"));
					b.putString("searchEntityType",ob.optString("formCategory"));
				}else if(product != null && ob.optString("code")!= null && ob.optString("code").trim().length()>0
						&& ob.optString("statusCode") != null) {
					b.putString("entityId", ob.getString("id"));
					b.putString("entityCode", ob.optString("code"));
					String statusCode = ob.optString("statusCode");
					b.putString("entityType", "ProductRegistration");
					b.putString("searchEntityType","ProductRegistration");
					b.putString("entityStatus", statusCode);
					b.putBoolean("failure_alert",false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			b.putInt("SECTION_INDEX", arg0);
			b.putString("SECTION_GROUP_TITLE", "");
			b.putInt("SECTION_TOTAL_COUNT",sectionArr.length);
			// Clears the filters and search criteria held by the shared EntityActivityUtils
			// instance before the fragment is handed out.
			EntityActivityUtils.getInstance().setSelctedFilters(null);
			EntityActivityUtils.getInstance().setSearchCriteria(null);
			alf.setArguments(b);
			fragmentToSend = alf;
		} else{
			MZSectionFragment sf = new MZSectionFragment();
			Bundle b = new Bundle();
			b.putString("SEL_SECTION", new Gson().toJson(secn));
			b.putInt("SECTION_INDEX", arg0);
			b.putInt("SECTION_TOTAL_COUNT",sectionArr.length);
			// Example: with one visible section SINGLE_SECTION is true; with two or more it is
			// false.
			if(sectionArr.length == 1) b.putBoolean("SINGLE_SECTION", true);
			else b.putBoolean("SINGLE_SECTION", false);
			b.putString("SECTION_GROUP_TITLE", "");
			sf.setArguments(b);
			fragmentToSend = sf;
		}
		return fragmentToSend;
	}

	//method for refreshing UI after the MZMetaSectionGroup objects change
	public void updateList(MZMetaSectionGroup[] sectionGrpArr, MZDomainUtils dUtils, String domObjectStr) {
			this.sectionGrpArr = sectionGrpArr;
			// domutils is replaced before loadSectionFromSG runs, so visibility is judged against
			// the new domain data.
			this.domainObjectStr = domObjectStr; this.domutils=dUtils;
			this.sectionArr = loadSectionFromSG(this.sectionGrpArr);


		// The pager then asks getItemPosition about each page, and POSITION_NONE drops every
		// existing page so that getItem rebuilds it.
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		if(sectionArr != null && sectionArr.length > 0){
			return sectionArr.length;
		}
		return 0;
	}

	/**
	 * Converts a group index plus an index inside that group into a flat page position. It adds
	 * the section counts of all earlier groups, then adds categoryIndex if the target group has at
	 * least that many sections, or 1 otherwise. Counts come from the raw groups, including
	 * sections that loadSectionFromSG hides. Example: group sizes 3, 2 and 4 with sectionGrpIndex
	 * 2 and categoryIndex 1 give 3 + 2 + 1 = 6.
	 */
	public int getSelIndex(int sectionGrpIndex, int categoryIndex) {
		if(sectionGrpIndex<=0 && categoryIndex<=0) return 0;
		int selPos =0;
		if(sectionGrpArr == null || sectionGrpArr.length<=0) return selPos;
		for (int i = 0; i <= sectionGrpIndex; i++) {
			try {
				if (i != sectionGrpIndex) {
					if (sectionGrpArr[i] != null && sectionGrpArr[i].getSections() != null && sectionGrpArr[i].getSections().size() > 0)
						selPos += sectionGrpArr[i].getSections().size();
					continue;
				}
				if (sectionGrpArr[i] != null && sectionGrpArr[i].getSections() != null && sectionGrpArr[i].getSections().size() >= categoryIndex){
					selPos += categoryIndex;
					continue;
				}
				selPos+=1;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return selPos;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
			try {
				// Skips committing the pending fragment transaction once the activity is
				// destroyed, and swallows any exception the commit throws.
				if(!mzContext.isDestroyed())super.finishUpdate(container);
			}catch(Exception e){
				System.out.println("Catch the Exception in FragmentPagerAdapter.finishUpdate");
			}
	}
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every fragment makes notifyDataSetChanged recreate all pages
		// instead of keeping the existing ones.
		return POSITION_NONE;
	}

}
