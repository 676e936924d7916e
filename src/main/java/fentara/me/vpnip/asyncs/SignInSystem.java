/*
 * Signs the user in on a background thread and, on success, opens the main VPN screen with the
 * server list and membership details. doInBackground checks the credentials at args[0]. Only when
 * the session is valid does it clear and re-download the configuration files, then fetch servers
 * from args[3] and membership from args[4] plus the cookie, reporting each stage through
 * publishProgress. onPostExecute stores the cookie and credentials in the "SavedInformation"
 * preferences that GetUsersServers later reads, or it shows an error toast. link(SignIn) must be
 * called before execute because it supplies the activity and the preferences.
 */
package fentara.me.vpnip.asyncs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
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

public class SignInSystem extends AsyncTask<String, String, String> implements MyAsync {

	SignIn activity;
	
	String data;
	/**
	 * Starts empty and stays empty if the credential check fails or a later server-list step
	 * resets it; onPostExecute treats empty as a connection error.
	 */
	String session =  "";
	String cookie_id =  "";
	String daysleft = "";
	String membership = "";	
	/**
	 * Status code read from the membership response and passed into CountryList; it stays 0 if
	 * that request is not reached.
	 */
	int status = 0;
	
	String serversLink;
	String linkMembership;
	
	String Username;
	String Password;
	
	SharedPreferences mSettings;
	String[] serversAll;
	Map<String, String> map = new HashMap<String, String>();	
	/**
	 * Filled in sorted-name order on the worker thread, then flattened into arrays by
	 * packToParceble.
	 */
	ArrayList<Country> countryList1 = new ArrayList <Country>();
	
	
	@Override
	public void link(SignIn act) {
		activity = act;
		serversLink = activity.getResources().getString(R.string.servers_link);
		linkMembership = activity.getResources().getString(R.string.membership_link);
		mSettings = activity.getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
	}

	@Override
	public void unLink() {
		activity = null;
	}

	@Override
	public String getAsynk() {
		return null;
	}

	@Override
	public void link(RegisterActivity act) {	
	}

	@Override
	public void link(PaymentsActivity act) {		
	}

	@Override
	public void link(SelectCountry act) {	
	}

	@Override
	public void link(SliderFragment act) {
	}

	@Override
	public void link(ProfileActivity act) {		
	}

	@Override
	public void link(MyActivity act) {
	}

	@Override
	public void link(testMain act) {
	}

	@Override
	public void link(BuyNowActivity act) {
	}
	
