/*
 * Passes its arguments unchanged to NotificationFactory; DownloadNotificationManager builds every
 * notification through it.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
    public static Notification createNotification(Context context, int icon, Intent contentIntent, Intent deleteIntent, String title, String text) {
        return NotificationFactory.buildNotification(context, icon, contentIntent, deleteIntent, title, text);
    }

    public static Notification createProgressNotification(Context context, int icon, Intent contentIntent, Intent deleteIntent, String title, String text, long downloaded, long total) {
        return NotificationFactory.buildProgressNotification(context, icon, contentIntent, deleteIntent, title, text, downloaded, total);
    }
}
