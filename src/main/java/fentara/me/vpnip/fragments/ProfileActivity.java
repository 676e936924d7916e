/*
 * Shows the signed-in account and lets the user set a new password. The username comes from the
 * SavedInformation preferences, and the membership and days left come from testMain.countryList,
 * which must be filled before this view is built. changePassword runs its checks in a fixed order
 * and toasts the first failure. Only when every check passes does it build the update URL and
 * start GetUpdatePassword, storing it in myAsync. A refused attempt therefore leaves myAsync as it
 * was.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.asyncs.GetUpdatePassword;

/**
 * Profile: username, membership and days left, and a password change sent with
 * GetUpdatePassword, which toasts the server's answer.
 */
public class ProfileActivity extends Fragment {
    public MyAsync myAsync = null;
    ProgressDialog dialog;
    SharedPreferences mSettings;
    EditText etNewPassword, etConfirmPassword;
    /**
     * The slots are, in order, the username, the currently saved password and the new password.
     */
    String updatePasswordLink = "https://api.vpnservice.example/v1/YOUR_API_KEY/input/updatepassword/username/%s/password/%s/newpassword/%s.json";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_layout, null);
        // This is kept in a field because changePassword reads it later, and onCreateView always
        // runs before the button can be clicked.
        mSettings = getActivity().getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
        ((TextView) v.findViewById(R.id.tvProfileUsername)).setText(mSettings.getString("username", ""));
        ((TextView) v.findViewById(R.id.tvProfileMembership)).setText(testMain.countryList.membership);
        ((TextView) v.findViewById(R.id.tvProfileDaysLeft)).setText(testMain.countryList.daysleft);
        etNewPassword = v.findViewById(R.id.etProfileNewPassword);
        etConfirmPassword = v.findViewById(R.id.etProfileConfirmPassword);
        Button btnChangePassword = v.findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        testMain.fragG = "Profile";
        testMain.fragC = "";
    }

    // The checks and their messages are RegisterActivity's.
    void changePassword() {
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();
        // Empty fields are reported together. With both empty, the toast is the two messages
        // joined by a newline; with one empty, it is only that field's message.
        if (newPassword.equals("") || confirmPassword.equals("")) {
            String message = "";
            if (newPassword.equals("")) message += "Password is empty";
            if (confirmPassword.equals("")) {
                if (!message.equals("")) message += "\n";
                message += "Confirm Password field is empty";
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT).show();
        } else if (!newPassword.matches(getResources().getString(R.string.regular))) {
            Toast.makeText(getActivity(), "Password should be 7 Characters in Length, contain UpperCase and Numbers", Toast.LENGTH_LONG).show();
        } else {
            // Every part is percent-encoded, so a new password containing a space reaches the
            // server as one path segment.
            String link = String.format(updatePasswordLink, Uri.encode(mSettings.getString("username", "")),
                    Uri.encode(mSettings.getString("password", "")), Uri.encode(newPassword));
            GetUpdatePassword updatePassword = new GetUpdatePassword();
            myAsync = updatePassword;
            updatePassword.link(this);
            // This call returns at once, and the outcome is shown later by the task, not here.
            updatePassword.execute(link);
        }
    }

    public void showDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Updating password...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
