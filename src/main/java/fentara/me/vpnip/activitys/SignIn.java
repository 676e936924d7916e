/*
 * Signs a user in, and lets them ask for a password reset. The activity reads the username and
 * password fields and checks for a network connection. It then builds the request URLs and hands
 * them to a SignInSystem background task. The nested ForgotPassword task calls a reset endpoint
 * and shows the server's message in a dialog. Whichever task is running is kept in myAsync. It is
 * handed to the framework across configuration changes and re-linked to the new activity in
 * onCreate, so it can update the views of the instance that is current. On completion
 * ForgotPassword resets the UI and clears myAsync.
 */
package fentara.me.vpnip.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branerel.pty.ltd.R;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.asyncs.SignInSystem;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;

//
// Sign in activity that the user interacts with
//

public class SignIn extends AppCompatActivity {

    /**
     * Captured when sign-in is clicked: Username is lower-cased, Password is kept as typed. Both
     * fill only the membership link.
     */
    String Username;
    String Password;

    /**
     * Input fields; their text is read again on every click rather than cached.
     */
    EditText username;
    EditText password;

    /**
     * Opened in onCreate under the name "SavedInformation" in private mode.
     */
    SharedPreferences mSettings;
    /**
     * Last sign-in task started by clickSignIn; clickCancel cancels it if one exists.
     */
    SignInSystem signIn;

    /**
     * Task currently in flight (sign-in or reset), or null when none; returned for retention on
     * configuration change.
     */
    public MyAsync myAsync = null;

    public TextView tvLoginStatus;
    public Button btnSignIn;
    public Button btnCancel;
    public ImageView ivLoading;

