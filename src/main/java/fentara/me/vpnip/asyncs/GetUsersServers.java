/*
 * Loads the server list and membership details for the country-selection screen, first making sure
 * the user's VPN configuration files are on disk. On the UI thread, onPreExecute opens the
 * "SavedInformation" preferences and shows the screen's dialog. doInBackground then clears or
 * downloads configuration files, fetches the server map from args[0] and fetches membership from
 * args[1]. onPostExecute copies the results into SelectCountry's static lists and labels. The
 * username and cookie read from preferences are the ones SignInSystem stores after a valid
 * sign-in, and link(SelectCountry) must run before execute.
 */
package fentara.me.vpnip.asyncs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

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

public class GetUsersServers extends AsyncTask<String, String, String> 
										implements MyAsync{

	SelectCountry activity;
	SharedPreferences mSettings;

	String asynk = "GetUsersServers"; 
	String iploc;
	String ipFlag;
	String linkMembership;
	
	String membership;
	String daysleft;
	String rateamount;

	String[] serversAll;
	/**
	 * Maps each key of the server object to its value's JSON text, so each entry can be parsed
	 * again after the keys are sorted.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Built on the worker thread and copied into SelectCountry's shared lists only in
	 * onPostExecute.
	 */
	ArrayList<Country> countryList1 = new ArrayList <Country>();	
	ArrayList<Country> recentServersList1 = new ArrayList <Country>();
	
	
	String linkGeoLocation = "https://api.vpnprovider.example/v1/YOUR_API_KEY/query/getgeoip/list/please/iploc/yes/secure/yes.json";	
	testMain tm;

	@Override
	public void link(RegisterActivity act) {
	}

	@Override
	public void link(SignIn act) {
	}

	@Override
	public void link(PaymentsActivity act) {		
	}

	@Override
	public void link(SelectCountry act) {
		activity = act;		
	}

	@Override
	public void link(SliderFragment act) {
	}

	@Override
	public void link(ProfileActivity act) {	
	}

	@Override
	public void unLink() {
		activity = null;
	}

	@Override
	public String getAsynk() {
		return asynk;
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

	protected void onPreExecute(){
		// Preferences are opened here on the UI thread because doInBackground reads username,
		// cookie and the ch flag from them.
		mSettings = activity.getActivity().getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
			activity.showDialog();
	}
	@Override
	protected String doInBackground(String... args) {
		
		
		// Both paths sit under the app's private files directory; file is the user's .ovpn file,
		// named after the stored username.
		File dir = new File(activity.getActivity().getFilesDir() + "/configuration");
		File file = new File(activity.getActivity().getFilesDir() + "/configuration/" + 
					mSettings.getString("username", "") + ".ovpn");
		
		// Clear the stored configuration files when the "ch" flag is set
		if(!mSettings.getString("ch", "").equals("")){
			// Deleting every file in the folder also removes the .ovpn file, so the existence
			// check below then triggers a fresh download.
			if(dir.isDirectory()){  
				String[] children = dir.list();
				for(int i = 0;i<children.length;i++){
				new File(dir, children[i]).delete();	
				}
			};
		}

		// The download runs only when the .ovpn file is absent, and it completes, fails or is
		// cancelled before the server list is requested.
		if(!file.exists() && !file.isFile()) {
			downloadingFiles();
		}	
		
		// args[1] is the membership URL, used by the second request below.
		linkMembership = args[1];
				
			try {			        
					DefaultHttpClient hc = new DefaultHttpClient();  	        
					ResponseHandler <String> res =  new BasicResponseHandler(); 
					HttpGet getMethod = new HttpGet(args[0]);
			        String response = hc.execute(getMethod, res);

			            // The data value is read as text and parsed again; each value holds
			            // country, address, port and proto, and the key status is skipped below.
			            JSONObject json = new JSONObject(response); 	            
			            String data = json.getString("data").toString(); 	            
			            JSONObject json1 = new JSONObject(data); 
			            // Keys are copied into an array so that sorting gives a name order
			            // independent of the order in which JSONObject yields them.
			            serversAll = new String[json1.length()];

			            Iterator<String> iterator = json1.keys();
			            
			            int i = 0;
			            while (iterator.hasNext()) {
		                    String key =  iterator.next();
		                    serversAll[i] = key;
		                    map.put(key, json1.get(key).toString());
		                    i++;
			            }
			            // Example: keys b, status, a sort to a, b, status; status is then skipped,
			            // so countryList1 becomes a, b.
			            Arrays.sort(serversAll);		                        

			            for(int j = 0;j<serversAll.length;j++){

			            	if(!serversAll[j].equals("status")){
			            		JSONObject jsonTemp = new JSONObject(map.get(serversAll[j]));
			            		
				        	 	Country  country = new Country(serversAll[j],
				        	 			jsonTemp.getString("country").toString(),
				        	 			jsonTemp.getString("address").toString(),
				        	 			jsonTemp.getString("port").toString(),
				        	 			jsonTemp.getString("proto").toString());
				        	 	
				        	 	countryList1.add(country);
			            	}
			            }
					    
			            // The first (up to four) sorted servers form the recent servers list
			            iterator = json1.keys();
			            
			            i = 0;
			            while (iterator.hasNext()) {
			            		iterator.next();
			            		// The iterator advances one step per key, so i never passes the
			            		// array end; a status entry advances i without adding a server.
			            		if(serversAll[i].equals("status")) { i++; continue; }
			            		JSONObject jsonTemp = new JSONObject(map.get(serversAll[i]));
				        	 	Country  country = new Country(serversAll[i],jsonTemp.getString("country").toString(),							 		
				        	 			jsonTemp.getString("address").toString(),
				        	 			jsonTemp.getString("port").toString(),
				        	 			jsonTemp.getString("proto").toString());

				        	 		

				        	 	recentServersList1.add(country);
				        	 	i++;
				        	 	// Stops once four servers are in the list: with sorted keys a, b,
				        	 	// c, d, e, status, the recent list is a, b, c, d.
				        	 	if(recentServersList1.size()>3) break;
			            }					        	 	
					    
					    

					        
							// Membership is requested only after both lists are built; an
							// exception anywhere earlier skips this request and leaves membership
							// null.
							DefaultHttpClient hc1 = new DefaultHttpClient();  	        
							ResponseHandler <String> res1 =  new BasicResponseHandler(); 
							HttpGet getMethod1 = new HttpGet(linkMembership);
					        String response1 = hc1.execute(getMethod1, res1);
					   
					            JSONObject json2 = new JSONObject(response1); 	            
					            data = json2.getString("data").toString(); 	            
					            JSONObject json3 = new JSONObject(data); 
					            
					            daysleft = json3.getString("daysleft").toString();
					            membership = json3.getString("membership").toString();
				
			} catch(Exception e){
					// Errors are only logged; onPostExecute detects failure by membership still
					// being null.
					Log.e("TAG", "GetUsersServers DIB=" +e.getStackTrace()+ " "+e);		        	        	
			}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// The dialog is hidden only if it exists and is showing, and the reference is then
		// dropped.
		if(activity.dialog != null){
			if(activity.dialog != null && activity.dialog.isShowing()){		    			 			
				activity.hideDialog();  
			}
			activity.dialog = null;
		}
		// The fetched lists and membership go to the fragment's lists and slider.
		if(membership != null){
			// Lists and labels are replaced only when the membership request succeeded, so a
			// failed run leaves the previous contents in place even if servers were parsed.
			SelectCountry.countryList.clear();
			SelectCountry.countryList.addAll(countryList1);
			SelectCountry.recentServersList.clear();
			SelectCountry.recentServersList.addAll(recentServersList1);
			// The shared adapter is notified after both static lists are replaced, so it redraws
			// with the new contents.
			SelectCountry.adapter.notifyDataSetChanged();
			activity.tvMembershipType.setText(membership);
			activity.tvRemainingDays.setText(daysleft);
		}
		// Runs on both success and failure, dropping the screen's reference to this task.
		activity.myAsync = null;
}

	/**
	 * Downloads the user's configuration archive as <username>.zip into the files directory, then
	 * extracts it into the configuration folder. It runs on the worker thread. It returns early,
	 * without extracting, if the download throws or the task is cancelled mid-transfer.
	 */
	public void downloadingFiles() {
		HttpURLConnection connection = null;
		OutputStream output = null;
		InputStream input = null;
		File file = null;
        try {
            // The username is URL-encoded as a path segment, while the stored cookie is appended
            // unencoded before the .json suffix.
            URL url = new URL("https://api.vpnprovider.example/v1/YOUR_API_KEY/query/getuserkeyswl/username/" + Uri.encode(mSettings.getString("username", "")) + 
            		"/cookie_id/" + 
            		mSettings.getString("cookie", "") + ".json");            
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);            
            connection.connect();
            
            input = connection.getInputStream();      

            File filesDir = activity.getActivity().getFilesDir();            
            file = new File(filesDir, mSettings.getString("username", "") + ".zip"); 
            output = new FileOutputStream(file);

            // Copies the response in 4096-byte chunks and checks for cancellation before each
            // write.
            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();                   
                    // Returning here still runs the finally block, which closes the streams and
                    // disconnects.
                    return;
                }
                output.write(data, 0, count);
            }
            
        } catch (Exception e) {
            Log.e("TAG", "GetUsersServers downloading configuration=" + e);
            return;
        } finally {           
                // Close failures are ignored so that disconnect still runs.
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
            
        	FileInputStream fin = new FileInputStream(file);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;

	    		// mkdir creates only this one level, whose parent, the files directory, already
	    		// exists.
	    		File folder = new File(activity.getActivity().getFilesDir() + "/configuration");		
	    		if (!folder.exists() ) {
	    			folder.mkdir(); 
    			}		
	            while ((ze = zin.getNextEntry()) != null) {
	                Log.v("Decompress", "Unzipping " + ze.getName());	                
	                File target = new File(folder, ze.getName());
	                // Entries whose resolved path falls outside the configuration folder, for
	                // example one named ../x.ovpn, are skipped instead of written.
	                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
	                    zin.closeEntry();
	                    continue;
	                }
	                FileOutputStream fout = new FileOutputStream(target);
	                // Copies one byte per read call until the entry ends.
	                for (int c = zin.read(); c != -1; c = zin.read()) {
	                    fout.write(c);
	                }	                
	                zin.closeEntry();
	                fout.close();
	            }
            zin.close();
        } catch(Exception e) {
            // Any extraction error is logged and ends processing of the remaining entries.
            Log.e("Decompress", "unzip", e);
        }
	}
}
