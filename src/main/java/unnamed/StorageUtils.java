/*
 * Gives the absolute path of the primary external storage directory.
 */
package unnamed;

import android.os.Environment;

public class StorageUtils {
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
