package com.zennorel.youfloattube;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * App-wide values: the database name, the backup/restore request codes, the remote songs list and
 * API key, and the user's own API key, which is kept in the "youfloattube" preferences.
 */
public class Global {

    public static final String DATABASE_NAME = "youfloattube_db";
    public static final int BACKUPREQUESTCODE = 101;
    public static final int RESTOREREQUESTCODE = 102;

    private static final String OWN_AUTH_KEY = "ownAuthKey";

    /**
     * JSON of the remote config's "songs" value; "" until it is fetched.
     */
    public static String songsList = "";
    public static String authKey = "";
    /**
     * The user's own key in use; MyApplication loads the saved one at start, "" means none.
     */
    public static String ownAuthKey = "";

    /**
     * The saved own key, "" when none was saved.
     */
    public static String getOwnAuthKey() {
        return MyApplication.instance.getSharedPreferences("youfloattube", Context.MODE_PRIVATE).getString(OWN_AUTH_KEY, "");
    }

    /**
     * Uses the key from now on and saves it for later starts.
     */
    public static void setOwnAuthKey(String key) {
        ownAuthKey = key;
        MyApplication.instance.getSharedPreferences("youfloattube", Context.MODE_PRIVATE).edit().putString(OWN_AUTH_KEY, key).apply();
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name; other systems leave it empty.
     */
    public static boolean isMIUI() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String version = (String) systemProperties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens MIUI's permission editor for this app, where 'Display pop-up window' is granted.
     */
    public static void onDisplayPopupPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        context.startActivity(intent);
    }
}
