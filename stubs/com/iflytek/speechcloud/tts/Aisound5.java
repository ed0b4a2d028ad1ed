/*
 * Stand-in for the native speech synthesizer (not the real engine). It reads its voice table from
 * the resource the app hands it (lines "role=amplitude percent,tone length percent") and speaks a
 * text as the stand-in speech of com.iflytek.msc.ToneSpeech, in blocks of at most AUDIO_BLOCK
 * bytes (what a playback callback takes), to the registered callback.
 */
package com.iflytek.speechcloud.tts;

import com.iflytek.msc.ToneSpeech;

import java.util.Arrays;
import java.util.HashMap;

import unnamed.AisoundCallback;

public class Aisound5 {
	public static final int ERROR_INVALID_TEXT = 10109;
	public static final int ERROR_NOT_CREATED = 10111;
	private static final int RESOURCE_CHUNK = 1024;
	private static final int AUDIO_BLOCK = 4096;

	private static AisoundCallback callback;
	private static byte[] lastRead;
	private static HashMap<Integer, int[]> voices = null;
	private static volatile boolean stopRequested = false;

	public static void setAisoundCallbak(AisoundCallback cb) {
		callback = cb;
	}

	/**
	 * Reads the voice table through the callback's onReadRequest, a chunk at a time, up to the
	 * first zero byte.
	 */
	public static synchronized int JniCreate(String resPath) {
		StringBuilder table = new StringBuilder();
		for (int pos = 0; callback != null; pos += RESOURCE_CHUNK) {
			lastRead = null;
			callback.onReadRequest(pos, RESOURCE_CHUNK);
			if (lastRead == null)
				break;
			int end = 0;
			while (end < lastRead.length && lastRead[end] != 0)
				end++;
			table.append(new String(lastRead, 0, end));
			if (end < lastRead.length)
				break;
		}
		voices = new HashMap<Integer, int[]>();
		for (String line : table.toString().split("\n")) {
			String[] kv = line.trim().split("=");
			if (kv.length != 2 || line.startsWith("#"))
				continue;
			String[] v = kv[1].split(",");
			voices.put(Integer.valueOf(kv[0].trim()),
					new int[] { Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()) });
		}
		return voices.isEmpty() ? ERROR_NOT_CREATED : 0;
	}

	public static void JniReadResCopy(byte[] data, int length) {
		lastRead = new byte[length];
		System.arraycopy(data, 0, lastRead, 0, length);
	}

	/**
	 * Speaks the text with the voice participantid names (the first listed when unknown); speed
	 * and volume are percentages (100 is normal). Returns 0, or an error code.
	 */
	public static int JniSpeak(String text, int speed, int volume, int idx, int rate, int participantid) {
		if (voices == null)
			return ERROR_NOT_CREATED;
		if (text == null || text.length() == 0)
			return ERROR_INVALID_TEXT;
		int[] voice = voices.get(participantid);
		if (voice == null)
			voice = voices.values().iterator().next();
		int amplitude = Math.min(100, voice[0] * Math.max(1, volume) / 100);
		int tempo = voice[1] * 100 / Math.max(10, speed);
		stopRequested = false;
		for (int i = 0; i < text.length() && !stopRequested; i++) {
			byte[] pcm = ToneSpeech.encodeChar(text.charAt(i), amplitude, tempo);
			for (int from = 0; from < pcm.length && callback != null; from += AUDIO_BLOCK) {
				byte[] block = Arrays.copyOfRange(pcm, from, Math.min(pcm.length, from + AUDIO_BLOCK));
				callback.onAudioData(block.length, block);
			}
		}
		return 0;
	}

	public static int JniStop() {
		stopRequested = true;
		return 0;
	}

	public static synchronized int JniDestory() {
		voices = null;
		return 0;
	}
}
