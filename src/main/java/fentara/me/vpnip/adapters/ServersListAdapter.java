/*
 * Binds each Country to a row that shows its flag and its name. It reads the list it was given
 * directly in getCount, getItem and getView. The flag comes from a drawable resource looked up by
 * the name that getLinkFlag returns. The highlight is recomputed on every bind against the static
 * SelectCountry.selectedCountry.
 */
package fentara.me.vpnip.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;

/**
 * Server country list that highlights the country named by SelectCountry.selectedCountry.
 */
public class ServersListAdapter extends ArrayAdapter<Country> {


    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    ArrayList<Country> countryArray;

    @Override
    public int getCount() {
        return countryArray.size();
    }

    @Override
    public Country getItem(int position) {
        return countryArray.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.lv_country, parent, false);
            viewHolder = new CountryViewHolder();

            viewHolder.flag = convertView.findViewById(R.id.ivFlag);
            // The flag view is switched to a software layer once, when the row is first created,
            // and keeps it through recycling.
            viewHolder.flag.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            viewHolder.country = convertView.findViewById(R.id.tvNameCountry);
            viewHolder.ll=convertView.findViewById(R.id.llCountry);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryViewHolder) convertView.getTag();
        }
        Country country = countryArray.get(position);
        if (country != null) {
            // getLinkFlag returns a drawable name, which is resolved to a resource id in this
            // app's package.
            viewHolder.flag.setImageResource(context.getResources().getIdentifier(country.getLinkFlag(), "drawable", context.getPackageName()));
            viewHolder.country.setText(country.getNameCountry());
            // Clearing the background first stops a recycled row from keeping the highlight of the
            // country it showed before.
            viewHolder.ll.setBackgroundColor(Color.TRANSPARENT);
            // SelectCountry.selectedCountry must be non-null.
            if(SelectCountry.selectedCountry.equals(country.getNameCountry()))
            {
                viewHolder.ll.setBackgroundColor(context.getResources().getColor(R.color.light_blue_300));
            }
        }
        return convertView;
    }

    @Override
    public void clear() {
        countryArray.clear();
        super.clear();
    }

    public ServersListAdapter(Context context, ArrayList<Country> objects) {
        // The resource id is 0 because getView inflates lv_country itself.
        super(context, 0, objects);
        this.context = context;
        this.countryArray = objects;
    }

    private class CountryViewHolder {
        ImageView flag;
        TextView country;
        LinearLayout ll;
    }
}
