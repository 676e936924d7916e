/*
 * Builds the rows of a navigation drawer from DrawerItems and uses two row layouts. An entry whose
 * text is "Support" gets a layout containing an ExpandableListView; every other entry gets an
 * icon, a label and a highlight. getItemViewType and getView both make this choice from the same
 * text test, so recycled views always match the entry's kind. The icon comes from a drawable
 * resource looked up by the name that getImage returns.
 */
package fentara.me.vpnip.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

import fentara.me.vpnip.items.DrawerItems;

public class DrawerAdapter extends ArrayAdapter<DrawerItems> {


    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    ArrayList<DrawerItems> itemsArray;

    @Override
    public int getCount() {
        return itemsArray.size();
    }

    @Override
    public DrawerItems getItem(int position) {
        return itemsArray.get(position);
    }

    // Two row layouts, so a recycled row is only handed back for an entry of its own kind.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an entry with text "Support" is type 1 and anything else is type 0; the
        // same test picks the layout in getView.
        return itemsArray.get(position).getText().equals("Support") ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItems item=itemsArray.get(position);
        DrawerViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            if (!item.getText().equals("Support")) {
                convertView = inflater.inflate(R.layout.drawer_item, parent, false);
                viewHolder = new DrawerViewHolder();
                viewHolder.logo = convertView.findViewById(R.id.ivDrawer);
                viewHolder.text = convertView.findViewById(R.id.tvDrawer);
                viewHolder.llDrawerItem = convertView.findViewById(R.id.llDrawerItem);
            } else {
                // For the Support row the holder gets only elvDrawer, so logo, text and
                // llDrawerItem stay null; the binding below skips this row.
                convertView = inflater.inflate(R.layout.drawer_spinner, parent, false);
                viewHolder = new DrawerViewHolder();
                viewHolder.elvDrawer = convertView.findViewById(R.id.elvDrawer);
            }

            convertView.setTag(viewHolder);
        } else {
            // A recycled view keeps the layout it was inflated with, which getItemViewType matches.
            viewHolder = (DrawerViewHolder) convertView.getTag();
        }
        if (item != null) {
            if (!item.getText().equals("Support")) {
                // getImage returns a drawable name, which is resolved to a resource id at run time
                // in this app's package.
                viewHolder.logo.setImageResource(context.getResources().getIdentifier(item.getImage(), "drawable", context.getPackageName()));

                viewHolder.text.setText(item.getText());

                // An item whose text equals its bold value is drawn as selected; any other item gets
                // the plain colours back, so a recycled row loses the highlight.
                if (item.getText().equals(item.getBold()))
                {
                    viewHolder.text.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.llDrawerItem.setBackgroundColor(context.getResources().getColor(R.color.drawerItemPressed));
                } else {
                    viewHolder.text.setTextColor(context.getResources().getColor(R.color.grey_700));
                    viewHolder.llDrawerItem.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        return convertView;
    }

    @Override
    public void clear() {
        itemsArray.clear();
        super.clear();
    }

    /**
     * The resource id is 0 because getView inflates its own layouts.
     */
    public DrawerAdapter(Context context, ArrayList<DrawerItems> objects) {
        super(context, 0, objects);
        this.context = context;
        this.itemsArray = objects;
    }

    private class DrawerViewHolder {
        ExpandableListView elvDrawer;
        ImageView logo;
        TextView text;
        LinearLayout llDrawerItem;
    }
}
