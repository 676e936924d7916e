/*
 * Settings screen fragment that loads, edits and saves user preferences. On creation it rebuilds
 * the list of extra OpenVPN config lines from a JSON string in the "SavedInformation" preferences.
 * It then sets every checkbox and label from stored values and installs listeners that write
 * changes back at once, either to those preferences or through PreferenceManager. Added config
 * lines are saved by saveSettings after each addition and again in onPause, which also stores the
 * saved-password flag. The favourite server dialog is built from testMain's country arrays, and
 * the sound choice goes through a system picker whose result returns in onActivityResult.
 */
package fentara.me.vpnip.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.software.shell.fab.ActionButton;
import com.branerel.pty.ltd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import fentara.me.vpnip.ConfigListViewClickListener;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.adapters.ConfigAdapter;
import fentara.me.vpnip.items.Country;
import fentara.me.vpnip.util.PreferenceManager;

/**
 * The view fields are set only in onCreateView, so the listeners and onPause depend on that call
 * having run first.
 */
public class SettingsActivity extends Fragment {
    private String[] configArray;
    /**
     * Static so other code can reach the adapter behind this list; each onCreateView replaces it
     * with a new adapter over the freshly loaded configs list.
     */
    public static ConfigAdapter configAdapter;
    private SharedPreferences mSettings;
    private Button btnAddToConfig;
    private EditText etOVPNAddConfig;
    private ListView lvNewConfigs;
    /**
     * Config lines in display order; the entry at index i is saved under JSON key i by
     * saveSettings and read back by the same key.
     */
    private ArrayList<String> configs = new ArrayList<String>();
    private ActionButton btnClearServers;
    private CheckBox cb;
    private ActionButton chooseServer;
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout dl;
    private TextView chooseServerText;
    private ActionButton chooseSound;
    /**
     * Request code passed to the picker in soundChooser and matched in onActivityResult to
     * recognise its result.
     */
    private static int REQ_CODE_PICK_SOUNDFILE = 13;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v=inflater.inflate(R.layout.settings_layout, null);
        // Keys read or written in this preference file here are "config", "ch", "password" and
        // "recentServers".
        mSettings = getActivity().getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);
        btnAddToConfig=v.findViewById(R.id.btnAddToConfig);
        lvNewConfigs=v.findViewById(R.id.lvNewConfigs);
        etOVPNAddConfig=v.findViewById(R.id.etOpenVPNDirection);
        btnClearServers = v.findViewById(R.id.btnClearServers);
        cb = v.findViewById(R.id.cbSaveUsernamePassword);
        chooseServerText = v.findViewById(R.id.tbChooseServer);
        configArray=getResources().getStringArray(R.array.check_config);
        // An absent key gives "", which the JSONObject constructor rejects; the JSONException is
        // caught below and the list stays empty.
        String recentList = mSettings.getString("config", "");

        try {
            int keysConfig = 0;
            configs = new ArrayList<String>();
            // saveSettings stores the literal text "null" when there are no configs, so that value
            // means an empty list rather than JSON.
            if(!recentList.equals("null")) {
                JSONObject json = new JSONObject(recentList);
                Iterator<String> keys = json.keys();
                // Only the number of keys is used; values are then read by index, which relies on
                // the keys being "0" to n-1 as saveSettings writes them. With {"0":"a","1":"b"}
                // the count is 2 and configs becomes [a, b].
                while (keys.hasNext()){
                    keys.next();
                    keysConfig++;

                }
                for (int i = 0; i < keysConfig; i++) {
                    // A gap in the indices throws JSONException here, leaving configs with only
                    // the entries read before it.
                    configs.add(json.getString(Integer.toString(i)).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configAdapter = new ConfigAdapter(v.getContext(), configs);
        lvNewConfigs.setAdapter(configAdapter);

        // The listener gets the same adapter that backs the list, so changes it makes through the
        // adapter show in this ListView.
        lvNewConfigs.setOnItemClickListener(new ConfigListViewClickListener(configAdapter, v.getContext()));

        // "ch" holds the saved password when the box was ticked (see onPause), so any non-empty
        // value restores the tick.
        if (mSettings.getString("ch", "").equals("")) {
            cb.setChecked(false);
        } else {
            cb.setChecked(true);
        }
        btnClearServers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-memory list in SelectCountry is replaced and the saved one removed, so the
                // next start does not bring them back.
                SelectCountry.recentServersList = new ArrayList<>();
                mSettings.edit().remove("recentServers").apply();
                Toast.makeText(getActivity(), "Recent Servers were cleared", Toast.LENGTH_SHORT).show();
            }
        });

        btnAddToConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean add=false;
                boolean exist=false;
                // The loop does not stop at a match, so exist only records that some entry equals
                // the text; the comparison is exact and case-sensitive.
                if(configs.size()>0){
                    for(int i=0; i<configs.size(); i++){
                        if (etOVPNAddConfig.getText().toString().equals(configs.get(i).toString())) {
                            Toast.makeText(getActivity(), "Config already exist", Toast.LENGTH_SHORT).show();
                            exist=true;
                        }
                    }
                }

                // Blank or duplicate text is never added. Otherwise the text is accepted if it
                // contains any check_config entry as a substring, and break makes one match enough
                // so it is added once. With entries "A" and "B", "xAy" matches "A" at index 1 and
                // is added; "xyz" matches none and the warning toast shows.
                if(!etOVPNAddConfig.getText().toString().equals("") && exist==false) {
                    for(int k=0; k<configArray.length; k++){
                        if(etOVPNAddConfig.getText().toString().indexOf(configArray[k])>=0){
                            configs.add(etOVPNAddConfig.getText().toString());
                            configAdapter.notifyDataSetChanged();
                            etOVPNAddConfig.setText("");
                            add=true;
                            // Writes the list right after the addition, not only in onPause.
                            saveSettings();
                            break;
                        }
                    }
                    if(add==false)Toast.makeText(getActivity(),"Not a valid openvpn option", Toast.LENGTH_SHORT).show();
                }

            }
        });
        final CheckBox reconnectOnReboot =  v.findViewById(R.id.cbReconnectOnReboot);
        // The box reflects the stored RECONNECT flag; each click writes the new state immediately.
        if(PreferenceManager.getInstance(getActivity()).getBooleanFromSettings(PreferenceManager.RECONNECT)) {
            reconnectOnReboot.setChecked(true);
        } else {
            reconnectOnReboot.setChecked(false);
        }

        reconnectOnReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(reconnectOnReboot.isChecked()) {
                    Toast.makeText(getActivity(), "Please choose your favourite server.", Toast.LENGTH_SHORT).show();
                    PreferenceManager.getInstance(getActivity()).storeBooleanToSettings(PreferenceManager.RECONNECT, true);
                } else {
                    PreferenceManager.getInstance(getActivity()).storeBooleanToSettings(PreferenceManager.RECONNECT, false);
                }
            }
        });

        chooseServer = v.findViewById(R.id.bChooseServer);

        chooseServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createList();
            }
        });
        // A null value means no server has been picked in createList yet, so the default label is
        // shown instead.
        String favouriteServer = PreferenceManager.getInstance(getActivity()).getStringFromSettings(PreferenceManager.FAVOURITE_SERVER);
        if(favouriteServer!=null) {
            chooseServerText.setText("Server: "+favouriteServer);
        } else {
            chooseServerText.setText(getString(R.string.favourite_server));
        }

        // Same pattern as the reconnect box, for the SOUND flag.
        final CheckBox playSound =  v.findViewById(R.id.cbConnectionSound);
        if(PreferenceManager.getInstance(getActivity()).getBooleanFromSettings(PreferenceManager.SOUND)) {
            playSound.setChecked(true);
        } else {
            playSound.setChecked(false);
        }

        playSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playSound.isChecked()) {
                    Toast.makeText(getActivity(), "Please choose your favourite sound.", Toast.LENGTH_SHORT).show();
                    PreferenceManager.getInstance(getActivity()).storeBooleanToSettings(PreferenceManager.SOUND, true);
                } else {
                    PreferenceManager.getInstance(getActivity()).storeBooleanToSettings(PreferenceManager.SOUND, false);
                }
            }
        });

        chooseSound = v.findViewById(R.id.bChooseSound);

        chooseSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choose opens the system picker; Default stores an empty SOUNDFILE path instead.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Select sound")
                        .setMessage("Would you like to select sound from your internal storage?")
                        .setPositiveButton("Choose", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                soundChooser();
                            }
                        })
                        .setNegativeButton("Default", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.SOUNDFILE, "");
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        return v;
    }


    /**
     * Builds a name-to-Country map from testMain.countryList's parallel arrays, then shows the
     * names in a dialog; picking one stores that server's protocol, port, address and name and
     * updates the label. The loop bound is asPort's length, so the other arrays must be at least
     * as long. Two entries with the same name keep only the later one in the map, so both dialog
     * items resolve to it.
     */
    private void createList() {
        final HashMap<String, Country> countryList = new HashMap<>();
        for(int i = 0; i < testMain.countryList.asPort.length; i++) {
            Country tempCountry = new Country(
                    testMain.countryList.asNameCountry[i],
                    testMain.countryList.asLinkflag[i],
                    testMain.countryList.asAddress[i],
                    testMain.countryList.asPort[i],
                    testMain.countryList.asProto[i]);
            countryList.put(testMain.countryList.asNameCountry[i], tempCountry);

        }
        // Items keep array order, so a dialog index points at the same asNameCountry entry.
        final CharSequence[] items = testMain.countryList.asNameCountry;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.favourite_server));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String server = items[item].toString();
                chooseServerText.setText("Server: " + server);
                // The country is found by its name through the map built above, not by the dialog
                // index.
                Country country = countryList.get(server);

                PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.PROTO, country.getProto());
                PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.PORT, country.getPort());
                PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.ADDRESS, country.getAddress());
                PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.FAVOURITE_SERVER, server);

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void soundChooser(){

        // ACTION_GET_CONTENT limited to audio/mpeg and wrapped in a chooser, so the user picks
        // which app supplies the file.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/mpeg");
        startActivityForResult(Intent.createChooser(intent, "Select sound"), REQ_CODE_PICK_SOUNDFILE);
      }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sound picker's result is handled; a cancel, missing data or a URI that yields
        // no file path leaves the stored SOUNDFILE unchanged.
        if ( requestCode == REQ_CODE_PICK_SOUNDFILE ) {

            if ( resultCode == Activity.RESULT_OK) {

                if ( data != null && data.getData() != null ) {

                        Uri audioFileUri = data.getData();

                        String path = getRealPathFromURI(getActivity(), audioFileUri);

                        if ( path != null ) {

                            PreferenceManager.getInstance(getActivity()).storeStringToSettings(PreferenceManager.SOUNDFILE, path);

                        }

                }

            }

        }

    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. A null query
     * result, a missing column or an empty result gives null. The cursor is closed on every path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets testMain's static fragG and fragC each time the host activity reports creation to
        // this fragment.
        testMain.fragG="Settings";
        testMain.fragC="";
    }

    @Override
    public void onPause() {
        super.onPause();
        // A ticked box makes "ch" a copy of the current "password" value and an unticked one
        // clears it; onCreateView reads this back to set the box.
        SharedPreferences.Editor ed = mSettings.edit();
        if(!cb.isChecked()){
            ed.putString("ch", "");
        }else{
            String myPassword = mSettings.getString("password", "");
            ed.putString("ch", myPassword);
        }
        ed.apply();
        // Also saves the config list so edits are kept after leaving the screen.
        saveSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                if (dl.isDrawerOpen(mDrawerList)) {
                    dl.closeDrawer(mDrawerList);
                } else {
                    dl.openDrawer(mDrawerList);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Serialises configs into a JSON object keyed by position and stores it under "config"; an
     * empty list stores the text "null" instead, which the loader treats as no entries. For
     * example [a, b] becomes {"0":"a","1":"b"}.
     */
    public void saveSettings() {

        if (configs.size() != 0) {
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i < configs.size(); i++) {
                try {
                    // Each key is new on a fresh object, so accumulate stores a plain value rather
                    // than an array.
                    jsonObject.accumulate(Integer.toString(i), configs.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("config", jsonObject.toString());
            editor.apply();
        }
        if (configs.size() == 0) {

            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("config", "null");
            editor.apply();
        }
    }
}
