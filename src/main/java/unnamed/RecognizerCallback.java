package unnamed;

/**
 * Told of the recording level.
 */
public interface RecognizerCallback {
	/**
	 * No range for volume is fixed here.
	 */
	void volumeChanged(int volume);
}
