/*
 * Flattens titled sections into one list of positions: each section takes one header position for
 * its title, then one position per row of its own adapter. getCount, getItem, getItemViewType and
 * getView all walk the sections in the order addSection added them, subtracting each section's
 * size until the position falls inside one, so they agree on which row a position means. titles
 * and sections are parallel lists that addSection keeps in step.
 */
package fentara.me.vpnip.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

/**
 * A list made of titled sections: each section is a header row showing its title followed by the
 * rows of its own adapter. Headers are view type 0 and are not enabled, so they cannot be clicked.
 */
public class ListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private Context context;
    /**
     * titles.get(i) is the header text of sections.get(i); nothing else adds to either list.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Adapter> sections = new ArrayList<Adapter>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title, Adapter adapter) {
        titles.add(title);
        sections.add(adapter);
        // A change in a section redraws the whole list.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : sections) {
            // The +1 is the section's header, so sections of 3 and 2 rows give 7 positions.
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With sections of 3 and 2 rows, position 0 is the first title and 1 to 3 are that
        // section's rows 0 to 2. Position 5 drops by 4 to 1 in the second section, which is its
        // row 0.
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position == 0) {
                return titles.get(i);
            }
            if (position < size) {
                return sections.get(i).getItem(position - 1);
            }
            position -= size;
        }
        // Positions past the last row, and any position when no section was added, give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every type each section uses, so the offsets getItemViewType
        // adds stay below this count.
        int count = 1;
        for (Adapter section : sections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section's types follow the header type and the types of the sections before it.
        int type = 1;
        for (Adapter section : sections) {
            int size = section.getCount() + 1;
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position < size) {
                // If the first section uses 2 types, its rows get types 1 and 2, and the second
                // section's rows start at 3.
                return type + section.getItemViewType(position - 1);
            }
            position -= size;
            type += section.getViewTypeCount();
        }
        // An out-of-range position gets the framework's ignore type, which is not 0, so isEnabled
        // reports it as enabled.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // This works only because section types are offset by at least 1, which leaves 0 to
        // headers alone.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position == 0) {
                // The framework passes back a view of the same type, so a non-null one here is an
                // earlier header row and only needs its text reset.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tvListHeader)).setText(titles.get(i));
                return convertView;
            }
            if (position < size) {
                // The section gets a position relative to its own rows, with convertView passed on
                // as given.
                return sections.get(i).getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
