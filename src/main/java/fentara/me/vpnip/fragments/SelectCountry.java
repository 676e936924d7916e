/*
 * Runs the VPN connection screen: a sectioned server list (recent servers, then all servers) and a
 * bottom slider button that shows connection state, public IP, country flag and membership
 * details. VpnStatus calls StatusListener on each state change. StatusListener posts numbered
 * messages to the Handler h, which updates the slider, plays sounds and starts GeoLocation
 * lookups. A GeoLocation task fetches a small JSON reply, shows the IP and the country it maps to,
 * and chains retries on an empty reply through the shared trys counter. The instance is retained.
 * onPause copies view texts into strings that onStart puts back once the first lookup has run.
 * onDestroy saves recent servers to preferences, and fillList reads them back.
 */
package fentara.me.vpnip.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fentara.me.vpnip.ListViewItemClickListener;
import fentara.me.vpnip.OnSwipeTouchListener;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.adapters.ListAdapter;
import fentara.me.vpnip.adapters.ServersListAdapter;
import fentara.me.vpnip.items.Country;
import fentara.me.vpnip.receivers.VpnConnectService;
import fentara.me.vpnip.util.PreferenceManager;

public class SelectCountry extends Fragment {
	/**
	 * These adapters are static and shared with inputRecent, so inputRecent needs fillList to have
	 * built them first.
	 */
	public static ListAdapter adapter;
	public static ServersListAdapter adapterRecentServers, adapterAllServers;
	public static ListView journalListView;
	/**
	 * serversLink and membershipLink start as resource format strings and are filled with
	 * username, password and the saved cookie in onActivityCreated.
	 */
	String username, password, serversLink, membershipLink, states;
	/**
	 * These are snapshots of view text taken in onPause. strBtnSlider starts empty, so on first
	 * creation onCreateView keeps the layout's own button text.
	 */
	String strTvIP, strTvCountry, strTvMembership, StrTvDays, strBtnSlider = "";
	DrawerLayout drawerLayout;
	SharedPreferences mSettings;
	ExpandableListView mDrawerList;
	StatusListener statListener;
	public Button btnSlider;
	public TextView tvIPAddress, tvCountrySlide, tvMembershipType, tvRemainingDays;
	public ImageView ivCountrySlide, ivPublicIP;
	private static String URL = "https://api.geoip-service.example/v1/YOUR_API_KEY/query/getgeoip/list/please/iploc/yes/secure/yes.json";
	public ProgressDialog dialog;
	/**
	 * These are parallel arrays: countryPrefix[i] is the code for countryName[i], and lookups go
	 * both ways by index.
	 */
	public String[] countryPrefix, countryName;
	public static ArrayList<Country> countryList = new ArrayList<Country>();
	public static ArrayList<Country> recentServersList = new ArrayList<Country>();
	public static String selectedCountry = "";
	public GeoLocation atGetGeoLocation;
	Context context;
	MediaPlayer mediaPlayer;
	/**
	 * check is set true on CONNECTED and cleared on NOPROCESS. It picks the "Connected" or
	 * "Disconnected" label for lookups that don't get one from a message.
	 */
	public static boolean check = false;
	ActionBarDrawerToggle mDrawerToggle;
	public MyAsync myAsync = null;
	/**
	 * load stays false until the first lookup is started from onStart or LoadStatus. After that,
	 * onStart restores the snapshot instead of fetching again.
	 */
	boolean load = false;
	public static boolean changeStatus = false;
	LinearLayout sliderLayout;
	/**
	 * top holds the slider top margin recorded by setStatus. onStart applies it only when
	 * changeStatus is true.
	 */
	static int top = 0;
	public static String TAG_FENTARA = "VPNIP";
	Handler h;
	Bundle savedInstanceState;
	/**
	 * trys is the number of retries left for an empty geo reply. Every task in a retry chain reads
	 * and lowers this one field.
	 */
	int trys = 4;