	@Override
	protected void onPreExecute(){
		
	}
	@Override
	protected String doInBackground(String... args) {	
		
		try {	
				// Each publishProgress string is shown in the sign-in status label by
				// onProgressUpdate on the UI thread.
				publishProgress(new String[] {"Checking Username+Password"});
				DefaultHttpClient hc = new DefaultHttpClient();  	        
				ResponseHandler <String> res =  new BasicResponseHandler(); 
				HttpGet getMethod = new HttpGet(args[0]);
		        String response = hc.execute(getMethod, res);
		            	   		    
	            JSONObject json = new JSONObject(response); 	            
	            // data is parsed as its own object, whose session and cookie_id entries drive the
	            // rest of sign-in.
	            data = json.getString("data").toString(); 	            
	            JSONObject json1 = new JSONObject(data);
	            	            
	            session = json1.getString("session").toString(); 	            	            		
	            cookie_id = json1.getString("cookie_id").toString(); 	            	            		
	            
		} catch(Exception e){
				// A failed check leaves session empty, so the steps below are skipped and
				// onPostExecute shows the connection message.
				Log.e("TAG", "SignIn DIB Checking Username+Password=" +e.getStackTrace()+ " "+e);		        	        	
		}	
		
		// Cancellation is checked between stages; a cancelled task skips the remaining requests,
		// and AsyncTask then calls onCancelled instead of onPostExecute.
		if(!this.isCancelled()){
			Username = args[1];
			// The username is lower-cased before it names files, is stored in preferences and is
			// passed on, so Alice and alice map to the same alice.ovpn.
			Username = Username.toLowerCase();
			Password = args[2];
			
			serversLink = String.format(serversLink,Username,Password);
			linkMembership = String.format(linkMembership,Username,Password,cookie_id);
			
			// Any other session value, including invalid, ends the background work here.
			if(session.equals("valid")){
				publishProgress(new String[] {"Username Password Looks Good"});
					
				
				try {
		    		File dir = new File(activity.getFilesDir() + "/configuration");
		    		File file = new File(activity.getFilesDir() + "/configuration/" + 
		    				Username + ".ovpn");
					
					
					// Unlike GetUsersServers, no flag is checked here, so every valid sign-in
					// empties the configuration folder and downloads fresh files.
					if(dir.isDirectory()){  
						String[] children = dir.list();
						for(int i = 0;i<children.length;i++){
						new File(dir, children[i]).delete();	
						}
					};
		
					// After the clear the .ovpn file is absent, so this check passes and the
					// download runs unless deleting the file failed.
					if(!file.exists() && !file.isFile()) {
						publishProgress(new String[] {"Downloading Configuration"});
						downloadingFiles();
					}				
						
					
					if(!this.isCancelled()){
					 
						try {
							publishProgress(new String[] {"Getting Servers List"});
							DefaultHttpClient hc = new DefaultHttpClient();  	        
							ResponseHandler <String> res =  new BasicResponseHandler();  
							 HttpGet getMethod = new HttpGet(args[3]);
					        String response = hc.execute(getMethod, res);
					            	   		    
				            JSONObject json = new JSONObject(response); 	            
				            String data = json.getString("data").toString(); 	            
				            JSONObject json1 = new JSONObject(data);
				           
				            if(!this.isCancelled()){
					            serversAll = new String[json1.length()];
					            Iterator<String> iterator = json1.keys();
					            
					            int i = 0;
					            
							    while (iterator.hasNext()) {
				                    String key =  iterator.next();
				                    serversAll[i] = key;
				                    map.put(key, json1.get(key).toString());
				                    i++;
					            }
							    Arrays.sort(serversAll);
							    for(int j = 0;j<serversAll.length;j++){
					        	 	// Both the status key and an empty key are left out of the
					        	 	// server list.
					        	 	if(!serversAll[j].equals("status") && !serversAll[j].equals("")){
					        	 		JSONObject jsonTemp = new JSONObject(map.get(serversAll[j]));
					        	 		
					        	 		Country  country = new Country(serversAll[j],
					        	 				jsonTemp.getString("country").toString(),							 		
					        	 				jsonTemp.getString("address").toString(),
					        	 				jsonTemp.getString("port").toString(),
					        	 				jsonTemp.getString("proto").toString());
					        	 		
					        	 		  
					        	 			countryList1.add(country);
							        }
							    }
							    DefaultHttpClient hc1 = new DefaultHttpClient();  	        
								ResponseHandler <String> res1 =  new BasicResponseHandler(); 
								 // The membership URL is args[4] followed by the cookie_id from
								 // the credential check and then .json.
								 HttpGet getMethod1 = new HttpGet(args[4]+cookie_id+".json");
						        String response1 = hc1.execute(getMethod1, res1);
						       
						            JSONObject json2 = new JSONObject(response1); 	            
						            data = json2.getString("data").toString(); 	            
						            JSONObject json3 = new JSONObject(data); 
						            
						            daysleft = json3.getString("daysleft").toString();
						            membership = json3.getString("membership").toString();						       
						            // getInt throws if status is missing or not a number, and the
						            // catch below turns that into a failed sign-in.
						            status = json3.getInt("status");
				           }					        	
								
						} catch(Exception e){
								// Resetting session turns any server-list or membership failure
								// into the connection-error path in onPostExecute, even though the
								// credentials were accepted.
								session = "";
								Log.e("TAG", "SignIn DIB Getting Servers List=" +e.getStackTrace()+ " "+e);		        	        	
						}
					}
				} catch(Exception e){
					// Errors outside the server-list block, such as listing the folder, are logged
					// and leave session valid, so sign-in still proceeds.
					Log.e("TAG", "SignIn DIB all=" +e.getStackTrace()+ " "+e);		        	        	
				}
			}
			
		}	
		return null;
	}
	
