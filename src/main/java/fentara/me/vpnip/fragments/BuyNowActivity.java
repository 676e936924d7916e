/*
 * Lets the user look at the plans that can be bought. onCreate starts GetMembershipPlans linked to
 * this fragment and keeps it in myAsync, before the view exists. The task uses showDialog and
 * hideDialog around its work. Choosing a spinner entry copies the plan at the same index into the
 * amount and term views, so plans must list the plans in spinner order.
 */
package fentara.me.vpnip.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import java.util.ArrayList;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.asyncs.GetMembershipPlans;
import fentara.me.vpnip.items.Plans;

/**
 * Membership plans: GetMembershipPlans fills plans and the spinner; the chosen plan's amount and
 * term are shown below it.
 */
public class BuyNowActivity extends Fragment {
    public ArrayList<Plans> plans;
    public Spinner spnMembership;
    public MyAsync myAsync = null;
    TextView tvAmount, tvTerm;
    ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.buy_now_layout, null);
        spnMembership = v.findViewById(R.id.spnMembership);
        tvAmount = v.findViewById(R.id.tvBuyAmount);
        tvTerm = v.findViewById(R.id.tvBuyTerm);
        spnMembership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its initial selection once it has items, so plans must already
                // be set when the spinner's adapter is.
                tvAmount.setText(plans.get(position).getAmount());
                tvTerm.setText(plans.get(position).getTerm_c());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks this as the current screen in testMain's shared statics, with fragC emptied.
        testMain.fragG = "Buy Now";
        testMain.fragC = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per screen: a screen kept on the back stack is not created again.
        GetMembershipPlans membershipPlans = new GetMembershipPlans();
        myAsync = membershipPlans;
        membershipPlans.link(this);
        membershipPlans.execute();
    }

    public void showDialog() {
        // Each call makes a new dialog. Because it cannot be cancelled, hideDialog is the only way
        // it goes away.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading membership plans...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideDialog() {
        // This does nothing to a dialog that was never shown or is already gone. The field is
        // cleared either way, so a second call has no effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
