/*
 * Hosts the app's main screen: a toolbar, a side drawer and one fragment container whose content
 * the drawer switches between connection, settings, profile, payments and support screens.
 * onCreate picks the first fragment from the launching intent, restores a saved horizontal offset
 * of the container and builds the drawer last, after the toolbar it attaches to. Every fragment
 * switch is pushed onto the back stack under a fixed name, and the drawer compares the top entry's
 * name with the target so the same screen is not pushed twice in a row. The logout item tears down
 * the VPN service and hands a logout task to this activity, which keeps the task across
 * configuration changes and shows a progress dialog while it runs.
 */
package fentara.me.vpnip.activitys;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.branerel.pty.ltd.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.util.ServiceConfigurationError;

import fentara.me.vpnip.CountryList;
import fentara.me.vpnip.ListViewItemClickListener;
import fentara.me.vpnip.MyAsync;
import fentara.me.vpnip.asyncs.GetLogout;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SettingsActivity;
import fentara.me.vpnip.fragments.SupportActivity;
import fentara.me.vpnip.receivers.VpnConnectService;
import fentara.me.vpnip.util.PreferenceManager;

public class testMain extends AppCompatActivity {



    final String ACTIVITY_NAME = "Support";

    /**
     * Set true in onStart and false only in onDestroy, so it stays true while the activity is
     * stopped but still alive.
     */
    static public boolean running = false;
    static public String fragG = "Connection", fragC = "";

    protected OpenVPNService mService;
    private ServiceConnection mConnection;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SelectCountry country;
    PaymentsActivity payment;
    ProgressDialog dialog;

    private Toolbar toolbar;
    /**
     * Static, so the list read from the launching intent on a fresh start stays reachable from
     * other classes and across recreation of this activity.
     */
    static public CountryList countryList;
    Drawer result;
    SharedPreferences mSettings;
    /**
     * The running logout task, if any; handed to the next instance through
     * onRetainCustomNonConfigurationInstance.
     */
    MyAsync myAsync = null;

