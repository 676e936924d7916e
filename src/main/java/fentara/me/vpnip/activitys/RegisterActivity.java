/*
 * Registration screen: clickRegister checks that the four fields are filled, that the passwords
 * match and follow the pattern resource, then saves the lower-cased username and the password in
 * SavedInformation and starts a GetRegisterUser task. The task gets a session-check URL, the
 * credentials and a create-user URL. It is kept in myAsync, returned from
 * onRetainCustomNonConfigurationInstance and re-linked in onCreate, so it keeps reporting to the
 * recreated screen.
 */
package fentara.me.vpnip.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.asyncs.GetRegisterUser;

public class RegisterActivity extends AppCompatActivity {
    EditText username,password,confirmPassword,email;
    SharedPreferences mSettings;
    /**
     * Replaced by a fresh instance on each registration attempt, because an AsyncTask can be
     * executed only once.
     */
    GetRegisterUser atGetRegisterUser = new GetRegisterUser();
    public ImageView ivLoading;
    public TextView tvLoginStatus;
    public MyAsync myAsync=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        // A task carried over from before a configuration change is attached to this instance.
        myAsync=(MyAsync)getLastCustomNonConfigurationInstance();
        if(myAsync!=null){
           myAsync.link(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        if(toolbar!=null) toolbar.setVisibility(View.GONE);

        username = findViewById(R.id.etRegisterUsername);
        password = findViewById(R.id.etRegisterPassword);
        confirmPassword = findViewById(R.id.etRegisterConfirmPassword);
        email = findViewById(R.id.etRegisterEmail);
        ivLoading = findViewById(R.id.ivLoading);
        tvLoginStatus = findViewById(R.id.tvLoginStatus);
        mSettings = getSharedPreferences("SavedInformation", MODE_PRIVATE);
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return myAsync;
    }
    /**
     * Switches to SignIn and closes this screen.
     */
    public void clickHaveAcc(View v){
        Intent signIntent=new Intent(RegisterActivity.this, SignIn.class);
        startActivity(signIntent);
        finish();
    }
    public void clickRegister(View v){

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            // All four fields must be non-empty before the match and pattern checks; otherwise the
            // else branch builds one message listing every problem.
            if((!username.getText().toString().equals(""))&&(!password.getText().toString().equals(""))
                    &&(!confirmPassword.getText().toString().equals(""))&&(!email.getText().toString().equals(""))) {
                if (password.getText().toString().equals(confirmPassword.getText().toString())) {
                    // The password must fully match the pattern held in the regular string
                    // resource.
                    if (password.getText().toString().matches(getResources().getString(R.string.regular))) {
                        // The create-user link sends the username as typed; the session-check link
                        // and the saved preference use its lower-case form.
                        String linkCreateUser = "https://api.vpnservice.example/v1/YOUR_API_KEY/" +
                                "input/registeruser/email/" + Uri.encode(email.getText().toString()) + "/ip/203.0.113.1/password/" + Uri.encode(password.getText().toString()) + "/username/" + Uri.encode(username.getText().toString()) + ".json";
                        String link = "https://api.vpnservice.example/v1/YOUR_API_KEY/" +
                                "query/checksession/username/" + Uri.encode(username.getText().toString().toLowerCase()) + "/password/" + Uri.encode(password.getText().toString()) + ".json";
                        // Credentials are saved before the task starts, so they are in place even
                        // if the screen is recreated mid-request.
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString("username", username.getText().toString().toLowerCase());
                        editor.putString("password", password.getText().toString());
                        editor.apply();
                        atGetRegisterUser = new GetRegisterUser();
                        myAsync=atGetRegisterUser;
                        atGetRegisterUser.link(this);
                         // Passes, in order, the session-check link, lower-cased username,
                         // password and create-user link.
                         atGetRegisterUser.execute(link,username.getText().toString().toLowerCase(),password.getText().toString(),linkCreateUser);
                    }
                    else {
                        Toast.makeText(this,"Password should be 7 Characters in Length, contain UpperCase and Numbers",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Problems are joined with newlines; for example an empty username and email give
                // "Username is empty" then "Email field is empty". The mismatch line appears here
                // only when both password fields are filled and another field was empty.
                String message="";
                if(username.getText().toString().equals("")) message+="Username is empty";
                if(password.getText().toString().equals("")){
                    if(!message.equals("")) message+="\n";
                    message+="Password is empty";
                }
                if(confirmPassword.getText().toString().equals("")){
                    if(!message.equals("")) message+="\n";
                    message+="Confirm Password field is empty";
                }
                if((!confirmPassword.getText().toString().equals(""))&&(!password.getText().toString().equals(""))&&(!(password.getText().toString()
                        .equals(confirmPassword.getText().toString())))){
                    if(!message.equals("")) message+="\n";
                    message+="Passwords do not match";
                }
                if(email.getText().toString().equals("")){
                    if(!message.equals("")) message+="\n";
                    message+="Email field is empty";
                }
                Toast.makeText(this,message,Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,"Troubles connecting to internet",Toast.LENGTH_SHORT).show();
        }
    }
}
