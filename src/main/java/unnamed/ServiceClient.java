/*
 * Converts strings to UTF-8 bytes (null to an empty array) for the MSC calls and turns a nonzero
 * MSC return or MSCSessionInfo error code into SpeechException(30000, code). lock is shared with
 * LocalSession and LoginSession, so engine init, login, logout and release never run at once.
 */
package unnamed;

import android.content.Context;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;

/**
 * The account and data calls of the speech service, through MSC.
 */
public class ServiceClient {
	/**
	 * Static, so every caller in the process locks the same object.
	 */
	public static final Object lock = new Object();

	private static byte[] bytes(String text) throws UnsupportedEncodingException {
		return text == null ? new byte[0] : text.getBytes("utf-8");
	}

	public static void login(Context context, String user, String password, SpeechParams settings)
			throws UnsupportedEncodingException, SpeechException {
		synchronized (lock) {
			// Sends the init params as the login params, so the app id and version go with them.
			int ret = MSC.QMSPLogin(bytes(user), bytes(password),
					bytes(ParamBuilder.buildInitParams(context, settings)));
			if (ret != 0)
				throw new SpeechException(30000, ret);
		}
	}

	/**
	 * Returns the answer only when MSC stored error code 0 in info.
	 */
	private static byte[] check(byte[] answer, MSCSessionInfo info) throws SpeechException {
		if (info.errorcode != 0)
			throw new SpeechException(30000, info.errorcode);
		return answer;
	}

	/**
	 * Keeps data under the key's name ("name" setting, else the key); answers the data's id.
	 */
	public byte[] upload(Context context, String key, byte[] data, SpeechParams settings)
			throws UnsupportedEncodingException, SpeechException {
		MSCSessionInfo info = new MSCSessionInfo();
		// e.g. settings with name=contacts upload under "contacts"; without a name the key is
		// used.
		String name = settings.get("name") != null ? settings.get("name") : key;
		return check(MSC.QMSPUploadData(bytes(name), data, data.length, bytes(settings.toString()), info), info);
	}

	public byte[] download(Context context, SpeechParams settings)
			throws UnsupportedEncodingException, SpeechException {
		MSCSessionInfo info = new MSCSessionInfo();
		return check(MSC.QMSPDownloadData(bytes(settings.toString()), info), info);
	}

	public byte[] search(Context context, SpeechParams settings, String keyword)
			throws UnsupportedEncodingException, SpeechException {
		MSCSessionInfo info = new MSCSessionInfo();
		return check(MSC.QMSPSearch(bytes(settings.toString()), bytes(keyword), info), info);
	}
}
