/*
 * Reports a login outcome. A null error marks the owning SpeechUser as logged in before the normal
 * dispatch runs.
 */
package unnamed;

class LoginCallback extends SpeechEventDispatcher {
	final SpeechUser owner;

	public LoginCallback(SpeechUser owner, SpeechListener callback) {
		super(owner, callback);
		this.owner = owner;
	}

	@Override
	public void onError(SpeechException error) {
		if (error == null) {
			this.owner.loginState = LoginState.Logined;
		}

		super.onError(error);
	}
}
