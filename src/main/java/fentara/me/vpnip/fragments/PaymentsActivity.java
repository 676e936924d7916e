/*
 * Builds the payments query from the saved credentials and cookie and starts GetPayments with it
 * as soon as the fragment is created, before its view exists. The public arrays are where payment
 * fields are kept, one entry per payment. showDialog and hideDialog are the hooks the task calls
 * around its work. onActivityCreated marks Payments as the current screen in testMain's statics.
 */
package fentara.me.vpnip.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.asyncs.GetPayments;

/**
 * Payment history: GetPayments fills the pager and the circle indicator of this layout.
 */
public class PaymentsActivity extends Fragment {
    public String[] title, payment_type, date, amount;
    public MyAsync myAsync = null;
    ProgressDialog dialog;
    SharedPreferences mSettings;
    /**
     * There are three %s slots, filled in order with username, password and cookie.
     */
    String paymentsLink = "https://api.vpnservice.example/v1/YOUR_API_KEY/query/getpayments/username/%s/password/%s/cookie_id/%s.json";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payments_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        testMain.fragG = "Payments";
        testMain.fragC = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per screen: a screen kept on the back stack is not created again.
        mSettings = getActivity().getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
        // Username and password are percent-encoded, so a space becomes %20 and stays inside one
        // path segment. The cookie goes in as stored.
        String link = String.format(paymentsLink, Uri.encode(mSettings.getString("username", "")),
                Uri.encode(mSettings.getString("password", "")), mSettings.getString("cookie", ""));
        GetPayments payments = new GetPayments();
        myAsync = payments;
        payments.link(this);
        payments.execute(link);
    }

    public void showDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading payments...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideDialog() {
        // A dialog that is absent or already dismissed is skipped, and the field is cleared so a
        // repeated call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