	/**
	 * Opens the "SavedInformation" preferences here so mSettings is ready for onActivityCreated
	 * (cookie), fillList (recentServers) and onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mSettings = activity.getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
	}

	/**
	 * A task gets a fragment reference through link. myAsync points at the current lookup and goes
	 * back to null when its chain ends.
	 */
	public interface MyAsync {
		public void link(SelectCountry act);

		public void unLink();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps fields such as load, check and the snapshots through
		// configuration changes. Only the views are rebuilt, in onCreateView.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_fragment, null);
		journalListView = v.findViewById(R.id.lvRecentServers);
		context = v.getContext();
		btnSlider = v.findViewById(R.id.btnSliderBottom);
		if (!strBtnSlider.equals("")) {
			btnSlider.setText(strBtnSlider);
		}
		tvIPAddress = v.findViewById(R.id.tvIPAddress);
		tvCountrySlide = v.findViewById(R.id.tvCountrySlide);
		tvMembershipType = v.findViewById(R.id.tvMembershipType);
		tvRemainingDays = v.findViewById(R.id.tvRemainingDays);
		ivCountrySlide = v.findViewById(R.id.ivCountrySlide);
		ivPublicIP = v.findViewById(R.id.ivPublicIP);
		sliderLayout = v.findViewById(R.id.slideFragmentId);
		LinearLayout llSliderInfo = v.findViewById(R.id.llSliderInfo);
		// Each child of the info panel gets an empty click listener so taps on the panel are used
		// up there.
		for (int i = 0; i < llSliderInfo.getChildCount(); i++) {
			View child = llSliderInfo.getChildAt(i);
			// Swallow clicks so they don't reach the views underneath the slider
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});
		}
		serversLink = getResources().getString(R.string.servers_link);
		membershipLink = getResources().getString(R.string.membership_link);
		// These two arrays give the code-to-name table used when showing the connected country.
		countryPrefix = v.getResources().getStringArray(R.array.countryCR);
		countryName = v.getResources().getStringArray(R.array.countrysName);
		// The swipe listener gets the slider layout, the button and the list, so dragging the
		// button can move the slider over the list.
		btnSlider.setOnTouchListener(new OnSwipeTouchListener(v.getContext(), sliderLayout, btnSlider, journalListView));
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		statListener = new StatusListener();
		// new Handler() binds to the looper of the thread running onActivityCreated, which is the
		// main thread, so every message below is handled on the UI thread.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 (CONNECTED) starts a lookup labelled "Connected" after a 2000 ms
				// delay, unless the slider already reads "Connected", and plays the connect sound
				// if sound is enabled.
				if (msg.what == 1) {
					if (!btnSlider.getText().toString().equals("Connected")) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								trys = 4;
								atGetGeoLocation = new GeoLocation();
								myAsync = atGetGeoLocation;
								atGetGeoLocation.link(SelectCountry.this);
								Log.e(TAG_FENTARA, btnSlider.getText().toString());
								Log.e(TAG_FENTARA, "--------------------------------Connected start");
								atGetGeoLocation.execute("Connected");
							}
						}, 2000);

						if (PreferenceManager.getInstance(getActivity()).getBooleanFromSettings(PreferenceManager.SOUND)) {
							try {
								mediaPlayer = new MediaPlayer();
								String path = PreferenceManager.getInstance(getActivity()).getStringFromSettings(PreferenceManager.SOUNDFILE);
								// With no custom sound path set, the bundled connect sound plays.
								// Otherwise the saved file is prepared synchronously.
								if (path == null || path.isEmpty()) {
									mediaPlayer = MediaPlayer.create(context, R.raw.connect);
									mediaPlayer.start();
								} else {
									mediaPlayer.setDataSource(path);
									mediaPlayer.prepare();
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										public void onPrepared(MediaPlayer player) {
											mediaPlayer.seekTo(0);
											// The timer's total and tick are both 1000 ms. Its
											// single tick starts playback and its finish stops it,
											// so the custom sound lasts about one second.
											CountDownTimer playTimer = new CountDownTimer(1000, 1000) {
												public void onTick(long millisUntilFinished) {
													mediaPlayer.start();
												}

												public void onFinish() {
													mediaPlayer.stop();
												}
											};
											playTimer.start();
										}
									});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Message 2 (EXITING) resets the public-IP icon. Unless the slider already reads
				// "Disconnected", it starts a "Disconnected" lookup at once and plays the
				// disconnect sound, which releases itself on completion.
				if (msg.what == 2) {
					ivPublicIP.setImageResource(R.drawable.ic_security_black_48dp);
					if (!btnSlider.getText().toString().equals("Disconnected")) {
						trys = 4;
						atGetGeoLocation = new GeoLocation();
						myAsync = atGetGeoLocation;
						atGetGeoLocation.link(SelectCountry.this);
						Log.e(TAG_FENTARA, btnSlider.getText().toString());
						Log.e(TAG_FENTARA, "--------------------------------EXITING START");
						atGetGeoLocation.execute("Disconnected");
						if (PreferenceManager.getInstance(getActivity()).getBooleanFromSettings(PreferenceManager.SOUND)) {
							try {
								MediaPlayer mp = MediaPlayer.create(context, R.raw.disconnect);
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer player) {
										player.release();
									}
								});
								mp.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// AUTH_FAILED is not in the state list below, so the message 5 that follows leaves
				// this text in place.
				if(msg.what == 3)
				{
					btnSlider.setText("Authentication failed");
				}
				// Message 5 follows every state change. It maps its state name to a localized
				// label, and any state not listed leaves text empty, so the slider keeps its
				// current text.
				if (msg.what == 5) {
					states = (String) msg.obj;
					String text = "";
					if (states.equals("CONNECTING")) {
						text = context.getResources().getString(R.string.state_connecting);
					} else if (states.equals("AUTH")) {
						text = context.getResources().getString(R.string.state_auth);
					} else if (states.equals("GET_CONFIG")) {
						text = context.getResources().getString(R.string.state_get_config);
					} else if (states.equals("ASSIGN_IP")) {
						text = context.getResources().getString(R.string.state_assign_ip);
					} else if (states.equals("ADD_ROUTES")) {
						text = context.getResources().getString(R.string.state_add_routes);
					} else if (states.equals("DISCONNECTED")) {
						text = context.getResources().getString(R.string.state_disconnected);
					} else if (states.equals("RECONNECTING")) {
						text = context.getResources().getString(R.string.state_reconnecting);
					} else if (states.equals("EXITING")) {
						text = context.getResources().getString(R.string.state_exiting);
						ivPublicIP.setImageResource(R.drawable.ic_security_black_48dp);
					} else if (states.equals("RESOLVE")) {
						text = context.getResources().getString(R.string.state_resolve);
					} else if (states.equals("TCP_CONNECT")) {
						text = context.getResources().getString(R.string.state_tcp_connect);
					}
					// On NOPROCESS, if the slider still reads "Connected", LoadStatus runs with
					// check just cleared, so it starts a "Disconnected" lookup.
					if (states.equals("NOPROCESS")) {
						selectedCountry = "";
						check = false;
						adapter.notifyDataSetChanged();
						if (btnSlider.getText().toString().equals("Connected")) {
							LoadStatus();
							ivPublicIP.setImageResource(R.drawable.ic_security_black_48dp);
						}
					}
					if (!text.equals("")) {
						btnSlider.setText(text);
					}
				}

			}
		};
		this.savedInstanceState = savedInstanceState;
		serversLink = String.format(serversLink, username, password);
		membershipLink = String.format(membershipLink, username, password, mSettings.getString("cookie", ""));
		testMain.fragG = "Connection";
		testMain.fragC = "";
		try {
			fillList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * updateState posts messages to h rather than updating most views itself. The slider checks on
	 * CONNECTED read the button text directly.
	 */
	public class StatusListener implements VpnStatus.StateListener {

		@Override
		public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {

			// The latest state is stored; message 5 carries the state it was sent for.
			states = state;
			Log.d("StatusListener", "Connection status " + states);
			if (state.equals("CONNECTED")) {
				Log.e(TAG_FENTARA, "--------------------------------CONNECTED ENTER");
				h.sendEmptyMessage(1);
				// check is set before LoadStatus below, so a lookup started here is labelled
				// "Connected".
				check = true;
				if (btnSlider.getText().toString().equals("Disconnected")) {
					LoadStatus();
					ivPublicIP.setImageResource(R.drawable.icon);
				}
			}
			if (state.equals("EXITING")) {
				Log.e(TAG_FENTARA, "--------------------------------EXITING ENTER");
				h.sendEmptyMessage(2);
			}
			if (state.equals("AUTH_FAILED")) {
				h.sendEmptyMessage(3);
			}
			// This is sent for every state, after any 1, 2 or 3 message for the same state, so the
			// state label is handled last; it carries its own state.
			h.sendMessage(h.obtainMessage(5, state));
		}
	}

	/**
	 * Runs once per execute(label): onPreExecute shows "Getting Public IP", doInBackground fetches
	 * the reply text, and onPostExecute parses it or chains a retry. The label is shown on the
	 * slider only after a successful parse.
	 */
	public class GeoLocation extends AsyncTask<String, Void, String> implements SelectCountry.MyAsync {
		SelectCountry activity;
		String ipFlag, iploc;
		String status = "";

		@Override
		protected void onPreExecute() {
			// A NullPointerException here is only logged, so the fetch still runs.
			try {
				btnSlider.setText("Getting Public IP");
				btnSlider.setBackgroundColor(getResources().getColor(R.color.state_disconnected));

				btnSlider.setTextColor(getResources().getColor(R.color.white));
				Log.e(TAG_FENTARA, "onPreExecute GeoLocation");
			} catch (NullPointerException e) {
				Log.e(TAG_FENTARA, "null");
			}
		}

		@Override
		protected String doInBackground(String... args) {
			String s = "";
			InputStream is = null;
			try {
				Log.e(TAG_FENTARA, "doInBackground GeoLocation");
				status = args[0];
				// Only the first 500 characters are read. A longer reply is cut off, its JSON
				// parse in onPostExecute fails, and the slider shows "Not data from Internet".
				int len = 500;
				URL url = new URL(URL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Any exception, such as a timeout or no network, is only logged and s stays "".
				// onPostExecute treats that as a failed attempt and retries.
				conn.setReadTimeout(6000);
				conn.setConnectTimeout(7000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				int response = conn.getResponseCode();
				Log.d(TAG_FENTARA, "The response is: " + response);
				is = conn.getInputStream();

				s = readIt(is, len);

			} catch (Exception e) {
				Log.e(TAG_FENTARA, "GetGeoLocation " + "doInBackground=" + e.getStackTrace() + " "
						+ e.toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return s;
		}

		/**
		 * reader.read may return fewer characters than asked, so the loop keeps filling until len
		 * characters are read or the stream ends. For example, a 300-character body returns
		 * exactly 300 characters.
		 */
		public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int read = 0, count;
			while (read < len && (count = reader.read(buffer, read, len - read)) != -1) {
				read += count;
			}
			return new String(buffer, 0, read);
		}

		@Override
		protected void onPostExecute(String result) {
			String countryConnect;
			Log.e(TAG_FENTARA, "onPostExecute geolocation " + result);
			if (!result.equals("")) {
				try {
					Log.e(TAG_FENTARA, "onPostExecute setting IP and Country");
					// The reply must hold "data", whose text is parsed again as an object with
					// "ip" and "iploc". "iploc" is shown as the IP text. "ip" is lowercased and
					// used both as a code in countryPrefix and as a drawable name.
					JSONObject jsonRootObject = new JSONObject(result);
					String data = jsonRootObject.getString("data").toString();
					JSONObject json = new JSONObject(data);
					ipFlag = json.getString("ip").toString();
					iploc = json.getString("iploc").toString();
					Log.d(TAG_FENTARA, "onPostExecute IP flag is: " + ipFlag + " iploc " + iploc);
					tvIPAddress.setText(iploc);
					countryConnect = "";
					// This is a linear search by code. With no match, countryConnect stays empty
					// and the country text is cleared.
					for (int i = 0; i < activity.countryPrefix.length; i++) {
						if (activity.countryPrefix[i].equals(ipFlag.toLowerCase())) {
							countryConnect = activity.countryName[i];
							break;
						}
					}
					ivCountrySlide.setImageResource(activity.getResources()
							.getIdentifier(ipFlag.toLowerCase(), "drawable", activity.getActivity().getPackageName()));
					tvCountrySlide.setText(countryConnect);
					btnSlider.setText(status);
					Log.d(TAG_FENTARA, "onPostExecute Setting status to " + status);
					if (status.equals("Connected")) {
						btnSlider.setBackgroundColor(activity.getResources().getColor(R.color.state_connected));
						btnSlider.setTextColor(activity.getResources().getColor(R.color.white));
						ivPublicIP.setImageResource(R.drawable.icon);
					} else {
						btnSlider.setBackgroundColor(activity.getResources().getColor(R.color.state_disconnected));
						btnSlider.setTextColor(activity.getResources().getColor(R.color.white));
					}
					Log.e(TAG_FENTARA, " onPostExecute everything set");
				} catch (Exception e) {
					Log.d(TAG_FENTARA, "GetGeoLocation " + "PostExecute=" + e.getStackTrace() + " "
							+ e.toString());
					btnSlider.setText("Not data from Internet");
				}
			} else {
				// trys starts at 4, so an empty reply leads to at most four retries (five attempts
				// in all) before the chain stops. Each retry takes its label from check, not from
				// the first status.
				if (trys == 0) {
					myAsync = null;
					Log.d(TAG_FENTARA, "onPostExecute myAsync null");
					return;
				}
				trys--;
				String stat;
				if (check) {
					stat = "Connected";
				} else {
					stat = "Disconnected";
				}
				Log.d(TAG_FENTARA, "onPostExecute Exception occurred restarting");
				atGetGeoLocation = new GeoLocation();
				myAsync = atGetGeoLocation;
				atGetGeoLocation.link(SelectCountry.this);
				atGetGeoLocation.execute(stat);
				return;
			}
			// Both a successful parse and a parse failure end the chain here. A parse failure does
			// not retry.
			myAsync = null;
			Log.d(TAG_FENTARA, "onPostExecute myAsync null");
		}

		@Override
		public void link(SelectCountry act) {
			activity = act;
		}

		@Override
		public void unLink() {
			activity = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the listener may throw IllegalArgumentException, which is ignored.
		try {
			VpnStatus.removeStateListener(statListener);
		} catch (IllegalArgumentException e) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is added on every start and removed in onStop, so state updates reach this
		// fragment only while it is started.
		VpnStatus.addStateListener(statListener);
		// If testMain.countryList is null, the NullPointerException puts the restart prompt in
		// both membership fields.
		try {
			tvMembershipType.setText(testMain.countryList.membership);
			tvRemainingDays.setText(testMain.countryList.daysleft);
		} catch (NullPointerException e) {
			tvMembershipType.setText("Please restart App");
			tvRemainingDays.setText("Please restart App");
		}
		try {
			if (strBtnSlider.equals("Connected")) {
				btnSlider.setBackgroundColor(getResources().getColor(R.color.state_connected));
				btnSlider.setTextColor(getResources().getColor(R.color.white));
			} else {
				btnSlider.setBackgroundColor(getResources().getColor(R.color.state_disconnected));
				btnSlider.setTextColor(getResources().getColor(R.color.white));
			}
		} catch (NullPointerException e) {

		}
		// The first start runs a lookup. Later starts put back the onPause snapshot instead of
		// fetching again.
		if (!load) {
			if (isAdded()) {
				String stat;
				if (check) {
					stat = "Connected";
				} else {
					stat = "Disconnected";
				}
				atGetGeoLocation = new GeoLocation();
				myAsync = atGetGeoLocation;
				atGetGeoLocation.link(SelectCountry.this);
				atGetGeoLocation.execute(stat);
				load = true;
			}
		} else {
			// The snapshot is not put back when the remaining-days text starts with "0 ". The view
			// then keeps the membership values just set above.
			if (!tvRemainingDays.getText().toString().startsWith("0 ")) {
				btnSlider.setText(strBtnSlider);
				tvIPAddress.setText(strTvIP);
				tvCountrySlide.setText(strTvCountry);
				tvMembershipType.setText(strTvMembership);
				tvRemainingDays.setText(StrTvDays);

				if (changeStatus) {
					LinearLayout.LayoutParams layoutParamsUp = (LinearLayout.LayoutParams) sliderLayout
							.getLayoutParams();
					layoutParamsUp.topMargin = top;
					sliderLayout.setLayoutParams(layoutParamsUp);
				}

				if (strBtnSlider.equals("Connected")) {
					btnSlider.setBackgroundColor(getResources().getColor(R.color.state_connected));
					btnSlider.setTextColor(getResources().getColor(R.color.white));
				} else {
					btnSlider.setBackgroundColor(getResources().getColor(R.color.state_disconnected));
					btnSlider.setTextColor(getResources().getColor(R.color.white));
				}
				if (strBtnSlider.equals("Connected")) {
					ivPublicIP.setImageResource(R.drawable.icon);
				}

				// This reverse lookup maps the shown country name back to its code to pick the
				// flag drawable. With no match the code stays empty, which names no drawable.
				String[] countryPrefix = getResources().getStringArray(R.array.countryCR);
				String[] countryName = getResources().getStringArray(R.array.countrysName);
				String countryConnect = "";
				for (int i = 0; i < countryPrefix.length; i++) {
					if (countryName[i].equals(tvCountrySlide.getText().toString())) {
						countryConnect = countryPrefix[i];
						break;
					}
				}
				ivCountrySlide.setImageResource(getResources().getIdentifier(countryConnect.toLowerCase(), "drawable",
						getActivity().getPackageName()));
			}
		}
		// VpnConnectService is started on every onStart, not only the first.
		Intent intentA = new Intent(context, VpnConnectService.class);
		context.startService(intentA);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If dialog is null, the Exception catch absorbs the failure, and finally always
			// clears the field.
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			dialog = null;
		}
		// An empty list writes nothing, so any earlier saved value stays.
		if (recentServersList.size() == 0) {
		} else {
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < recentServersList.size(); i++) {
				try {
					// Entries are stored under keys "0", "1", and so on, in list order. Each key
					// is new, so accumulate stores the plain name, which is the format fillList
					// reads back.
					jsonObject.accumulate(Integer.toString(i), recentServersList.get(i).getNameCountry());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("recentServers", jsonObject.toString());
			editor.apply();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// These are snapshots of what the views show. onStart puts them back on later starts,
		// because the views are rebuilt while the fields survive.
		strBtnSlider = btnSlider.getText().toString();
		strTvIP = tvIPAddress.getText().toString();
		strTvCountry = tvCountrySlide.getText().toString();
		strTvMembership = tvMembershipType.getText().toString();
		StrTvDays = tvRemainingDays.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds countryList from the parallel arrays in testMain.countryList only when it is non-null
	 * and its status is 1. Any other case leaves "ALL SERVERS" empty. Every call installs a fresh
	 * sectioned adapter on the list view.
	 */
	void fillList() throws JSONException {
		adapter = new ListAdapter(getActivity());
		countryList = new ArrayList<Country>();

		if (testMain.countryList != null && testMain.countryList.status != 2) {
			if (testMain.countryList.status == 1) {
				String tempServers = mSettings.getString("recentServers", "");
				if (tempServers.equals("")) {
					for (int i = 0; i < testMain.countryList.asPort.length; i++) {
						Country tempCountry = new Country(testMain.countryList.asNameCountry[i],
								testMain.countryList.asLinkflag[i], testMain.countryList.asAddress[i],
								testMain.countryList.asPort[i], testMain.countryList.asProto[i]);
						countryList.add(tempCountry);
					}
				} else {
					JSONObject jObject = new JSONObject(tempServers);
					for (int i = 0; i < testMain.countryList.asPort.length; i++) {
						Country tempCountry = new Country(testMain.countryList.asNameCountry[i],
								testMain.countryList.asLinkflag[i], testMain.countryList.asAddress[i],
								testMain.countryList.asPort[i], testMain.countryList.asProto[i]);
						countryList.add(tempCountry);
					}
					// The saved names come back in order as recent servers when none are listed yet.
					if (recentServersList.isEmpty()) {
						for (int j = 0; j < jObject.length(); j++) {
							for (Country server : countryList) {
								if (server.getNameCountry().equals(jObject.getString(Integer.toString(j)))) {
									recentServersList.add(server);
								}
							}
						}
					}
				}
			}
		}
		// Sections are added in this order, so recent servers are listed above all servers.
		adapterRecentServers = new ServersListAdapter(getActivity(), recentServersList);
		adapterAllServers = new ServersListAdapter(getActivity(), countryList);
		adapter.addSection("RECENT SERVERS", adapterRecentServers);
		adapter.addSection("ALL SERVERS", adapterAllServers);
		journalListView.setAdapter(adapter);
		journalListView.setOnItemClickListener(new ListViewItemClickListener(adapter, getActivity(), journalListView));
		journalListView.setDivider(null);
		journalListView.setDividerHeight(0);
	}

	public void showDialog() {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Downloading servers list...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	public void hideDialog() {
		try {
			// dialog is set only in showDialog. When it is null, the catch-all absorbs the
			// failure, and the field is always cleared.
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			dialog = null;
		}
	}

	/**
	 * Adds a server by name, with no duplicates, up to five entries, dropping the oldest. Example:
	 * with A–E stored, adding F removes A to give B–F. Adding C again changes nothing but still
	 * refreshes both adapters.
	 */
	public static void inputRecent(Country country) {
		boolean copy = false;
		for (int i = 0; i < recentServersList.size(); i++) {
			if (recentServersList.get(i).getNameCountry().equals(country.getNameCountry())) {
				copy = true;
			}
		}
		// Keep at most five recent servers, dropping the oldest
		if (recentServersList.size() < 5 && !copy) {
			recentServersList.add(country);
		} else if (!copy) {
			recentServersList.remove(0);
			recentServersList.add(country);
		}
		adapterRecentServers.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean s = true;
		// The drawer toggle gets the item first. Otherwise the home item toggles the drawer and
		// other items go to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {

		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					if (drawerLayout.isDrawerOpen(mDrawerList)) {
						drawerLayout.closeDrawer(mDrawerList);
					} else {
						drawerLayout.openDrawer(mDrawerList);
					}
					break;
				default:
					s = super.onOptionsItemSelected(item);
			}
		}
		return s;
	}

	/**
	 * Ends this app's own process at once. No lifecycle callbacks such as onDestroy run, so recent
	 * servers are not saved.
	 */
	public static void quit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void selectListViewItem(int position) {
		Log.d(TAG_FENTARA, "position = >" + position);
	}

	public String getPackage() {
		return getActivity().getPackageName();
	}

	/**
	 * Records a slider top margin and flags it for use. onStart applies it only on later starts
	 * when it puts back the snapshot.
	 */
	public static void setStatus(int topM) {
		top = topM;
		changeStatus = true;
	}

	/**
	 * Starts one lookup labelled from check and marks load. It does not reset trys, so its retry
	 * chain uses whatever count is left.
	 */
	public void LoadStatus() {
		String stat;
		if (check) {
			stat = "Connected";
		} else {
			stat = "Disconnected";
		}
		atGetGeoLocation = new GeoLocation();
		myAsync = atGetGeoLocation;
		atGetGeoLocation.link(SelectCountry.this);
		atGetGeoLocation.execute(stat);
		load = true;
	}
}
