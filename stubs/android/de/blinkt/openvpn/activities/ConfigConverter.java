// Stand-in for the OpenVPN engine (de.blinkt.openvpn), a device-level host that no registry
// serves and that is not rebuilt: the activity that imports files/configuration/config.ovpn and
// connects with it. It connects when the config has a remote and the ca, cert and key files it
// names are in files/configuration; otherwise authentication fails.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class ConfigConverter extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "configuration");
        boolean remote = false;
        int files = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(dir, "config.ovpn")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                if (words.length < 2) {
                    continue;
                }
                if (words[0].equals("remote")) {
                    remote = true;
                } else if ((words[0].equals("ca") || words[0].equals("cert") || words[0].equals("key"))
                        && new File(dir, words[1]).isFile()) {
                    files++;
                }
            }
            reader.close();
        } catch (IOException e) {
            remote = false;
        }
        if (remote && files == 3) {
            ProfileManager.getInstance(this).setConnectedVpnProfile(getIntent().getStringExtra("countryConnect"));
            VpnStatus.updateStateString("CONNECTING", "");
            VpnStatus.updateStateString("CONNECTED", "");
        } else {
            VpnStatus.updateStateString("AUTH_FAILED", "");
        }
        finish();
    }
}
