/*
 * Feeds an expandable drawer list in which each group is a list of child strings. Group rows take
 * their title and icon name from parallel arrays indexed by group position. Child rows show the
 * group's own strings, with icon names indexed only by child position. A group is highlighted when
 * the static testMain.fragG equals its title, and a child when testMain.fragC equals the entry at
 * the same position in childTitles.
 */
package fentara.me.vpnip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

import fentara.me.vpnip.activitys.testMain;

public class ExpListAdapter extends BaseExpandableListAdapter {

    private ArrayList<ArrayList<String>> mGroups;
    private Context mContext;
    /**
     * These are compared with testMain.fragC by child position, not with the text the child row
     * shows.
     */
    String[] childTitles = {"Profile", "Buy Now", "You Payments"};
    String[] drawerIcons;
    String[] drawerChildIcons;
    String[] drawerTitles;
    String bold;


    /**
     * drawerTitles and drawerIcons need an entry for each group, and drawerChildIcons needs one
     * for each child position used in any group; otherwise the view methods index past the array.
     */
    public ExpListAdapter(Context context, ArrayList<ArrayList<String>> childs, String[] drawerIcons, String[] drawerTitles, String[] drawerChildIcons,String bold) {

        mContext = context;
        mGroups = childs;
        this.drawerIcons = drawerIcons;
        this.drawerTitles = drawerTitles;
        this.drawerChildIcons = drawerChildIcons;
        this.bold=bold;


    }

    @Override
    public int getGroupCount() {

        return mGroups.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return mGroups.get(groupPosition).size();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return mGroups.get(groupPosition);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mGroups.get(groupPosition).get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;

    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.drawer_item, null);


        }

        TextView textGroup = convertView.findViewById(R.id.tvDrawer);
        textGroup.setText(drawerTitles[groupPosition]);
        ImageView ivDrawer = convertView.findViewById(R.id.ivDrawer);
        // The icon name is resolved to a drawable id in this app's package at bind time.
        ivDrawer.setImageResource(mContext.getResources().getIdentifier(drawerIcons[groupPosition], "drawable", mContext.getPackageName()));


        LinearLayout ll = convertView.findViewById(R.id.llDrawerItem);
        // The default drawable is set again on every bind, so a recycled row that was highlighted
        // loses the pressed colour before the check below.
        ll.setBackground(mContext.getResources().getDrawable(R.drawable.drawer_item_drawable));
        // For example, if fragG equals drawerTitles[2], only the third group row gets the pressed
        // colour.
        if (testMain.fragG.equals(drawerTitles[groupPosition])) {

            ll.setBackgroundColor(mContext.getResources().getColor(R.color.drawerItemPressed));
        }


        return convertView;

    }


    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_view, null);

        }


        TextView textChild = convertView.findViewById(R.id.tvDrawerChild);
        textChild.setText(mGroups.get(groupPosition).get(childPosition));
        ImageView ivDrawer = convertView.findViewById(R.id.ivDrawerChild);
        // The same child icon array serves every group, so child 0 of each group shows
        // drawerChildIcons[0].
        ivDrawer.setImageResource(mContext.getResources().getIdentifier(drawerChildIcons[childPosition], "drawable", mContext.getPackageName()));


        LinearLayout ll = convertView.findViewById(R.id.llDrawerItemChild);
        // As with groups, the background is reset first so a recycled child row does not keep an
        // old highlight.
        ll.setBackground(mContext.getResources().getDrawable(R.drawable.drawer_itemchild_drawable));
        // For example, childPosition 1 is highlighted when fragC is "Buy Now", whatever text that
        // child row shows.
        if (testMain.fragC.equals(childTitles[childPosition])) {

            ll.setBackgroundColor(mContext.getResources().getColor(R.color.drawerItemPressed));
        }

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child reports itself selectable, so child clicks reach the list's child-click
        // handling.
        return true;

    }


}
