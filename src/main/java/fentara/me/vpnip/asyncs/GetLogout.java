/*
 * Logs the saved account out on the server in the background, then sends the user to the sign-in
 * screen. link(testMain) must run before execute: it stores the activity and opens the
 * SavedInformation preferences that doInBackground reads. onPreExecute and onPostExecute call back
 * into that activity to show and hide its progress dialog. Of the link overloads, only the
 * testMain one stores anything.
 */
package fentara.me.vpnip.asyncs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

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

/**
 * Ends the session on the server for the saved username and cookie, then returns to SignIn;
 * link(testMain) must come first.
 */
public class GetLogout extends AsyncTask<String, Void, Void> implements MyAsync {
	testMain activity;
	SharedPreferences mSettings;

	@Override
	public void link(testMain act) {
		activity = act;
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
	public void link(SignIn act) {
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
	public void link(BuyNowActivity act) {
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog();
	}

	@Override
	protected Void doInBackground(String... args) {
		try {
			DefaultHttpClient hc = new DefaultHttpClient();
			ResponseHandler<String> res = new BasicResponseHandler();
			// The username is percent-encoded for the path, while the cookie goes in as stored; a
			// missing value becomes an empty string.
			HttpGet getMethod = new HttpGet("https://api.vpnservice.example/v1/YOUR_API_KEY/query/logout/username/"
					+ Uri.encode(mSettings.getString("username", "")) + "/cookie_id/" + mSettings.getString("cookie", "") + ".json");
			// The returned body is discarded, because the request is made only for its effect on
			// the server.
			hc.execute(getMethod, res);
		} catch (Exception e) {
			// Any failure, including the HTTP error status that BasicResponseHandler throws on, is
			// only logged, and logout on the device goes ahead regardless.
			Log.e("TAG", "GetLogout doInBackground=" + e.getStackTrace() + " " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.hideDialog();
		// This runs on the main thread even when the request failed; finishing testMain leaves
		// SignIn as the screen on top.
		Intent signIn = new Intent(activity, SignIn.class);
		activity.startActivity(signIn);
		activity.finish();
	}
}
