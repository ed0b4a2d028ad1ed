/*
 * Creates a Downloader with the id as its task id and the type as its request code.
 */
package unnamed;

import android.content.Context;

public class RequestFactory {
	public static Downloader create(long id, int type, Context context) {
		return new Downloader(id, type);
	}
}