    /**
     * Loaded once in onCreate and started on ivLoading whenever a task begins.
     */
    Animation animCircle;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.sign_in_layout);

        // Installed as the action bar and then hidden.
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        username = findViewById(R.id.etUsername);
        password = findViewById(R.id.etPassword);

        ivLoading = findViewById(R.id.ivLoading);

        animCircle = AnimationUtils.loadAnimation(this, R.anim.circle_anim);

        btnSignIn = this.findViewById(R.id.btnSignIn);
        btnCancel = this.findViewById(R.id.btnCancel);

        tvLoginStatus = this.findViewById(R.id.tvLoginStatus);

        // Non-null only when this instance was recreated while a task was retained. link points
        // the task at this new instance, and the spinner is restarted because the new views start
        // without it.
        myAsync = (MyAsync) getLastCustomNonConfigurationInstance();
        if (myAsync != null) {
            myAsync.link(this);
            ivLoading.startAnimation(animCircle);
        }

        mSettings = getSharedPreferences("SavedInformation", MODE_PRIVATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Gives the running task, or null, to the framework so the next onCreate can recover it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return myAsync;
    }

    /**
     * Cancels a started sign-in task, then opens MyActivity and finishes this one so it leaves the
     * back stack.
     */
    public void clickCancel(View target) {
        if (signIn != null)
            signIn.cancel(true);

        Intent i = new Intent(SignIn.this, MyActivity.class);
        startActivity(i);
        finish();

    }

    // on button click load json from url
    public void clickSignIn(View target) {
        // Work starts only when an active network exists and reports connected; otherwise a short
        // toast is shown.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            Log.d("MyLog", "start ");

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the window token of the currently focused view.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Users must have a username and password set
            if (username.getText().toString().equals("") || password.getText().toString().equals("")) {
                // Builds one message naming each blank field. If both are blank the result is
                // "Username field is blank\nPassword field is blank"; the newline is added only
                // when a username message is already present.
                String alert = "";
                if (username.getText().toString().equals("")) {
                    alert = alert + "Username field is blank";
                }

                if (password.getText().toString().equals("")) {
                    if (!alert.equals("")) {
                        alert = alert + "\n";
                    }

                    alert = alert + "Password field is blank";
                }

                Toast.makeText(SignIn.this, alert, Toast.LENGTH_LONG).show();
            } else {
                ivLoading.startAnimation(animCircle);

                // Each field is passed through Uri.encode so characters like spaces or slashes
                // stay inside one path segment; for example "a b" becomes "a%20b".
                String link = "https://api.vpnservice.example/v1/YOUR_API_KEY/query/checksession/username/"
                        + Uri.encode(username.getText().toString()) + "/password/"
                        + Uri.encode(password.getText().toString()) + ".json";

                // Only the membership link uses the lower-cased username; the check link and
                // servers link use the text exactly as typed.
                Username = username.getText().toString().toLowerCase();
                Password = password.getText().toString();

                // We sign in the user with this AsyncTask
                String serversLink = this.getResources().getString(R.string.servers_link);
                String linkMembership = this.getResources().getString(R.string.membership_link);

                // The resource string's two placeholders receive the encoded username first and
                // the encoded password second.
                serversLink = String.format(serversLink, Uri.encode(username.getText().toString()),
                        Uri.encode(password.getText().toString()));
                linkMembership = String.format(linkMembership, Uri.encode(Username), Uri.encode(Password));

                // The task is stored both in signIn, for cancelling, and in myAsync, for
                // retention. It is linked before execute. Arguments in order: check link, raw
                // username, raw password, servers link, membership link.
                signIn = new SignInSystem();

                myAsync = signIn;
                signIn.link(this);
                signIn.execute(link, username.getText().toString(), password.getText().toString(),
                        serversLink, linkMembership);

                // Disabled so further taps cannot start a second task while this one runs.
                btnSignIn.setEnabled(false);

            }
        } else {
            Toast.makeText(SignIn.this, "Trouble accessing the internet", Toast.LENGTH_SHORT).show();
        }
    }

    // onclick forgot password
    public void clickForgotPassword(View v) {
        // Confirmation dialog; setCancelable(false) means only its two buttons dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("VPNIP")
                .setMessage("Are you sure you want to reset your password?")
                .setIcon(R.drawable.icon)
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Check we're connected to the Internet
                        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {

                            // A reset needs a non-blank username; only the username goes into the
                            // reset URL.
                            if(!username.getText().toString().equals("")) {
                                // Reset password
                                ForgotPassword resetPass = new ForgotPassword();
                                // Kept in myAsync so a reset in progress is retained across
                                // rotation, like sign-in.
                                myAsync = resetPass;
                                resetPass.link(SignIn.this);

                                // Run AsyncTask
                                String link = "https://api.vpnservice.example/v1/YOUR_API_KEY/query/resetpassword/username/"
                                        + Uri.encode(username.getText().toString()) + ".json";

                                resetPass.execute(link);
                            } else {
                                // Username field is blank
                                Toast.makeText(SignIn.this, "Please enter username to continue", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(SignIn.this, "Trouble accessing the internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void clickRegister(View v) {
        Intent i = new Intent(SignIn.this, RegisterActivity.class);
        startActivity(i);
    }

    /**
     * Background task for the password reset. Of the link overloads, only link(SignIn) stores a
     * reference; the others do nothing. The outcome is passed to onPostExecute through the
     * password field rather than the return value.
     */
    class ForgotPassword extends AsyncTask<String, String, String> implements fentara.me.vpnip.MyAsync {
        String password;
        SignIn activity;

        /**
         * Starts empty; doInBackground replaces it with the server's message or the error text.
         */
        public ForgotPassword() {
            password = "";
        }

        @Override
        public void link(SignIn act) {
            activity = act;
        }

        @Override
        public void link(SelectCountry selectCountry) {
        }

        @Override
        public void link(RegisterActivity registerActivity) {
        }

        @Override
        public void link(testMain myActivity) {
        }

        @Override
        public void link(PaymentsActivity paymentsActivity) {
        }

        @Override
        public void link(SliderFragment sliderFragment) {

        }

        @Override
        public void link(MyActivity myActivity) {

        }

        @Override
        public void link(BuyNowActivity buyNowActivity) {

        }

        @Override
        public void link(ProfileActivity profileActivity) {

        }

        /**
         * Drops the activity reference; onPostExecute reads activity, so it must be linked again
         * before completion.
         */
        @Override
        public void unLink() {
            activity = null;
        }

        String session;
        String data;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and starts the spinner through the enclosing activity's view.
            ivLoading.startAnimation(animCircle);
        }

        @Override
        protected String doInBackground(String... args) {
            // Sends a GET to args[0] and reads the body as a string; BasicResponseHandler throws
            // on non-success status codes. The "data" field is itself parsed as JSON, and its
            // "password" field is the message to show. Any failure in these steps replaces the
            // message with the connectivity text.
            try {
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler res = new BasicResponseHandler();
                HttpGet getMethod = new HttpGet(args[0]);
                String response = (String) hc.execute(getMethod, res);
                data = new JSONObject(response).getString("data").toString();
                password = new JSONObject(data).getString("password").toString();

            } catch (Exception e) {
                password = "Trouble accessing the internet";
                Log.e("TAG", "SignIn DIB forgotPassword=" + e.getStackTrace() + " " + e);
            }
            // Always returns null; onPostExecute ignores res and reads password instead.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String res) {
            // Only the exact text "Reset Successful" gets the email notice. Any other message,
            // including the error text, is shown followed by a period.
            if (password.equals("Reset Successful")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("VPNIP")
                        .setMessage(password + ".\nWe just sent you an email with your temporary password!")
                        .setIcon(R.drawable.icon)
                        .setCancelable(false)
                        .setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("VPNIP")
                        .setMessage(password + ".")
                        .setIcon(R.drawable.icon)
                        .setCancelable(false)
                        .setNegativeButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }

            // After the dialog, restores the button and stops the spinner through the linked
            // activity. It then clears myAsync so a later configuration change retains nothing.
            activity.btnSignIn.setEnabled(true);

            activity.ivLoading.clearAnimation();

            activity.myAsync = null;
        }

        /**
         * This task reports null here.
         */
        @Override
        public String getAsynk() {
            return null;
        }
    }
}
