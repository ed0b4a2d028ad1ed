/*
 * Keeps login state for one account. login starts a NetworkTask with a LoginCallback, which sets
 * loginState to Logined when the reported error is null. logout ends the session through
 * LoginSession and resets the state.
 */
package unnamed;

import android.content.Context;

/**
 * Singleton login holder. onDestroy clears the instance, and getInstance makes a new one.
 */
public class SpeechUser extends SpeechEngine {
	private static SpeechUser instance = new SpeechUser();
	private String account = "";
	private String password = "";
	LoginState loginState = LoginState.Unlogin;

	public static SpeechUser getInstance() {
		if (instance == null)
			instance = new SpeechUser();
		return instance;
	}

	private SpeechUser() {
		super(null, null);
	}

	public boolean login(Context context, String account, String password,
			String serverUrl, SpeechListener listener) {
		AppLog.debug("SpeechUser Login isLogined=" + this.loginState);
		// If already logged in, returns false and no callback fires.
		if (loginState == LoginState.Logined)
			return false;

		// When busy, the listener gets error type 19 (code 20019) through LoginCallback and true
		// is returned. Because the error is non-null, loginState does not change.
		if (!isIdle()) {
			LoginCallback loginCallback = new LoginCallback(this, listener);
			loginCallback.onError(new SpeechException(19, 30000));
			return true;
		} else {
			this.account = account;
			this.password = password;
			this.context = context;

			// The server URL is added to the settings before getSettings is passed to the login
			// task.
			addParams(serverUrl);

			this.worker = new NetworkTask(this.context);
			((NetworkTask) this.worker).startLogin(
					new LoginCallback(this, listener), this.account,
					this.password, getSettings());
		}

		return true;
	}

	@Override
	protected boolean onDestroy() {
		boolean ret = true;

		if (instance != null) {
			// Logs out first. If the logout fails, the instance stays set and false is returned.
			ret = logout();
		}
		if (ret) {
			instance = null;
			AppLog.debug(describe() + " destory mInstance=null");
		}
		return ret;
	}

	public LoginState getLoginState() {
		return this.loginState;
	}

	public boolean logout() {
		boolean ret = true;

		if (loginState == LoginState.Logined) {
			// LoginSession is called only when logged in; otherwise the method returns true.
			ret = LoginSession.logout();

			if (ret)
				loginState = LoginState.Unlogin;
		}

		return ret;
	}
}
