/*
 * Single callback that receives a SpeechException describing a failure.
 */
package unnamed;

public interface ErrorCallback {

	public abstract void onError(SpeechException error);

}
