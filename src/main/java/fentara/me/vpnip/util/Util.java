/*
 * Answers whether the device has a connected network, through one shared instance.
 */
package fentara.me.vpnip.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    private static Util singleton = null;

    private Context context;

    private Util(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept, and contexts passed to later calls are ignored.
     */
    public static Util getInstance(Context context) {
        if (singleton == null) {
            singleton = new Util(context);
        }
        return singleton;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as unavailable, as does a network that exists but is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
