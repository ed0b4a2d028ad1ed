/*
 * Builds the two notification forms the download code posts: a plain one with title and text in
 * the notification extras, and a progress one drawn with a custom RemoteViews layout. Both wrap
 * the content intent, and the delete intent when one is given, in activity PendingIntents.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.iflytek.speechcloud.R;

public class NotificationFactory {
    public static Notification buildNotification(Context context, int icon, Intent contentIntent, Intent deleteIntent, String title, String text) {
        Notification notification = new Notification(icon, text, 0L);
        String notificationTitle = title;
        // A null or empty title falls back to the app name.
        if(TextUtils.isEmpty(title)) {
            notificationTitle = context.getString(R.string.app_name);
        }

        Intent intent = contentIntent;
        // A missing content intent is replaced by an empty Intent so that a PendingIntent can
        // still be made.
        if(contentIntent == null) {
            intent = new Intent();
        }

        // With request code 0 and flags 0, an intent that filter-equals an earlier one gets the
        // same PendingIntent back.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, notificationTitle);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        if(deleteIntent != null) {
            notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
        }

        notification.flags |= 16;
        return notification;
    }

    public static Notification buildProgressNotification(Context context, int icon, Intent contentIntent, Intent deleteIntent, String title, String text, long downloaded, long total) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.download_notice_layout_down);
        views.setTextViewText(R.id.title, title);
        views.setTextColor(R.id.title, NotificationCenter.getInstance().getTitleColor());
        views.setImageViewResource(R.id.appIcon, icon);
        
        if(total > 0L) {
            // Multiplying before dividing keeps the percentage in whole steps; 250 of 1000 bytes
            // gives 25000 / 1000 = 25.
            int percent = (int)(100L * downloaded / total);
            views.setTextViewText(R.id.showProgress, percent + "%");
            views.setProgressBar(R.id.progress_bar, 100, percent, false);
        } else {
            // An unknown total shows an indeterminate bar and leaves the percentage text unset.
            views.setProgressBar(R.id.progress_bar, 100, 0, true);
        }
        
        views.setTextColor(R.id.showProgress, NotificationCenter.getInstance().getTextColor());
        Notification notification = new Notification(icon, text, 0L);
        if(contentIntent == null) {
            contentIntent = new Intent();
        }

        notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, contentIntent, 0);
        notification.contentView = views;
        if(deleteIntent != null) {
            notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
        }

        notification.flags |= 2;
        return notification;
    }
}
