/*
 * Gives process-wide access to two SharedPreferences files, settings and SavedInformation, through
 * a singleton created on first use. Boolean and string values for settings read back as false or
 * null when missing. Strings in SavedInformation go through the MSettings methods and default to
 * an empty string. Writes use apply, so the new value is visible to reads at once while the disk
 * write happens later.
 */
package fentara.me.vpnip.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /**
     * These are keys for the two stores: the service reads PROTO, PORT, ADDRESS and
     * FAVOURITE_SERVER from settings and USER_NAME from SavedInformation.
     */
    public static String RECONNECT = "reconnectOnBoot";
    public static String FAVOURITE_SERVER = "favouriteServer";
    public static String USER_NAME = "username";
    public static String PROTO = "proto";
    public static String PORT = "port";
    public static String ADDRESS = "address";
    public static String SOUND = "sound";
    public static String SOUNDFILE = "sound_file";

    private static PreferenceManager singleton = null;

    private Context context;
    private SharedPreferences settings;
    private SharedPreferences mSettings;

    private PreferenceManager(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        mSettings = context.getSharedPreferences("SavedInformation",Context.MODE_PRIVATE);
    }

    public static PreferenceManager getInstance(Context context) {
        // The context from the first call is the one kept; later calls ignore their argument.
        if (singleton == null) {
            singleton = new PreferenceManager(context);
        }
        return singleton;
    }

    public void storeBooleanToSettings(String name, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public boolean getBooleanFromSettings(String name) {
        return settings.getBoolean(name, false);
    }

    public void storeStringToSettings(String name, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public String getStringFromSettings(String name) {
        return settings.getString(name, null);
    }

    public void storeToMSettings(String name, String value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public String getStringFromMSettings(String name) {
        // Unlike getStringFromSettings, a missing key here yields an empty string rather than
        // null.
        return mSettings.getString(name, "");
    }

}
