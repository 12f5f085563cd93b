/*
 * Builds a group of child form widgets, one per entry in the field's field list, stacked in a
 * LinearLayout, and can rebuild them from the activity's current domain JSON. getView saves
 * extraInfo in idNum and fills the container through addFiledsAsViews. reloadUI, the
 * MZDynamicViewContainer method, reparses the domain data, clears the container and rebuilds the
 * children with the same idNum. reloadUI relies on getView having run first, since containerLayout
 * is set only there.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;

public class MZFieldGroupDetailsView extends MZDynamicView implements MZDynamicViewContainer {
	AppCompatActivity mzContext;
	LayoutInflater mzInfalter;
	MZMetaField fieldObj;
	
	LinearLayout containerLayout;

	Typeface typeface;
	ArrayList<MZMetaAttrs> attrArr;
	MZDomainUtils domUtils;
	/**
	 * The base id offset saved by getView, so that reloadUI gives rebuilt children the same ids.
	 */
	int idNum;
	public MZFieldGroupDetailsView(AppCompatActivity mzCx, MZMetaField field, MZDomainUtils domUtils) {
		mzContext = mzCx;
		mzInfalter = (LayoutInflater) mzCx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fieldObj = field;
		this.typeface = Typeface.createFromAsset(mzCx.getAssets(), "fonts/ccmize.ttf");
		attrArr = fieldObj.getAttrs();
		this.domUtils = domUtils;
	}
	@Override
	public View getView(int extraInfo) throws UIException {
		idNum = extraInfo;
		View m_view = mzInfalter.inflate(R.layout.mzfieldgroup_details_view,
				null);
		
		if (fieldObj.getFieldList() != null) {
			containerLayout = m_view.findViewById(R.id.containerLayout);
			try {
				addFiledsAsViews(containerLayout, fieldObj.getFieldList(),
						domUtils, extraInfo);
			} catch (Exception e) {
				// A UIException passes through unchanged; any other failure is wrapped in a
				// UIException that carries its text.
				if (e instanceof UIException) {
					throw (UIException) e;
				}
				e.printStackTrace();
				throw new UIException("Field group details could not be built: " + e);
			}
		}
		
		return m_view;
	}
	
	@Override
	public void reloadUI() {
		// A new MZDomainUtils is built from the activity's latest JSON, so the rebuilt children
		// read current values. The activity must be an MZBaseDyActivity.
		domUtils = MZDomainUtils.getInstance(((MZBaseDyActivity)mzContext).domObjJSonString);
		
		if (fieldObj.getFieldList() != null) {
			containerLayout.removeAllViews();
			try {
				addFiledsAsViews(containerLayout, fieldObj.getFieldList(),
						domUtils, idNum);
			} catch (Exception e) {
				// Failures here are only printed, so children added before the failure stay on
				// screen.
				e.printStackTrace();
			}
		}
		
	}
	public void addFiledsAsViews(LinearLayout container,
			MZMetaField[] fieldsArr, MZDomainUtils domUtils, int extraInfo)
			throws Exception {
	
		View childView;
		for (int i = 0; i < fieldsArr.length; i++) {
	
			// The type is lowercased, so 'Date' builds a date view. Unknown types fall through to
			// a label, and a null type throws NullPointerException.
			switch (fieldsArr[i].getType().toLowerCase()) {
			case "text":
				// Each child's id offset is extraInfo plus the index plus a per-type constant. For
				// example, extraInfo 10 and a 'date' at index 1 give 13. Text and lookup children
				// also receive this group as their container.
				childView = new MZEditTextWithLable(mzContext, fieldsArr[i],
						domUtils,this).getView(extraInfo + i + 3);
				childView.setTag(fieldsArr[i]);
				break;
			case "label":
				childView = new MZLabel(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 5);
				childView.setTag(fieldsArr[i]);
				break;
			case "catalog":
				childView = new MZCatalogView(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 1);
				childView.setTag(fieldsArr[i]);
				break;
			case "lookup":
				childView = new MZLookupView(mzContext, fieldsArr[i], domUtils,this)
						.getView(extraInfo + i + 4);
				childView.setTag(fieldsArr[i]);
				break;
			case "twinlookup":
				childView = new MZTwinLookUp(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 40);
				childView.setTag(fieldsArr[i]);
				break;
			case "date":
				childView = new MZDateView(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 2);
				childView.setTag(fieldsArr[i]);
				break;
			case "datetime":
				childView = new MZDateTimeView(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 7);
				childView.setTag(fieldsArr[i]);
				break;
			default:
				childView = new MZLabel(mzContext, fieldsArr[i], domUtils)
						.getView(extraInfo + i + 6);
				childView.setTag(fieldsArr[i]);
				break;
			}
			// Children are appended in field-list order, each tagged with its own MZMetaField.
			container.addView(childView);
		}

	}
}
