/*
 * Replacement for a payments SDK's device helper, which can't be had here: it answers from
 * Android's own TelephonyManager, ConnectivityManager and configuration.
 */
package mp.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfo {

    public static class Operator {
        private final String mcc;
        private final String mnc;

        Operator(String mcc, String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        public String getMcc() {
            return mcc;
        }

        public String getMnc() {
            return mnc;
        }
    }

    /**
     * The network operator is "MCC" followed by "MNC", e.g. "310260".
     */
    public static Operator getOperator(Context context) {
        final String operator = telephony(context).getNetworkOperator();
        if (operator == null || operator.length() < 4) {
            return new Operator(null, null);
        }
        return new Operator(operator.substring(0, 3), operator.substring(3));
    }

    public static String getSim(Context context) {
        return telephony(context).getSimOperator();
    }

    public static boolean isTablet(Context context) {
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getUserId(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("mp.lib", Context.MODE_PRIVATE);
        String userId = preferences.getString("user id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user id", userId).apply();
        }
        return userId;
    }

    public static String getNetwork(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
