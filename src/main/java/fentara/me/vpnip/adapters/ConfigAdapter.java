/*
 * Shows a list of config strings, where each row has a text view and a delete button. The adapter
 * keeps the list it was given in configArray, so getCount, getItem and getView read that list
 * directly. The delete button works by position: getView stores the row's current position in the
 * button's tag. The click handler then removes that entry through the static
 * SettingsActivity.configAdapter, so deletion goes through whichever adapter instance that field
 * holds.
 */
package fentara.me.vpnip.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

import fentara.me.vpnip.fragments.SettingsActivity;

public class ConfigAdapter extends ArrayAdapter<String> {


    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    ArrayList<String> configArray;

    @Override
    public int getCount() {
        return configArray.size();
    }

    @Override
    public String getItem(int position) {
        return configArray.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.config_item, parent, false);
            viewHolder = new ConfigViewHolder();

            viewHolder.config = convertView.findViewById(R.id.tvConfig);
            viewHolder.btnDelete = convertView.findViewById(R.id.ibDeleteConfig);
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position set in getView. The entry is removed by value, so
                    // if two rows have the same string, the first equal entry is the one removed.
                    SettingsActivity.configAdapter.remove(SettingsActivity.configAdapter.getItem(Integer.parseInt(v.getTag().toString())));
                    SettingsActivity.configAdapter.notifyDataSetChanged();
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConfigViewHolder) convertView.getTag();
        }
        // recycled rows must point the delete button at their current position
        viewHolder.btnDelete.setTag(position);
        String config = configArray.get(position);
        if (config != null) {
            if (viewHolder.config != null)
                viewHolder.config.setText(config);
        }
        return convertView;
    }

    @Override
    public void clear() {
        // Empties the list that getCount reads before the base class clears its own state, so the
        // list shows no rows afterwards.
        configArray.clear();
        super.clear();
    }

    public ConfigAdapter(Context context, ArrayList<String> objects) {
        // The resource id is 0 because getView inflates config_item itself and never uses a
        // base-class layout.
        super(context, 0, objects);
        this.context = context;
        this.configArray = objects;
    }

    private class ConfigViewHolder {
        TextView config;
        ImageButton btnDelete;
    }
}
