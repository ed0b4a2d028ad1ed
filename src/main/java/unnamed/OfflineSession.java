package unnamed;

/**
 * Shared engine instance whose destruction releases the voice verifier. The instance is cleared
 * only when that release returns true.
 */
public class OfflineSession extends SpeechEngine {

	private static OfflineSession instance = null;

	public static OfflineSession getInstance() {
		if (instance == null)
			instance = new OfflineSession();
		return instance;
	}

	@Override
	protected boolean onDestroy() {
		boolean ret = true;

		if (instance != null) {
			ret = VoiceVerifyEngine.releaseVerifier();
			if (ret)
				instance = null;
		}

		return ret;
	}

	protected OfflineSession() {
		super(null, null);
	}
}
