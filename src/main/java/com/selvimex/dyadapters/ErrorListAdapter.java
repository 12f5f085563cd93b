/*
 * Binds a map of application messages to list rows. Each row inflates its layout once, keeps its
 * text views in a ViewHolder stored as the view's tag, and on every bind writes the message's
 * short description, an error icon string in the supplied typeface, and a text color chosen by the
 * message's severity. The row count is the map's size, and each row fetches its message by
 * position.
 */
package com.selvimex.dyadapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.domain.appmsg.AppMessage;

import java.util.LinkedHashMap;

public class ErrorListAdapter extends BaseAdapter{
	AppCompatActivity context;
	/**
	 * Messages are looked up by key using the row position (autoboxed to Integer), so the keys
	 * need to run from 0 to size-1. A position with no key makes get return null, and binding that
	 * row then throws.
	 */
	LinkedHashMap<Integer,AppMessage> errMsgMap;
	/**
	 * Applied only to the icon text view, on every bind.
	 */
	Typeface typeFace;
	
	public ErrorListAdapter(AppCompatActivity context,LinkedHashMap<Integer,AppMessage> errMsgMap,Typeface typeFace){
		this.context = context;
		this.errMsgMap = errMsgMap;
		this.typeFace = typeFace;
	}
	
	@Override
	public int getCount() {
		return errMsgMap.size();
	}

	@Override
	public Object getItem(int arg0) {
		return errMsgMap.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position also serves as the row id.
		return arg0;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// convertView is null only when the list has no row to recycle. In that case the layout is
		// inflated and its views are looked up once. Otherwise the cached holder is reused, which
		// avoids calling findViewById on every scroll.
		if(convertView==null){
			convertView = context.getLayoutInflater().inflate(R.layout.errors_list_item,parent,false);
			vh = new ViewHolder();
			vh.txtErrorDetail = convertView.findViewById(R.id.txtErrorDetail);
			vh.txtErrorIcon = convertView.findViewById(R.id.txtErrorIcon);
			vh.txtArrowIcon = convertView.findViewById(R.id.txtArrowIcon);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder)convertView.getTag();
		}
		populateErrors(vh,errMsgMap,pos);

		return convertView;
	}
	
	private void populateErrors(ViewHolder vh,LinkedHashMap<Integer,AppMessage> msgMap,int pos){
		vh.txtErrorDetail.setText(msgMap.get(pos).getShortDesc());
		
		vh.txtErrorIcon.setText(context.getResources().getString(R.string.error_icon));
		vh.txtErrorIcon.setTypeface(typeFace);
		
		// Severities 0 to 5 each pick their own color resource for both the text and the icon. Any
		// other value sets no color, so a recycled row keeps the color of the message it showed
		// before.
		switch(msgMap.get(pos).getSeverity()) {
			case 0 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_0_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_0_color));
					 break;
			case 1 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_1_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_1_color));
					 break;			 
			case 2 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_2_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_2_color));
					 break;
			case 3 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_3_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_3_color));
					 break;
			case 4 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_4_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_4_color));
					 break;
			case 5 : vh.txtErrorDetail.setTextColor(context.getResources().getColor(R.color.error_severity_5_color));
					 vh.txtErrorIcon.setTextColor(context.getResources().getColor(R.color.error_severity_5_color));
					 break;
		}
		
	}
	
	/**
	 * Holds the looked-up views of one row and is stored as that row view's tag.
	 */
	class ViewHolder {
		TextView txtErrorDetail;
		TextView txtErrorIcon;
		TextView txtArrowIcon;
	}

}
