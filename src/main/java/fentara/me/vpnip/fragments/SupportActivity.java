/*
 * Shows a fixed help layout and, once the activity exists, records Support as testMain's current
 * screen with fragC emptied. It loads nothing and keeps no state.
 */
package fentara.me.vpnip.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.activitys.testMain;

/**
 * Support screen: a plain help text.
 */
public class SupportActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.support_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        testMain.fragG = "Support";
        testMain.fragC = "";
    }
}
