package unnamed;

import android.content.Context;

import com.iflytek.speechcloud.SpeechApp;

/**
 * Builds the "k=v,..." parameter strings the recognition engine receives.
 */
public class ParamBuilder {
	public static String buildInitParams(Context context, SpeechParams settings) {
		// Works on a copy, so appid and ver are never added to the caller's settings.
		SpeechParams params = settings.copy();
		Context appContext = context != null ? context : ConfigStore.getContext();
		// The caller's appid wins; the app's is used only when none is given.
		if (params.get("appid") == null && appContext != null)
			params.put("appid", SpeechApp.getAppId(appContext));
		params.put("ver", VersionInfo.getVersion());
		return params.toString();
	}

	/**
	 * The caller's params, with the app id, the engine, the audio format and "ptt" from the
	 * caller's asr_ptt.
	 */
	public static String buildSessionParams(Context context, String key, SpeechParams settings,
			boolean requireRaw) {
		// Defaults go in first. The caller's settings are merged after them and replace any key
		// they repeat, while the key keeps its first position.
		SpeechParams params = new SpeechParams();
		Context appContext = context != null ? context : ConfigStore.getContext();
		if (appContext != null)
			params.put("appid", SpeechApp.getAppId(appContext));
		params.put("sub", key);
		params.put("ent", settings.get("engine") == null ? "sms" : settings.get("engine"));
		params.put("auf", "audio/L16;rate=16000");
		// E.g. requireRaw false gives "aue=speex-wb".
		params.put("aue", requireRaw ? "raw" : "speex-wb");
		params.put("rse", "utf-8");
		params.add(settings.toString(), ConfigSection.DEFAULT);
		// Copied after the merge, so asr_ptt also overrides a "ptt" in the caller's params;
		// asr_ptt itself stays in the string.
		if (settings.get("asr_ptt") != null)
			params.put("ptt", settings.get("asr_ptt"));
		return params.toString();
	}
}
