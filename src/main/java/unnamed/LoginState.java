/*
 * Login state of SpeechUser. It starts as Unlogin and becomes Logined after a login callback with
 * no error.
 */
package unnamed;

public enum LoginState {
	Logined, Unlogin
}
