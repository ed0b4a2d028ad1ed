/*
 * Text-to-speech engine that synthesizes through AisoundEngine into 16 kHz mono 16-bit PCM.
 * onCreate starts the engine with a raw resource and applies the stored role config. Each request
 * either switches the voice role, when its text starts with "*role*", or is spoken with the
 * current role and the request's rate and pitch. The request's callback is kept in a volatile
 * field while the engine speaks, so getSynthesisCallback can reach it from outside, and it is
 * cleared afterwards. Supported languages are fixed: Chinese (zho/chi) and English.
 */
package com.iflytek.speechcloud;

import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;

import unnamed.AisoundEngine;
import unnamed.LogUtil;
import unnamed.TtsOutputCallback;

/**
 * The text-to-speech engine: synthesizes through AisoundEngine; a text "*role*" followed by an
 * engine config (EngineSettings) switches the voice instead of being spoken.
 */
public class TtsService extends TextToSpeechService {
	private static final String TAG = "TTS_TtsService";
	private static final String ROLE_PREFIX = "*role*";

	private AisoundEngine engine;
	private volatile SynthesisCallback synthesisCallback = null;
	/**
	 * Voice role passed to every speak call; replaced only by switchRole when a "role=" item
	 * parses.
	 */
	private int role = 3;
	/**
	 * Triple reported to the framework; onLoadLanguage replaces it on a supported language.
	 */
	private String[] language = { "zho", "CHN", "" };

	public static SynthesisCallback getSynthesisCallback(TtsService service) {
		return service.synthesisCallback;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		engine = new AisoundEngine();
		engine.initEngine(this, R.raw.resource);
		String config = EngineSettings.getCurrentRole(this);
		// An empty stored config keeps the default role.
		if (config.length() > 0)
			switchRole(config);
	}

	@Override
	public void onDestroy() {
		engine.release();
		super.onDestroy();
	}

	@Override
	protected String[] onGetLanguage() {
		return language;
	}

	@Override
	protected int onIsLanguageAvailable(String lang, String country, String variant) {
		// Case-insensitive. Country only matters for Chinese: "zho" with "CHN" gives country-level
		// availability, any other country gives language-level, and English is accepted whatever
		// the country.
		if ("zho".equalsIgnoreCase(lang) || "chi".equalsIgnoreCase(lang))
			return "CHN".equalsIgnoreCase(country) ? TextToSpeech.LANG_COUNTRY_AVAILABLE
					: TextToSpeech.LANG_AVAILABLE;
		if ("eng".equalsIgnoreCase(lang))
			return TextToSpeech.LANG_AVAILABLE;
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}

	@Override
	protected int onLoadLanguage(String lang, String country, String variant) {
		int result = onIsLanguageAvailable(lang, country, variant);
		// LANG_AVAILABLE is 0, the country-level result is positive and LANG_NOT_SUPPORTED is
		// negative, so only supported languages are stored; a null country is stored as "".
		if (result >= TextToSpeech.LANG_AVAILABLE)
			language = new String[] { lang, country == null ? "" : country, "" };
		return result;
	}

	@Override
	protected void onStop() {
		engine.stop();
	}

	/**
	 * Takes the role out of a config "role=...;offset=...;path=...;".
	 */
	private void switchRole(String config) {
		// Items without "role=" are ignored, and when several appear the last parsable one wins.
		// Example: "role=5;offset=0;path=x;" sets role 5, while "role=abc;" is logged and keeps
		// the old role.
		for (String item : config.split(";")) {
			if (item.startsWith("role=")) {
				try {
					role = Integer.parseInt(item.substring(5).trim());
				} catch (NumberFormatException e) {
					LogUtil.debug(TAG, "bad role " + item);
				}
			}
		}
		LogUtil.debug(TAG, "role=" + role);
	}

	/**
	 * Synchronized, so only one request at a time uses the engine and the shared callback field.
	 */
	@Override
	protected synchronized void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
		String text = request.getCharSequenceText() != null ? request.getCharSequenceText().toString()
				: request.getText();
		// Started on every path: the framework reports an error or the end only after start.
		callback.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1);
		// A role-switch text produces no audio but still completes normally.
		if (text != null && text.startsWith(ROLE_PREFIX)) {
			switchRole(text.substring(ROLE_PREFIX.length()));
			callback.done();
			return;
		}
		// An unsupported request language fails before the engine is touched.
		if (onIsLanguageAvailable(request.getLanguage(), request.getCountry(), request.getVariant()) < 0) {
			callback.error(TextToSpeech.ERROR_INVALID_REQUEST);
			return;
		}
		synthesisCallback = callback;
		int ret = engine.speak(text, request.getSpeechRate(), 100, request.getPitch(), 16000, role,
				new TtsOutputCallback(this));
		// Cleared before the outcome is reported, so the callback is no longer reachable once done
		// or error is sent.
		synthesisCallback = null;
		// Any nonzero engine return is reported as a synthesis error.
		if (ret != 0)
			callback.error(TextToSpeech.ERROR_SYNTHESIS);
		else
			callback.done();
	}
}
