/*
 * Writes debug log lines under one fixed tag, and can clear every notification this app has
 * posted.
 */
package obdano.id.req;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class LOG {
    public static void log(String s) {
        Log.d("obdano.id", s);
    }

    public static void cancelSetupNofification(Context c) {
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
