/*
 * Registers a new account and, if that succeeds, signs the user in and prepares everything the VPN
 * screen needs. The args are used as follows: args[3] is the registration request URL, args[0] is
 * the sign-in URL, and args[1] and args[2] are the username and password. A registration status of
 * 2 means the server rejected the username or email, and onPostExecute turns those fields into a
 * toast. Any other status leads on to sign-in. When sign-in yields a "valid" session, the task
 * clears old configuration files, downloads and unpacks new ones, loads the server list and
 * membership data, saves the cookie id and opens testMain with a CountryList. Progress messages go
 * through publishProgress to the fragment's status label.
 */
package fentara.me.vpnip.asyncs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.RegisterActivity;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;
import fentara.me.vpnip.items.Country;

public class GetRegisterUser extends AsyncTask<String, String, Void> implements MyAsync {
    /**
     * Set by link(RegisterActivity) together with the preferences and URL templates. It must be
     * linked before execute.
     */
    RegisterActivity activity;
    Animation animCircle;
    SharedPreferences mSettings;
    /**
     * Holds every key of the servers object, including "status", sorted so the country list comes
     * out in key order.
     */
    String[] serversAll;
    /**
     * The two links start as format templates read from resources in link and are filled in only
     * once sign-in has produced a cookie id.
     */
    String serversLink, linkMembership, Username, Password;

    int status;

    /**
     * Empty defaults let onPostExecute compare these strings even when a step failed. An empty
     * session never equals "valid", so no screen change happens.
     */
    String email = "", username = "", daysleft = "", membership = "", session = "", cookie_id = "";

    /**
     * Maps each server key to that server's JSON text, so the entries can be looked up again after
     * the keys are sorted.
     */
    Map<String, String> map = new HashMap<String, String>();
    ArrayList<Country> countryList1 = new ArrayList<Country>();


    @Override
    public String getAsynk() {
        return "";
    }

    @Override
    public void link(SelectCountry act) {

    }

    @Override
    public void link(RegisterActivity a) {
        // The private "SavedInformation" preferences receive the cookie id after a successful
        // sign-in.
        mSettings = a.getSharedPreferences("SavedInformation", a.MODE_PRIVATE);
        activity = a;
        serversLink = activity.getResources().getString(R.string.servers_link);
        linkMembership = activity.getResources().getString(R.string.membership_link);
    }

    @Override
    public void link(PaymentsActivity a) {

    }

    @Override
    public void link(SliderFragment slider) {

    }

    @Override
    public void link(MyActivity myActivity) {

    }

    @Override
    public void link(testMain myActivity) {

    }

    @Override
    public void link(BuyNowActivity a) {

    }

    @Override
    public void link(ProfileActivity profileActivity) {

    }

    @Override
    public void link(SignIn signIn) {

    }

    @Override
    public void unLink() {
        activity = null;
    }

    @Override
    protected void onPreExecute() {
        // The spinning loading image starts here and is stopped and hidden in onPostExecute,
        // whatever the outcome.
        animCircle = AnimationUtils.loadAnimation(activity,
                R.anim.circle_anim);
        activity.ivLoading.setVisibility(View.VISIBLE);
        activity.ivLoading.startAnimation(animCircle);
    }