	/**
	 * Exceptions are swallowed so that a progress message arriving after unLink, when activity is
	 * null, does not throw on the UI thread.
	 */
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try{
			activity.tvLoginStatus.setText(values[0]);
		}catch(Exception ignored){
			
		}
    }

	@Override
	protected void onPostExecute(String result) {
		Log.d("MyLog", "result = "+result);
		if(session.equals("valid")){
			// Cookie and credentials are saved with apply, which writes asynchronously;
			// GetUsersServers reads username and cookie from these same keys.
			SharedPreferences.Editor editor = mSettings.edit();	
			editor.putString("cookie", cookie_id);
			editor.putString("username",Username);	
			editor.putString("password", Password);
			editor.apply();
			
			// The server list and membership reach the next screen inside the CountryList extra.
			CountryList clp = packToParceble(daysleft,membership,status);
			activity.tvLoginStatus.setText("");	
			
			Intent startVPN = new Intent(activity,testMain.class);		
			startVPN.putExtra("username",Username);
			startVPN.putExtra("password",Password);
			startVPN.putExtra("CountryList",clp);
			startVPN.putExtra("newuser","no");
			activity.startActivity(startVPN);
			
			activity.ivLoading.clearAnimation();
			// Finishing removes the sign-in screen once the VPN screen has been launched.
			activity.finish();
			
		} else {
			// An invalid session shows the credentials message and an empty one shows the
			// connection message; any other value only clears the loading state.
			if(session.equals("invalid")){
				Toast.makeText(activity, "Username or Password incorrect",
						   Toast.LENGTH_SHORT).show();				
			}
			if(session.equals("")){
				Toast.makeText(activity, "Unable to access ExampleVPN Servers - Please try again - or check your Internet connection",
						   Toast.LENGTH_SHORT).show();				
			}			
			activity.ivLoading.clearAnimation();

			activity.tvLoginStatus.setText("");
		}
		// Re-enabling the button and dropping the task reference happen on every path that reaches
		// onPostExecute.
		activity.btnSignIn.setEnabled(true);
		activity.myAsync = null;
	}
	
	
	
	/**
	 * Splits countryList1 into five parallel arrays in which index i of each array describes the
	 * same server, as CountryList's constructor expects. An empty list yields zero-length arrays.
	 * The parameters shadow the fields of the same names, and onPostExecute passes those fields.
	 */
	public CountryList  packToParceble(String daysleft,String membership,int status){
		String[] asAddress = new String[countryList1.size()];
		String[] asLinkflag = new String[countryList1.size()];
		String[] asNameCountry = new String[countryList1.size()];
		String[] asPort = new String[countryList1.size()];
		String[] asProto = new String[countryList1.size()];

		
		for(int i = 0 ;i<countryList1.size();i++){
			asAddress[i] = countryList1.get(i).getAddress();
			asLinkflag[i] = countryList1.get(i).getLinkFlag();
			asNameCountry[i] = countryList1.get(i).getNameCountry();
			asPort[i] = countryList1.get(i).getPort();	
			asProto[i] = countryList1.get(i).getProto();	
		}

		
		
		CountryList clp = new CountryList(
								asAddress,
								asLinkflag,
								asNameCountry,
								asPort,
								asProto,daysleft,membership, status);	
		return clp;
	}
	
	/**
	 * Follows the same download-and-extract steps as GetUsersServers.downloadingFiles, but takes
	 * the lower-cased username and cookie_id from this sign-in instead of preferences, and the
	 * files directory from the SignIn activity.
	 */
	public void downloadingFiles() {
		HttpURLConnection connection = null;
		OutputStream output = null;
		InputStream input = null;
		File file = null;
        try {
            URL url = new URL("https://api.vpnprovider.example/v1/YOUR_SIGNIN_API_KEY/query/getuserkeyswl/username/" + Uri.encode(Username.toLowerCase()) + 
            		"/cookie_id/" + cookie_id + ".json");            

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);            
			connection.connect(); 	
            
            input = connection.getInputStream();      

            File filesDir = activity.getFilesDir();            
            file = new File(filesDir, Username.toLowerCase() + ".zip"); 
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                 if (isCancelled()) {
                    input.close();                    
                    // The finally block still closes the streams and the connection after this
                    // early return, and no extraction happens.
                    return;
                }
                output.write(data, 0, count);
            }
            
        } catch (Exception e) {
            Log.e("TAG", "SignIn downloading configuration=" + e);
            return;
        } finally {
            try {
                if (output != null) {
                output.close();
                }
                if (input != null) {
                input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
            connection.disconnect();
            }
        }
        try {
            FileInputStream fin = new FileInputStream(file);
            ZipInputStream zin = new ZipInputStream(fin);
    		File folder = new File(activity.getFilesDir() + "/configuration");		
    		if (!folder.exists() ) {
    			folder.mkdir();
			}
    		
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                File target = new File(folder, ze.getName());
                // Entries resolving outside the configuration folder, such as ../a.ovpn, are
                // skipped.
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    zin.closeEntry();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(target);
                for (int c = zin.read(); c != -1; c = zin.read()) {
                    fout.write(c);
                }
                zin.closeEntry();
                fout.close();
            }
            zin.close();
        } catch(Exception e) {
            // An extraction failure is only logged; sign-in continues without the configuration
            // files.
            Log.e("Decompress", "unzip", e);
        }
	}
}
