/*
 * Feeds a ListView with PartSubstitute rows. getView inflates part_substitute_row only when no
 * recycled view is given. It fills each row with the substitute's code and the label partName
 * builds for the substituted part. Its click listener puts the substitute in the shared
 * PartRelatedPartsubstDetails holder before starting PartRltdPartSubstituteViewActivity. The list
 * is kept as the same object the caller passed in, not a copy.
 */
package com.selvimex.partinformation.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.part.Part;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.activity.PartRltdPartSubstituteViewActivity;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;
import com.selvimex.partscatalog.R;

import java.util.List;

/**
 * The substitutes of a part: each row shows the substitute's code and the part that replaces the
 * original; a tap opens the substitute's view.
 */
public class PartSusbstituteAdapter extends BaseAdapter {
    private final AppCompatActivity activity;
    private final List<PartSubstitute> partSubstitutes;

    public PartSusbstituteAdapter(AppCompatActivity activity, List<PartSubstitute> partSubstitutes) {
        this.activity = activity;
        this.partSubstitutes = partSubstitutes;
    }

    @Override
    public int getCount() {
        return partSubstitutes.size();
    }

    @Override
    public Object getItem(int position) {
        return partSubstitutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id only points at the same substitute while
        // the list order stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; the texts and the listener below are set again on
        // every call, so the row never keeps the previous substitute's data or click target.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.part_substitute_row, parent, false);
        }
        final PartSubstitute partSubstitute = partSubstitutes.get(position);
        ((TextView) view.findViewById(R.id.txt_subst_code)).setText(partSubstitute.getCode());
        ((TextView) view.findViewById(R.id.txt_subst_part)).setText(partName(partSubstitute.getSubstitutedPart()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder must be filled before the activity starts, since the substitute view
                // fragments read the substitute from this holder, not from the intent.
                PartRelatedPartsubstDetails.getInstance().setPartSubstitute(partSubstitute);
                activity.startActivity(new Intent(activity, PartRltdPartSubstituteViewActivity.class));
            }
        });
        return view;
    }

    /** "P-110 Pump seal kit, revised": the part's code and its first name. */
    static String partName(Part part) {
        // No substituted part gives an empty label. A part with no partIntl entries gives just its
        // code, e.g. "P-110".
        if (part == null) {
            return "";
        }
        String name = part.getPartIntl() != null && !part.getPartIntl().isEmpty() ? part.getPartIntl().get(0).getName() : null;
        return part.getCode() + (name != null ? " " + name : "");
    }
}
