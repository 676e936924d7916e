// Stand-in for the OpenVPN engine (de.blinkt.openvpn), a device-level host that no registry
// serves and that is not rebuilt: the profile store, which here holds the connected profile's name.
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {
    private static ProfileManager instance;
    private String connectedProfile;

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void clearManager() {
        connectedProfile = null;
    }

    public void setConnectedVpnProfile(String name) {
        connectedProfile = name;
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        getInstance(context).connectedProfile = null;
    }
}
