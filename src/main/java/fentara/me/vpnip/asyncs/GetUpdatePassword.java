/*
 * Fetches a password response for the profile screen in the background and shows the result as a
 * toast. The task must be bound with link(ProfileActivity) before execute, because onPreExecute
 * and onPostExecute use that screen to show and hide its dialog. The link methods for the other
 * screen types do nothing. doInBackground fills the password field, and onPostExecute reads it on
 * the UI thread.
 */
package fentara.me.vpnip.asyncs;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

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

public class GetUpdatePassword extends AsyncTask<String, Void, Void> implements MyAsync{
	/**
	 * Set only by link(ProfileActivity) and cleared by unLink; if it is null when a lifecycle
	 * callback runs, that callback throws NullPointerException.
	 */
	ProfileActivity activity;
	String data;
	String password;
	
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
		
	}

	@Override
	public void link(SliderFragment act) {
		
	}

	@Override
	public void link(ProfileActivity act) {
		activity = act;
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
		activity.showDialog();			 										    	
	}

	protected Void doInBackground(String... args) {

		try {
			
			DefaultHttpClient hc = new DefaultHttpClient();  	        
				ResponseHandler <String> res =  new BasicResponseHandler(); 
				HttpGet getMethod = new HttpGet(args[0]);
				String response = hc.execute(getMethod, res);
		            	   		    
	            // The data value is read as text and parsed again as its own object, and that
	            // object's password entry becomes the toast text.
	            JSONObject json = new JSONObject(response); 	            
	            data = json.getString("data").toString(); 	            
	            JSONObject json1 = new JSONObject(data); 
	            	            
	            password = json1.getString("password").toString(); 	            	            		
	            
		} catch(Exception e){
				// Any failure, from the network or a missing key, replaces the toast text with
				// this message, so onPostExecute always has non-null text to show.
				password = "Trouble accessing the internet";
				Log.e("TAG", "GetGeoLocation doInBackground=" +e.getStackTrace()+ " "+e);		        	        	
		}
		return null;
	}
	protected void onPostExecute(Void result){
		Toast.makeText(activity.getActivity(),
				password, Toast.LENGTH_SHORT).show();
		activity.hideDialog();
		// Drops the screen's reference to this task once the result has been shown and the dialog
		// hidden.
		activity.myAsync=null;
	}


}
