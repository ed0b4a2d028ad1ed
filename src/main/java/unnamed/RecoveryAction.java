/*
 * Recovery choices that SpeechException.getAction picks from the error type, with RETRY as the
 * default.
 */
package unnamed;

public enum RecoveryAction {
	NETSET, RETRY, MORE, CANCEL
}
