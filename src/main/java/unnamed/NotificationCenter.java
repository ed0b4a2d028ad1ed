/*
 * Wraps the system NotificationManager in one lazily created instance; the getInstance overload
 * without a Context returns null until the Context overload has run once.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

/**
 * Posts the app's notifications; one instance per process.
 */
public class NotificationCenter {
	private static NotificationCenter instance = null;
	private final NotificationManager manager;

	/**
	 * Takes the application context, so the instance does not keep the caller's context alive.
	 */
	private NotificationCenter(Context context) {
		manager = (NotificationManager) context.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized NotificationCenter getInstance(Context context) {
		if (instance == null)
			instance = new NotificationCenter(context);
		return instance;
	}

	public static NotificationCenter getInstance() {
		return instance;
	}

	/**
	 * Ids above the int range keep their low bits.
	 */
	public void notify(String tag, long id, Notification notification) {
		manager.notify(tag, (int) id, notification);
	}

	public void cancel(String tag, long id) {
		// Casts the id the same way notify does, so the same notification is matched.
		manager.cancel(tag, (int) id);
	}

	public void cancelAll() {
		manager.cancelAll();
	}

	public int getTitleColor() {
		return Color.BLACK;
	}

	public int getTextColor() {
		return Color.DKGRAY;
	}
}