    @Override
    protected Void doInBackground(String... args) {
        try {
            // publishProgress hands each message to onProgressUpdate on the UI thread, which shows
            // it in tvLoginStatus.
            publishProgress("Registration User");
            DefaultHttpClient hc = new DefaultHttpClient();
            ResponseHandler res = new BasicResponseHandler();

            HttpGet getMethod = new HttpGet(args[3]);

            String response = (String) hc.execute(getMethod, res);


            JSONObject json = new JSONObject(response);

            String data = json.getString("data").toString();

            JSONObject loginDetails = new JSONObject(data);
            status = loginDetails.getInt("status");
            // Status 2 is the rejected-registration case. Email and username are read in separate
            // try blocks, so a reply carrying only one of them still reports that one.
            if (status == 2) {
                try {
                    email = loginDetails.getString("email").toString();
                } catch (Exception e1) {
                    Log.e("TAG", "GetRegisterUser DIB email=" + e1.getStackTrace() + " " + e1);
                }
                try {
                    username = loginDetails.getString("username").toString();
                } catch (Exception e1) {
                    Log.e("TAG", "GetRegisterUser DIB username=" + e1.getStackTrace() + " " + e1);
                }
            } else {
                try {
                    publishProgress("Register Success");
                    DefaultHttpClient hc2 = new DefaultHttpClient();
                    ResponseHandler res2 = new BasicResponseHandler();

                    // args[0] is the sign-in request. Its "data" must hold "session" and
                    // "cookie_id". If either is missing, session stays empty and the task ends
                    // before downloading anything.
                    HttpGet getMethod2 = new HttpGet(args[0]);

                    String response2 = (String) hc2.execute(getMethod2, res2);

                    JSONObject jsonData2 = new JSONObject(response2);

                    String data2 = jsonData2.getString("data").toString();

                    JSONObject data3 = new JSONObject(data2);
                    session = data3.getString("session").toString();
                    cookie_id = data3.getString("cookie_id").toString();
                } catch (Exception e1) {
                    Log.e("TAG", "SignIn DIB Checking Username+Password=" + e1.getStackTrace() + " " + e1);
                }

                if (isCancelled()) return null;

                Username = args[1];
                Password = args[2];

                // The templates are formatted in place, so this must run only once per task
                // instance; both take username and password, and the membership link then gets
                // the cookie id and ".json" appended.
                serversLink = String.format(serversLink, Uri.encode(Username), Uri.encode(Password));
                linkMembership = String.format(linkMembership, Uri.encode(Username), Uri.encode(Password), cookie_id) + cookie_id + ".json";

                // Without a valid session the task stops here. onPostExecute then shows a toast
                // only if status is 2, otherwise it just resets the loading UI.
                if (!session.equals("valid")) return null;

                publishProgress("Username & Password ok");
                try {
                    // Any file already in the configuration folder is deleted, so the certfile
                    // check below always finds no file and the download always runs.
                    File folder = new File(activity.getFilesDir() + "/configuration");
                    File certfile = new File(activity.getFilesDir() + "/configuration/" + Username + ".ovpn");
                    //deleting configurations
                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(folder, children[i]).delete();
                        }
                    }
                    //end deleting configurations
                    //downloading cert files
                    if (!certfile.exists() && !certfile.isFile()) {
                        publishProgress("Downloading Configuration");
                        // downloadingFiles depends on Username and cookie_id, which are set above,
                        // so it must not be called earlier.
                        downloadingFiles();
                    }
                    //end downloading cert files
                    if (isCancelled()) return null;
                } catch (Exception e1) {
                    Log.e("TAG", "SignIn DIB all=" + e1.getStackTrace() + " " + e1);
                    return null;
                }
                try {
                    publishProgress("Getting Servers List");
                    DefaultHttpClient hc2 = new DefaultHttpClient();
                    ResponseHandler res2 = new BasicResponseHandler();

                    HttpGet getMethod2 = new HttpGet(serversLink);

                    String response2 = (String) hc2.execute(getMethod2, res2);
                    JSONObject json2 = new JSONObject(response2);

                    String data2 = json2.getString("data").toString();
                    JSONObject serversJson = new JSONObject(data2);

                    if (isCancelled()) return null;
                    // Sized to every key, including "status". The loop below fills all slots, and
                    // the later pass skips the "status" and empty keys.
                    serversAll = new String[serversJson.length()];

                    int i = 0;
                    Iterator<?> keys = serversJson.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        serversAll[i] = key;
                        map.put(key, serversJson.get(key).toString());
                        i++;
                    }
                    // With keys "us", "status" and "de", sorting gives ["de", "status", "us"].
                    // Skipping "status" leaves the countries in the order de, us.
                    Arrays.sort(serversAll);
                    for (int j = 0; j < serversAll.length; j++) {
                        if (!serversAll[j].equals("status") && !serversAll[j].equals("")) {
                            JSONObject jsonTemp = new JSONObject(map.get(serversAll[j]));
                            // Each server object must have country, address, port and proto. One
                            // missing field throws and stops the rest of the servers and the
                            // membership request.
                            Country country = new Country(serversAll[j], jsonTemp.getString("country").toString(), jsonTemp.getString("address").toString(), jsonTemp.getString("port").toString(), jsonTemp.getString("proto").toString());
                            countryList1.add(country);
                        }
                    }
                    DefaultHttpClient hc3 = new DefaultHttpClient();
                    ResponseHandler res3 = new BasicResponseHandler();

                    HttpGet getMethod3 = new HttpGet(linkMembership);

                    String response3 = (String) hc3.execute(getMethod3, res3);

                    JSONObject jsonData3 = new JSONObject(response3);

                    String data3 = jsonData3.getString("data").toString();

                    JSONObject loginDetails2 = new JSONObject(data3);
                    daysleft = loginDetails2.getString("daysleft").toString();
                    membership = loginDetails2.getString("membership").toString();
                    // This overwrites the registration status with the membership reply's status,
                    // which is the value passed into the CountryList.
                    status = loginDetails2.getInt("status");
                } catch (Exception e1) {
                    Log.e("TAG", "SignIn DIB Getting Servers List=" + e1.getStackTrace() + " " + e1);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "GetRegisterUser DIB =" + e.getStackTrace() + " " + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        String resulted = "";
        // A non-valid session shows a message only for the status-2 case. Other failures show no
        // message.
        if (!session.equals("valid")) {
            if (status == 2) {
                if (!username.equals("")) {
                    // The value "taken" is replaced with a prompt, and any other value is shown as
                    // the server sent it.
                    if (username.equals("taken"))
                        resulted = "Please choose a different username";
                    else
                        resulted = username;
                }
                if (!email.equals("")) {
                    // When both username and email are reported, each message goes on its own
                    // line, for example "Please choose a different username" followed by "Please
                    // choose a different email".
                    if (!resulted.equals(""))
                        resulted = resulted + "\n";

                    if (email.equals("taken"))
                        resulted = resulted + "Please choose a different email";
                    else
                        resulted = resulted + email;
                }
                Toast.makeText(activity, resulted, Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("cookie", cookie_id);
            editor.apply();
            // countryList1 may be empty if the server step failed. The CountryList then carries
            // zero-length arrays alongside whatever days left and membership were read.
            CountryList clp = packToParceble(daysleft, membership, status);
            Intent startVPN = new Intent(activity, testMain.class);
            // The "newuser" extra and the packed CountryList are the two extras testMain receives
            // from this path.
            startVPN.putExtra("newuser", "yes");
            startVPN.putExtra("CountryList", clp);
            activity.startActivity(startVPN);
            // Registration finishes here, after testMain has been started.
            activity.finish();
        }
        activity.ivLoading.clearAnimation();
        activity.ivLoading.setVisibility(View.INVISIBLE);
        activity.tvLoginStatus.setText("");
        activity.myAsync = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Any exception while setting the label is swallowed, so a progress message can never end
        // the task.
        try {
            activity.tvLoginStatus.setText(values[0]);
        } catch (Exception e) {

        }
    }

    /**
     * Turns countryList1 into five parallel arrays in which index i describes the same server. The
     * arrays are built in list order, which is the sorted key order.
     */
    public CountryList packToParceble(String daysleft, String membership, int status) {
        String asAddress[] = new String[countryList1.size()], asLinkflag[] = new String[countryList1.size()], asNameCountry[] = new String[countryList1.size()],
                asPort[] = new String[countryList1.size()], asProto[] = new String[countryList1.size()];
        for (int i = 0; i < countryList1.size(); i++) {
            asAddress[i] = countryList1.get(i).getAddress();
            asLinkflag[i] = countryList1.get(i).getLinkFlag();
            asNameCountry[i] = countryList1.get(i).getNameCountry();
            asPort[i] = countryList1.get(i).getPort();
            asProto[i] = countryList1.get(i).getProto();
        }
        CountryList clp = new CountryList(asAddress, asLinkflag, asNameCountry, asPort, asProto, daysleft, membership, status);
        return clp;
    }

    /**
     * Streams the user's configuration archive to <Username>.zip in the app's files folder, then
     * unpacks it into the configuration folder. On a failed or cancelled download it returns
     * before unpacking.
     */
    public void downloadingFiles() {
        int count;
        File certZip = null;
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // The request is built from the URL-encoded username and the cookie id obtained at
            // sign-in.
            URL url = new URL("https://api.vpnprovider.example/v1/API_KEY_PLACEHOLDER/query/getuserkeyswl/username/" + Uri.encode(Username) + "/cookie_id/" + cookie_id + ".json");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);

            connection.connect();


            input = connection.getInputStream();

            File file = activity.getFilesDir();
            certZip = new File(file, Username + ".zip");

            output = new FileOutputStream(certZip);
            // The archive is copied in 4096-byte chunks, and cancellation is checked between
            // chunks.
            byte data[] = new byte[4096];
            while ((count = input.read(data)) != -1) {
                // On cancel the input is closed and nothing is unpacked.
                if (isCancelled()) {
                    input.close();
                    return;
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Log.e("TAG", "GetRegisterUser downloading configuration=" + e);
            // The finally block below still closes both streams and the connection before this
            // return completes.
            return;
        } finally {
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
        // Unpacking runs only after a complete download.
        try {
            FileInputStream fin = new FileInputStream(certZip);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            File dir = new File(activity.getFilesDir() + "/configuration");
            // The earlier deletion step removes only the folder's children, so the folder may
            // already exist. It is created here if it does not.
            if (!(dir.exists() || dir.isDirectory()))
                dir.mkdir();
            // The trailing separator makes the prefix test below match only paths inside the
            // folder, not a sibling folder whose name starts the same way.
            String dirPath = dir.getCanonicalPath() + File.separator;

            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                File outFile = new File(dir, ze.getName());
                // An entry whose resolved path would land outside the configuration folder, such
                // as one named with "../", is skipped and not written.
                if (!outFile.getCanonicalPath().startsWith(dirPath)) {
                    Log.e("Decompress", "Skipping entry outside configuration folder: " + ze.getName());
                    zin.closeEntry();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(outFile);
                // Each entry is copied one byte at a time until the end of that entry.
                for (int c = zin.read(); c != -1; c = zin.read()) {
                    fout.write(c);
                }

                zin.closeEntry();
                fout.close();
            }
            zin.close();
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
