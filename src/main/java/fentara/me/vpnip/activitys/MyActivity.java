/*
 * Login screen: when the device is online and a credential is stored under "ch", it checks the
 * saved session in a background task, then fetches the user's configuration archive, the server
 * list and membership details, and opens testMain with them packed into a CountryList. The
 * activity and its SignInSystem task share state through fields: the task writes progress into
 * tvLoginStatus, reads mSettings, and clears myAsync when done. myAsync is handed across
 * configuration changes by onRetainCustomNonConfigurationInstance and re-linked in onCreate, so a
 * running check keeps reporting to the new instance. Without a stored credential, clickLogin sends
 * the user to SignIn.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branerel.pty.ltd.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import fentara.me.vpnip.CountryList;
import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;
import fentara.me.vpnip.items.Country;

public class MyActivity extends AppCompatActivity {
    ImageView ivLoading;
    SignInSystem signIn;
    TextView tvLoginStatus;
    Animation animCircle;
    SharedPreferences mSettings;
    /**
     * Task currently running, or null; it is the object retained across a configuration change,
     * and SignInSystem.onPostExecute sets it back to null.
     */
    MyAsync myAsync=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        if(toolbar!=null) toolbar.setVisibility(View.GONE);

        mSettings = getSharedPreferences("SavedInformation", MODE_PRIVATE);
        ivLoading = findViewById(R.id.ivLoading);
        animCircle = AnimationUtils.loadAnimation(this,R.anim.circle_anim);
        tvLoginStatus = findViewById(R.id.tvLoginStatus);
        // After a configuration change the previous instance's running task comes back here;
        // linking points its UI updates at this instance, and the spinner is restarted because the
        // new views start idle.
        myAsync=(MyAsync)getLastCustomNonConfigurationInstance();
        if(myAsync!=null){
            myAsync.link(this);
            ivLoading.startAnimation(animCircle);
        }
        Bundle extras = getIntent().getExtras();
        // When launched with a "reconnect" extra the screen shows a failure dialog; both buttons
        // only dismiss it.
        if (extras != null) {
            String reconnectNotify = extras.getString("reconnect");
            if(reconnectNotify!=null){
                new AlertDialog.Builder(this)
                        .setTitle("Failed to connect")
                        .setMessage("SecureTunnel has trouble reconnecting to the server. Please make sure your network connection is active and try again.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            // Auto-login runs only when a credential is stored under "ch" and no task was carried
            // over, so a rotation during a check does not start a second request.
            if(!mSettings.getString("ch","").equals("")&&myAsync==null) {
                ivLoading.startAnimation(animCircle);
                // Username and stored credential are URL-encoded so characters such as "/" inside
                // them cannot split the REST path.
                String link="https://api.vpnservice.example/v1/YOUR_API_KEY/" +
                        "query/checksession/username/"+Uri.encode(mSettings.getString("username",""))+"/password/"+Uri.encode(mSettings.getString("ch",""))+".json";

                signIn= new SignInSystem();
                myAsync=signIn;
                signIn.link(this);
                signIn.execute(link);
            }
        }
        else {
            Toast.makeText(this,"Trouble accessing the internet",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return myAsync;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Login button handler: with no stored credential it hands over to SignIn and closes this
     * screen; otherwise it runs the same session check as onCreate.
     */
    public void clickLogin(View v){
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            if(mSettings.getString("ch","").equals("")) {
                Intent signInActivity = new Intent(this, SignIn.class);
                startActivity(signInActivity);
                finish();
            }else {
                ivLoading.startAnimation(animCircle);
                String link = "https://api.vpnservice.example/v1/YOUR_API_KEY/" +
                        "query/checksession/username/" + Uri.encode(mSettings.getString("username", "")) + "/password/" + Uri.encode(mSettings.getString("ch", "")) + ".json";
                signIn = new SignInSystem();
                myAsync=signIn;
                signIn.link(this);
                signIn.execute(link);
            }
        }
        else {
            Toast.makeText(this,"Trouble accessing the internet",Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling lets doInBackground stop at its next isCancelled check; a cancelled AsyncTask
        // gets onCancelled instead of onPostExecute.
        if(signIn!=null) signIn.cancel(true);
    }
    //<editor-fold desc="SIGN IN SYSTEM">
    class SignInSystem extends AsyncTask<String, String, String> implements MyAsync {
        String session = "",cookie_id="";
        String data;
        MyActivity activity;
        String daysleft;
        String membership;
        int status;
        Map<String, String> map = new HashMap<>();
        /**
         * Format templates read from the enclosing activity's resources when the task is
         * constructed, and filled in doInBackground once the session is valid.
         */
        String serversLink=getResources().getString(R.string.servers_link);
        String linkMembership = getResources().getString(R.string.membership_link);
        ArrayList<Country> countryList1 = new ArrayList<>();
        ArrayList<Country> recentServersList1 = new ArrayList<>();
        /**
         * Server ids from the server-list response, sorted before countryList1 is built.
         */
        String[] serversAll;

        @Override
        public void link(SignIn activity) {

        }

        @Override
        public void link(SelectCountry activity) {

        }

        @Override
        public void link(RegisterActivity activity) {

        }

        @Override
        public void link(PaymentsActivity activity) {

        }

        @Override
        public void link(SliderFragment activity) {

        }

        @Override
        public void link(MyActivity activity) {
            this.activity=activity;
        }

        @Override
        public void link(testMain activity) {

        }

        @Override
        public void link(BuyNowActivity activity) {

        }

        @Override
        public void link(ProfileActivity activity) {

        }

        /**
         * onProgressUpdate, onPostExecute and downloadingFiles all dereference activity, so a
         * linked activity is needed whenever they run.
         */
        @Override
        public void unLink() {
            this.activity=null;
        }

        @Override
        public String getAsynk() {
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected String doInBackground(String... args) {
            try {
                publishProgress("Checking Username and Password");
                DefaultHttpClient hc = new DefaultHttpClient();
                ResponseHandler res = new BasicResponseHandler();
                HttpGet getMethod = new HttpGet(args[0]);
                String response = (String)hc.execute(getMethod,res);
                // A cancel during the request returns before parsing, leaving session empty.
                if (isCancelled()) {
                    return null;
                }

                // The payload under "data" is read as text and parsed again as its own object to
                // reach session and cookie_id.
                JSONObject json = new JSONObject(response);
                data = json.getString("data").toString();
                JSONObject json1 = new JSONObject(data);

                session = json1.getString("session").toString();
                cookie_id = json1.getString("cookie_id").toString();
            } catch (Exception e) {
                Log.e("TAG", "MyActivity DIB checking U+P="+e.getStackTrace()+" "+e); }
            if(session.equals("valid")){
                publishProgress("Username and Password ok.");
                // String.format fills the templates' format specifiers with the encoded username
                // and stored credential; the membership template also receives cookie_id, and
                // cookie_id plus ".json" is then appended.
                serversLink=String.format(serversLink,Uri.encode(mSettings.getString("username","")),Uri.encode(mSettings.getString("ch","")));
                linkMembership=String.format(linkMembership,Uri.encode(mSettings.getString("username","")),Uri.encode(mSettings.getString("ch","")),cookie_id);
                linkMembership=linkMembership+cookie_id+".json";

                try{
                    File dir = new File(activity.getFilesDir()+"/configuration");
                    File fil=new File(activity.getFilesDir()+"/configuration/"+activity.mSettings.getString("username", "")+".ovpn");
                    // With a stored credential each entry in the configuration folder is deleted
                    // first, so the .ovpn check below finds no file and the archive is downloaded
                    // again on each login.
                    if(!activity.mSettings.getString("ch", "").equals("")&&dir.isDirectory())
                    {
                        String[] children = dir.list();
                        for (int i = 0; i < children.length; i++)
                        {
                            new File(dir, children[i]).delete();
                        }
                    }

                    // Download failures are logged inside downloadingFiles and loading continues
                    // with the server list.
                    if(!fil.exists()&&!fil.isFile()){
                        publishProgress("Downloading Configuration..");
                        downloadingFiles();
                    }

                // The server list arrives as a "data" object keyed by server id, each value an
                // object with country, address, port and proto.
                if (!isCancelled()){
                    try {
                        publishProgress("Downloading servers list...");
                        DefaultHttpClient hcs = new DefaultHttpClient();
                        ResponseHandler ress = new BasicResponseHandler();
                        HttpGet getMethods = new HttpGet(serversLink);
                        String responses = (String)hcs.execute(getMethods,ress);
                        if(!isCancelled()){
                            JSONObject json2 = new JSONObject(responses);
                            String data = json2.getString("data").toString();

                            JSONObject json3 = new JSONObject(data);
                            // The array is sized to the key count, so every key fills one slot; a
                            // "status" key or an empty key stays in the array but is skipped when
                            // building countries.
                            serversAll=new String[json3.length()];
                            int i=0;
                            Iterator<String> keys = json3.keys();

                            while(keys.hasNext() ) {
                                String key = keys.next();
                                serversAll[i]=key;
                                map.put(key,json3.get(key).toString());
                                i++;
                            }
                            // Sorting puts countryList1 in ascending order of server id; for
                            // example ids "de1" and "at2" end up as "at2", "de1".
                            Arrays.sort(serversAll);
                            for(int j=0;j<serversAll.length;j++){
                                if(!serversAll[j].equals("status")&&!serversAll[j].equals("")) {
                                    JSONObject jsonTemp=new JSONObject(map.get(serversAll[j]));
                                    Country country=new Country(serversAll[j],jsonTemp.getString("country").toString(),
                                            jsonTemp.getString("address").toString(),jsonTemp.getString("port").toString(),jsonTemp.getString("proto").toString());
                                    countryList1.add(country);
                                }
                            }

                            // Membership details are fetched only after the server list parsed
                            // without error.
                            DefaultHttpClient hcss = new DefaultHttpClient();
                            ResponseHandler resss = new BasicResponseHandler();
                            HttpGet getMethodss = new HttpGet(linkMembership);
                            String responsess = (String)hcss.execute(getMethodss,resss);

                            if(!isCancelled()){
                                JSONObject json4 = new JSONObject(responsess);
                                data = json4.getString("data").toString();

                                JSONObject json5 = new JSONObject(data);

                                this.daysleft= json5.getString("daysleft").toString();
                                this.membership= json5.getString("membership").toString();
                                this.status= json5.getInt("status");
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the server list or membership step clears session, so
                        // onPostExecute shows the unable-to-access message instead of opening
                        // testMain with partial data.
                        session="";
                        Log.e("TAG", "MyActivity DIB getting Servers list="+e.getStackTrace()+" "+e); }
                }
                } catch (Exception e) {
                    // Errors outside that inner block, such as during the configuration folder
                    // cleanup, are only logged and session stays "valid".
                    Log.e("TAG", "MyActivity DIB all loading="+e.getStackTrace()+" "+e); }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the single status message passed to publishProgress.
            activity.tvLoginStatus.setText(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("MyLog", "result = "+result);
            // On success cookie_id is saved under "cookie" and the stored credential is copied
            // under "password" before the server list is handed to testMain.
            if(session.equals("valid")) {
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("cookie",cookie_id);
                editor.putString("username",mSettings.getString("username","") );
                editor.putString("password",mSettings.getString("ch","") );
                editor.apply();
                CountryList clp=packToParceble(this.daysleft,membership,status);
                activity.tvLoginStatus.setText("");
                Intent startVPN = new Intent(activity, testMain.class);
                startVPN.putExtra("username",mSettings.getString("username","") );
                startVPN.putExtra("password",mSettings.getString("password","") );
                startVPN.putExtra("password",mSettings.getString("ch","") );
                startVPN.putExtra("CountryList", clp);
                startVPN.putExtra("newuser", "no");
                activity.startActivity(startVPN);
                activity.finish();
            }else if(session.equals("invalid")){
                Toast.makeText(activity, "Your Password is changed", Toast.LENGTH_SHORT).show();
                activity.ivLoading.clearAnimation();
                Intent signInActivity = new Intent(activity, SignIn.class);
                activity.startActivity(signInActivity);
                activity.finish();
            }else{
                Toast.makeText(activity, "Unable to access ExampleVPN Servers - Please try again - or check your Internet connection", Toast.LENGTH_SHORT).show();
                activity.ivLoading.clearAnimation();
            }
            // Clearing myAsync means a later rotation retains nothing and onCreate may start a
            // fresh check instead of re-linking a finished task.
            activity.myAsync=null;
        }
        /**
         * Splits countryList1 into five parallel arrays, index i describing the same server in
         * each, because CountryList takes columns rather than Country objects; with no servers
         * every array is empty.
         */
        public CountryList packToParceble(String daysleft, String membership, int status){
            String[] asAddress = new String[countryList1.size()];
            String[] asLinkflag = new String[countryList1.size()];
            String[] asNameCountry = new String[countryList1.size()];
            String[] asPort = new String[countryList1.size()];
            String[] asProto = new String[countryList1.size()];
            for(int i=0;i<countryList1.size();i++){

                asAddress[i]=countryList1.get(i).getAddress();
                asLinkflag[i]=countryList1.get(i).getLinkFlag();
                asNameCountry[i]=countryList1.get(i).getNameCountry();
                asPort[i]=countryList1.get(i).getPort();
                asProto[i]=countryList1.get(i).getProto();
            }
            CountryList clp=new CountryList( asAddress,  asLinkflag,  asNameCountry,  asPort,  asProto, daysleft, membership, status);
            return clp;
        }
        // Downloads the user's configuration archive and unpacks it into files/configuration
        public void downloadingFiles() {
            int count;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File filesDir=null;
            // Two phases: the response is streamed into <username>.zip in the files directory,
            // then unpacked into configuration; a failed or cancelled download returns before the
            // unzip phase.
            try {

                URL url = new URL("https://api.vpnservice.example/v1/YOUR_API_KEY/" +
                        "query/getuserkeyswl/username/" + Uri.encode(activity.mSettings.getString("username", "")) + "/cookie_id/" + cookie_id + ".json");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                input = connection.getInputStream();
                filesDir = activity.getFilesDir();
                File file = new File(filesDir,activity.mSettings.getString("username", "") + ".zip");
                output = new FileOutputStream(file);
                // Copies in 4096-byte chunks, writing only the count bytes each read returned.
                byte data[] = new byte[4096];

                while ((count = input.read(data)) != -1) {
                    // Checking cancellation per chunk stops the download quickly; the partial zip
                    // stays on disk and unzipping is skipped.
                    if (isCancelled()) {
                        input.close();
                        return;
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Log.e("TAG", "MyActivity downloading configuration="+e);
                return;
            } finally {
                // Runs on every exit path, including the early returns, closing both streams and
                // the connection.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }

            try {
                // Reopens the same zip path written by the download phase.
                String filePath = filesDir.getAbsolutePath() + "/" + activity.mSettings.getString("username", "") + ".zip";
                FileInputStream fin = new FileInputStream(filePath);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                File folder=new File(activity.getFilesDir()+"/configuration");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                while ((ze = zin.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());

                    File outFile = new File(folder, ze.getName());
                    // Each entry's canonical path must start with the configuration folder's
                    // canonical path plus a separator; an entry such as "../x" resolves outside it
                    // and is skipped, so only files inside the folder are written.
                    if (!outFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                        Log.w("Decompress", "Skipping entry outside configuration folder: " + ze.getName());
                        zin.closeEntry();
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(outFile);
                    // Copies the entry one byte at a time until read returns -1 at the end of that
                    // entry.
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }

                    zin.closeEntry();
                    fout.close();
                }
                zin.close();
            } catch(Exception e) {
                Log.e("Decompress", "unzip", e);
            }
        }
    }
    //</editor-fold>
}
