package unnamed;

/**
 * Runs an engine's onInit off the caller's thread.
 */
public class InitThread extends Thread {
	private final SpeechEngine engine;

	public InitThread(SpeechEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		try {
			engine.onInit();
		} catch (Exception e) {
			AppLog.log(engine.describe() + " init failed: " + e);
		}
	}
}
