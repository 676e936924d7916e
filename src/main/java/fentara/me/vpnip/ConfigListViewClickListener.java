package fentara.me.vpnip;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import fentara.me.vpnip.adapters.ConfigAdapter;

/**
 * Shows the tapped OpenVPN option line in full, since a long line may be cut off in its row.
 */
public class ConfigListViewClickListener implements AdapterView.OnItemClickListener {
    ConfigAdapter configAdapter;
    Context context;

    public ConfigListViewClickListener(ConfigAdapter configAdapter, Context context) {
        this.configAdapter = configAdapter;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The long duration gives time to read an option line that was cut off in its row.
        Toast.makeText(context, configAdapter.getItem(position), Toast.LENGTH_LONG).show();
    }
}
