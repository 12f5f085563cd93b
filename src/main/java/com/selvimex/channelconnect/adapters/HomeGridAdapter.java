package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvimex.channelconnect.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The home grid's tiles. Each entry of the map holds, in order, the tile's source (SB_...), its
 * label, its position and its offline flag; a tile's view is tagged with its source, which the
 * home screen dispatches on when the tile is tapped. In offline mode the tiles whose offline flag
 * is not "yes" are shown dimmed.
 */
public class HomeGridAdapter extends BaseAdapter {

    private final Context context;
    private final LinkedHashMap<Integer, List> gridItemsMap;
    private final boolean isOffline;

    public HomeGridAdapter(Context context, LinkedHashMap<Integer, List> gridItemsMap, boolean isOffline) {
        this.context = context;
        this.gridItemsMap = gridItemsMap;
        this.isOffline = isOffline;
    }

    @Override
    public int getCount() {
        return gridItemsMap != null ? gridItemsMap.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return gridItemsMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_grid_item, parent, false);
        }
        List item = gridItemsMap.get(position);
        String itemName = item.get(1) != null ? item.get(1).toString() : "";
        TextView icon = (TextView) convertView.findViewById(R.id.home_grid_item_icon);
        icon.setText(itemName.isEmpty() ? "" : itemName.substring(0, 1).toUpperCase());
        ((TextView) convertView.findViewById(R.id.home_grid_item_name)).setText(itemName);
        convertView.setTag(item.get(0));
        boolean offlineTile = item.size() > 3 && item.get(3) != null && "yes".equalsIgnoreCase(item.get(3).toString());
        convertView.setAlpha(isOffline && !offlineTile ? 0.4f : 1f);
        return convertView;
    }
}
