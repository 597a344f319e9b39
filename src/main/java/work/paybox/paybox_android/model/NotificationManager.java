/*
 * Keeps an app-wide notification on/off flag in static state and persists it as the text "true" or
 * "false" under notificationEnabled in the private paybox preferences. init stores the preferences
 * and reloads the flag through reset; until it runs, setNotificationEnabled changes only the
 * in-memory value. Each actual change of the flag goes through validateNotification, which takes
 * the listen path when enabled and the unlisten path otherwise.
 */
package work.paybox.paybox_android.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages notifications.
 */
public class NotificationManager {

    public static Activity _activity;
    private static SharedPreferences pref;
    private static Context context;
    public static boolean _notificationEnabled = true; // default

    public static void saveData(String key, String value) {
    }

    public static void setActivity(Activity activity) {
        if (_activity == activity) return;
        _activity = activity;
    }

    /**
     * Enables or disables notification and starts/stops listening according to the new setting.
     *
     * @param value enabled or disabled.
     */
    public static void setNotificationEnabled(boolean value) {
        // Setting the current value returns at once, so neither storage nor validateNotification
        // is touched.
        if (_notificationEnabled == value) return;

        _notificationEnabled = value;
        if (pref != null) {
            pref.edit().putString("notificationEnabled", String.valueOf(value)).apply();
        }
        validateNotification();
    }

    public static boolean getNotificationEnabled() {
        return _notificationEnabled;
    }

    public static void reset() {
        unlistent();
        if (pref != null) {
            String enabled = pref.getString("notificationEnabled", "");
            // Only a stored "false" disables; a missing value or any other text enables.
            if ("false".equals(enabled)) {
                _notificationEnabled = false;
            } else {
                _notificationEnabled = true;
            }
        }
    }

    public static void init(Context context) {
        NotificationManager.context = context;
        pref = context.getSharedPreferences("paybox", Context.MODE_PRIVATE);
        reset();
    }

    public static void validateNotification() {
        if (_notificationEnabled) {
            listent();
        } else {
            try {
                unlistent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean listent() {
        unlistent();

        return true;
    }

    private static boolean unlistent() {
        return true;
    }
}