    /**
     * Horizontal offset of the fragment container, written to and read back from the saved state
     * bundle.
     */
    float openedDrawer = 0;
    /**
     * One-element array so the value can change while the field itself stays final.
     */
    final boolean isOpened[] = {false};



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_main);

        // Private preferences file; the logout path clears the stored password here.
        mSettings = getSharedPreferences("SavedInformation", MODE_PRIVATE);

        // getLastCustomNonConfigurationInstance returns the task that an earlier instance handed
        // over across a configuration change in onRetainCustomNonConfigurationInstance; relinking
        // points its callbacks at this activity and the progress dialog is shown again because the
        // old one went away with the old window.
        myAsync = (MyAsync) getLastCustomNonConfigurationInstance();
        if (myAsync != null) {
            myAsync.link(this);
            showDialog();
        }

        fragmentManager = getFragmentManager();
        country = new SelectCountry();
        payment = new PaymentsActivity();

        // "yes" sends a newly registered user straight to the payments screen; any other value
        // opens the country selection screen.
        if(getIntent().getStringExtra("newuser").equals("yes")) {
            // Only on a fresh start; on recreation the fragment manager restores its own back
            // stack, and adding again would stack a duplicate.
            if (savedInstanceState == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment2, payment);
                // The back stack name is what the drawer compares against before switching
                // screens, so it must match the string used there.
                fragmentTransaction.addToBackStack("payments");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                // GetRegisterUser hands the new user's servers and membership on as well.
                countryList = getIntent().getParcelableExtra("CountryList");
            }
        } else
        if (savedInstanceState == null) {
            Log.d("TAG", "IN");

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment2, country);
            fragmentTransaction.addToBackStack("country");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();

            countryList = getIntent().getParcelableExtra("CountryList");

        }

        toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            getSupportActionBar().setTitle("VPNIP");
        }



        // Used only to shut a running VPN down: once bound it marks the connected profile
        // disconnected, stops the management connection if one exists, resets the list view colour
        // and unbinds at once, so the binding lasts no longer than this one callback.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
                mService = binder.getService();
                ProfileManager.setConntectedVpnProfileDisconnected(testMain.this);

                if (mService != null
                        && mService.getManagement() != null) {
                    mService.getManagement().stopVPN(true);
                    ListViewItemClickListener.setViewWhite();
                }

                // Unbinding inside the callback ends the binding right after the stop request is
                // issued.
                unbindService(mConnection);

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mService = null;
            }
        };

        // On a fresh start savedInstanceState is null, getBoolean throws and the catch skips
        // restoring; only a recreated activity takes this branch.
        try{
            if(savedInstanceState.getBoolean("isOpened")) {
                FrameLayout sv = findViewById(R.id.fragment2);
                // Reapplies the saved horizontal shift, e.g. a saved 240f moves the container 240
                // pixels along the x axis.
                sv.setTranslationX(savedInstanceState.getFloat("openedDrawer"));
                isOpened[0] = savedInstanceState.getBoolean("isOpened");
                openedDrawer = savedInstanceState.getFloat("openedDrawer");
            }
        } catch (NullPointerException e){}



        // Must run after setSupportActionBar, because the drawer is attached to the toolbar found
        // above.
        buildDrawer();

    }

    private void buildDrawer() {
        // Material icons drawn at 24dp in grey_700, matching the tint given to the bitmap icons
        // below.
        IconicsDrawable support = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_account_box)
                .color(this.getResources().getColor(R.color.grey_700))
                .sizeDp(24);
        IconicsDrawable settings = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_settings)
                .color(this.getResources().getColor(R.color.grey_700))
                .sizeDp(24);
        IconicsDrawable user = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_folder_person)
                .color(this.getResources().getColor(R.color.grey_700))
                .sizeDp(24);
        IconicsDrawable payments = new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_card)
                .color(this.getResources().getColor(R.color.grey_700))
                .sizeDp(24);
        Drawable header = getResources().getDrawable(R.drawable.header);

        Drawable connection = getResources().getDrawable(R.drawable.connection_icon);
        // MULTIPLY keeps each icon's shape and shades it with grey_700 so it matches the vector
        // icons.
        connection.setColorFilter(getResources().getColor(R.color.grey_700), PorterDuff.Mode.MULTIPLY);
        Drawable buy = getResources().getDrawable(R.drawable.icon_buynow);
        buy.setColorFilter(getResources().getColor(R.color.grey_700), PorterDuff.Mode.MULTIPLY);
        Drawable logout = getResources().getDrawable(R.drawable.logout_icon);
        logout.setColorFilter(getResources().getColor(R.color.grey_700), PorterDuff.Mode.MULTIPLY);

        // A single profile showing the stored username; the profile switcher list is turned off
        // because there is only one.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabled(false)
                .addProfiles(
                        new ProfileDrawerItem()
                                .withName(PreferenceManager.getInstance(this).getStringFromMSettings("username"))
                                .withEmail("")
                                .withIcon(R.drawable.profile6)
                )
                .withHeaderBackground(header)
                .build();

        // Titles are picked by index; entry 3 of the array is skipped, so no drawer item has
        // identifier 4.
        String [] drawerTitles = getResources().getStringArray(R.array.drawer_array);

        result = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(drawerTitles[0]).withIcon(connection).withIdentifier(1).withSelectable(true),
                        new PrimaryDrawerItem().withName(drawerTitles[1]).withIcon(settings).withIdentifier(2).withSelectable(true),
                        new PrimaryDrawerItem().withName(drawerTitles[2]).withIcon(user).withIdentifier(3).withSelectable(true),
                        new PrimaryDrawerItem().withName(drawerTitles[4]).withIcon(payments).withIdentifier(5).withSelectable(true),
                        new PrimaryDrawerItem().withName(drawerTitles[5]).withIcon(support).withIdentifier(6).withSelectable(true),
                        new PrimaryDrawerItem().withName(drawerTitles[6]).withIcon(logout).withIdentifier(7).withSelectable(true)


                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            // Checked for every click but used only by the payments item.
                            ConnectivityManager connMgr = (ConnectivityManager)
                                    getSystemService(CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            if(drawerItem.getIdentifier()==1) {

                                fragmentManager = getFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                // Takes the top back stack entry (index count-1) and switches only
                                // if its name differs from "country"; this relies on at least one
                                // entry, which onCreate pushes on a fresh start.
                                if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("country")) {
                                    SelectCountry country = new SelectCountry();
                                    fragmentTransaction.replace(R.id.fragment2, country);
                                    fragmentTransaction.addToBackStack("country");
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.commit();
                                    // The title is updated only when the screen actually changes;
                                    // clicking the current screen's item just closes the drawer.
                                    getSupportActionBar().setTitle("VPNIP");
                                }
                                closeDrawer();
                            }
                            else
                            if(drawerItem.getIdentifier()==2) {
                                fragmentManager = getFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("settings")) {
                                    SettingsActivity settings = new SettingsActivity();
                                    fragmentTransaction.replace(R.id.fragment2, settings);
                                    fragmentTransaction.addToBackStack("settings");
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.commit();
                                    getSupportActionBar().setTitle("Settings");
                                }
                                closeDrawer();
                            }
                            else
                            if(drawerItem.getIdentifier()==3) {
                                fragmentManager = getFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("profile")) {
                                    ProfileActivity profile = new ProfileActivity();
                                    fragmentTransaction.replace(R.id.fragment2, profile);
                                    fragmentTransaction.addToBackStack("profile");
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.commit();
                                    getSupportActionBar().setTitle("Profile");
                                }
                                closeDrawer();
                            }
                            else
                            if(drawerItem.getIdentifier()==5) {
                                // Payments needs an active network; without one a toast is shown
                                // and the drawer stays open.
                                if (networkInfo != null && networkInfo.isConnected()) {
                                    fragmentManager = getFragmentManager();
                                    fragmentTransaction = fragmentManager.beginTransaction();
                                    if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("payments")) {
                                        PaymentsActivity payments = new PaymentsActivity();
                                        fragmentTransaction.replace(R.id.fragment2, payments);
                                        fragmentTransaction.addToBackStack("payments");
                                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                        fragmentTransaction.commit();
                                        getSupportActionBar().setTitle("Payments");
                                    }
                                    closeDrawer();
                                } else {
                                    Toast.makeText(testMain.this, "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            if(drawerItem.getIdentifier()==6) {
                                fragmentManager = getFragmentManager();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                if (!getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("support")) {
                                    SupportActivity support = new SupportActivity();
                                    fragmentTransaction.replace(R.id.fragment2, support);
                                    fragmentTransaction.addToBackStack("support");
                                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    fragmentTransaction.commit();
                                    getSupportActionBar().setTitle("Support");
                                }
                                closeDrawer();
                            }
                            else
                            if(drawerItem.getIdentifier()==7) {
                                // Stops the VPN and its service before the saved password is
                                // blanked and the session closed.
                                destroyService();
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putString("password","");
                                editor.apply();
                                // The count is read once, so with 3 entries the loop pops exactly
                                // 3 times, emptying the stack; popBackStackImmediate applies each
                                // pop before the next.
                                for (int i = getFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                                    getFragmentManager().popBackStackImmediate();
                                }
                                GetLogout logout = new GetLogout();
                                // The task is kept in the field so that
                                // getLastCustomNonConfigurationInstance can return it to a recreated
                                // activity while it is still running.
                                myAsync = logout;
                                // Linking gives the task this activity for its callbacks before it
                                // starts running.
                                logout.link(testMain.this);
                                logout.execute();
                            }
                        }
                        // False leaves the click unconsumed, so the library's default handling
                        // still applies after the code above.
                        return false;
                    }
                })
                .build();

    }

    private void closeDrawer() {
        if (result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        running= true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Whatever task is stored here is returned by getLastCustomNonConfigurationInstance in the
        // next instance's onCreate, where it is relinked.
        return myAsync;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so later getIntent calls see the new extras instead of the launch
        // intent.
        setIntent(intent);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            final String reconnectNotify = extras.getString("reconnect");
            // Any non-null "reconnect" extra triggers the alert; its value is not inspected.
            if (reconnectNotify != null) {
                // Both buttons only dismiss the dialog; it shows the notice without taking any
                // action.
                new AlertDialog.Builder(this).setTitle("Failed to connect").setMessage("VPNIP has trouble reconnecting to the server. Please make sure your network connection is active and try again.").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed = false;

        switch(keyCode) {
            // Back closes an open drawer first; otherwise it finishes the activity directly
            // instead of popping the fragment back stack, so fragment history is never walked back
            // with this key.
            case KeyEvent.KEYCODE_BACK:
                if(result != null && result.isDrawerOpen()) {
                    result.closeDrawer();
                    eventConsumed = true;
                }
                else {
                    finish();
                    eventConsumed = true;
                }
                break;
            default:
                // Other keys keep the framework's default handling and its consumed result.
                eventConsumed = super.onKeyDown(keyCode, event);
        }

        return eventConsumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    public void showDialog() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the logout task
        // runs; a new dialog is created per call.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Logout from service...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideDialog() {
        // Dereferences dialog, so it must be called only after showDialog has created one; setting
        // it to null afterwards makes a second call fail.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void destroyService() {
        try {
            // Opens the activity that forces the VPN off, then asks VpnConnectService to shut
            // itself down through the "destroy_service" extra.
            Intent disconnect = new Intent(this, HardDisconnectVPN.class);
            startActivity(disconnect);

            Intent ourService = new Intent(this, VpnConnectService.class);
            ourService.putExtra("destroy_service", "destroy_service");
            startService(ourService);

            // Clears the reconnect flag so the VPN is not brought back automatically after logout,
            // and blanks the stored "ch" value.
            PreferenceManager.getInstance(this).storeBooleanToSettings(PreferenceManager.RECONNECT, false);

            PreferenceManager.getInstance(this).storeToMSettings("ch", "");
        } catch(ServiceConfigurationError e)
        {

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate's restore block.
        outState.putBoolean("isOpened", isOpened[0]);
        outState.putFloat("openedDrawer", openedDrawer);
    }
}
