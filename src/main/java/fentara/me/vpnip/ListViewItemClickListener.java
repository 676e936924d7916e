/*
 * Handles a tap on a country row. With no active network it only shows a toast, and while the VPN
 * reports a connected level it opens a disconnect screen instead. Otherwise it records the chosen
 * row and builds an OpenVPN client config from that row's protocol, address and port, plus extra
 * lines saved in preferences. It writes the config to the app's files directory and hands off to
 * ConfigConverter. The adapter and position are static, so they are shared with SelectCountry and
 * setViewWhite and reflect the most recently created listener.
 */
package fentara.me.vpnip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import fentara.me.vpnip.adapters.ListAdapter;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.items.Country;

public class ListViewItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Static, so each new listener replaces the adapter that setViewWhite refreshes.
     */
    public static ListAdapter listAdapter;
    Context context;
    public static int position = 0;
    Country cs;
    ListView lv;
    SharedPreferences mSettings;

    /**
     * @param listAdapter
     * @param context
     * @param lv
     */
    public ListViewItemClickListener(ListAdapter listAdapter, Activity context, ListView lv) {
        this.listAdapter = listAdapter;
        this.context = context;
        this.lv = lv;
        // This is the same preferences file OnSwipeTouchListener uses. It supplies the username
        // for the cert and key file names and the extra config lines.
        mSettings = context.getSharedPreferences("SavedInformation", Context.MODE_PRIVATE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Compares the level's enum name as text. A tap while connected never changes the
            // selection and clears selectedCountry.
            if (VpnStatus.getLevel(VpnStatus.mLaststate).toString().equals("LEVEL_CONNECTED")) {
                onDialog();
                SelectCountry.selectedCountry = "";
            } else {
                this.position = position;
                cs = (Country) listAdapter.getItem(position);
                // setConnect reads cs, so cs must be assigned before it runs. The adapter is
                // refreshed after selectedCountry changes so that row drawing sees the new name.
                SelectCountry.inputRecent(cs);
                setConnect();
                SelectCountry.selectedCountry = cs.getNameCountry();
                listAdapter.notifyDataSetChanged();
                SelectCountry.selectListViewItem(position);
            }
        } else {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onDialog() {
        Intent disconnectVPN = new Intent(context, DisconnectVPN.class);
        disconnectVPN.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
        context.startActivity(disconnectVPN);
    }

    //Создание тестового конфигурационного файла + подключение
    protected void setConnect() {
        // Cert and key names come from the saved username, so an empty username produces the lines
        // "cert .crt" and "key .key".
        try {
            final String FILENAME = "config.ovpn";
            String TESTSTRING = "client" + "\n" +
                    "proto " + cs.proto + "\n" +
                    "dev tun" + "\n" +
                    "dh dh2048.pem" + "\n" +
                    "ca ca.crt" + "\n" +
                    "cert " + mSettings.getString("username", "") + ".crt" + "\n" +
                    "key " + mSettings.getString("username", "") + ".key" + "\n" +
                    "remote " + cs.address + " " + cs.port + " " + "\n" +
                    "cipher DES-CBC" + "\n" +
                    "verb 2" + "\n" +
                    "mute 20" + "\n" +
                    "keepalive 10 120" + "\n" +
                    "comp-lzo" + "\n" + //включено сжатие
                    "persist-key" + "\n" +
                    "persist-tun" + "\n" +
                    "float" + "\n" +
                    "resolv-retry infinite" + "\n" +
                    "nobind";

            Log.d(SelectCountry.TAG_FENTARA, "Config is " + TESTSTRING);
            String append = mSettings.getString("config", "");
            JSONObject json;
            try {
            //пытаемся получить строки с конфигом
                if(append.equals("null") == false) {
                    // Extra lines are stored as a JSON object keyed "0", "1", and so on; the keys
                    // are counted, then each is fetched by index. For {"0":"a","1":"b"}, kol is 2
                    // and the config ends with a, then b. If a key in that range is missing,
                    // getString throws and the lines already appended stay. An empty stored string
                    // fails to parse, so nothing is appended.
                    json = new JSONObject(append);
                    Iterator<String> iter = json.keys();
                    int kol = 0;
                    while (iter.hasNext()) {
                        kol++;
                        iter.next();
                    }

                    for (int i = 0; i < kol; i++) {
                        TESTSTRING = TESTSTRING + "\n" + json.getString(Integer.toString(i)).toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", "ERROR " + e);
            }
            //записываем сгенерированый файл
            FileOutputStream fOut = new FileOutputStream(context.getFilesDir() + "/configuration/" + FILENAME);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.write(TESTSTRING);
            myOutWriter.flush();
            myOutWriter.close();
            Log.d("FILE", "File " + TESTSTRING);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e("IOE", "ERROR " + ioe);
        }
        // Existing profiles are cleared before ConfigConverter imports the new file, with the
        // country name passed as an extra.
        ProfileManager vpl = ProfileManager.getInstance(context);
        vpl.clearManager();
        Intent intent = new Intent(context, ConfigConverter.class);
        intent.putExtra("countryConnect", cs.getNameCountry());
        context.startActivity(intent);
    }

    /**
     * Clears the selection state and redraws the list through the static adapter set by the last
     * constructed listener.
     */
    public static void setViewWhite() {
        SelectCountry.selectedCountry = "";
        SelectCountry.check = false;
        listAdapter.notifyDataSetChanged();
    }
}
