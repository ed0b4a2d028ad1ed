/*
 * Stand-in speech, shared by the MSC (recognition) and Aisound5 (synthesis) stand-ins: it is not the
 * speech SDK. 16 kHz mono 16-bit little-endian PCM; each UTF-16 unit of a text is four tones, one
 * per hex digit, high digit first. Digit d is a sine of 400 + 100*d Hz for 40 ms (scaled by the
 * tempo) followed by 20 ms of silence; the amplitude scales the loudness.
 */
package com.iflytek.msc;

import java.io.ByteArrayOutputStream;

public class ToneSpeech {
	public static final int SAMPLE_RATE = 16000;
	public static final int FRAME_SAMPLES = SAMPLE_RATE / 100;
	public static final int LOUD_LEVEL = 500;
	private static final int FULL_AMPLITUDE = 8000;

	/**
	 * The PCM of one character; tempoPercent 100 is 40 ms a tone, 200 is twice as long.
	 */
	public static byte[] encodeChar(char c, int amplitudePercent, int tempoPercent) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int toneSamples = Math.max(FRAME_SAMPLES * 2, 40 * 16 * tempoPercent / 100);
		double amplitude = FULL_AMPLITUDE * amplitudePercent / 100.0;
		for (int shift = 12; shift >= 0; shift -= 4) {
			int digit = (c >> shift) & 0xF;
			double freq = 400 + 100 * digit;
			for (int i = 0; i < toneSamples; i++)
				writeSample(out, (int) (amplitude * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE)));
			for (int i = 0; i < 20 * 16; i++)
				writeSample(out, 0);
		}
		return out.toByteArray();
	}

	public static byte[] encode(String text, int amplitudePercent, int tempoPercent) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			byte[] pcm = encodeChar(text.charAt(i), amplitudePercent, tempoPercent);
			out.write(pcm, 0, pcm.length);
		}
		return out.toByteArray();
	}

	private static void writeSample(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	/**
	 * Root mean square of the samples in [from, to) of little-endian PCM bytes.
	 */
	public static int level(byte[] pcm, int from, int to) {
		int n = (to - from) / 2;
		if (n <= 0)
			return 0;
		double sum = 0;
		for (int i = from; i + 1 < to; i += 2) {
			int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
			sum += (double) s * s;
		}
		return (int) Math.sqrt(sum / n);
	}

	/**
	 * Finds the tones as runs of loud 10 ms frames and turns every four digits into a character;
	 * an empty string when there is no tone.
	 */
	public static String decode(byte[] pcm, int length) {
		StringBuilder text = new StringBuilder();
		int frameBytes = FRAME_SAMPLES * 2;
		int runStart = -1;
		int value = 0;
		int digits = 0;
		for (int pos = 0; pos <= length; pos += frameBytes) {
			boolean loud = pos + frameBytes <= length && level(pcm, pos, pos + frameBytes) > LOUD_LEVEL;
			if (loud && runStart < 0) {
				runStart = pos;
			} else if (!loud && runStart >= 0) {
				value = (value << 4) | digitOf(pcm, runStart, pos);
				runStart = -1;
				if (++digits == 4) {
					text.append((char) value);
					value = 0;
					digits = 0;
				}
			}
		}
		return text.toString();
	}

	private static int digitOf(byte[] pcm, int from, int to) {
		int best = 0;
		double bestPower = -1;
		for (int d = 0; d < 16; d++) {
			double w = 2 * Math.PI * (400 + 100 * d) / SAMPLE_RATE;
			double coeff = 2 * Math.cos(w), s1 = 0, s2 = 0;
			for (int i = from; i + 1 < to; i += 2) {
				double s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) + coeff * s1 - s2;
				s2 = s1;
				s1 = s;
			}
			double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
			if (power > bestPower) {
				bestPower = power;
				best = d;
			}
		}
		return best;
	}
}
