/*
 * Stand-in for the speech SDK's native layer and its cloud service (not the SDK itself). It
 * recognizes the stand-in speech of ToneSpeech: it keeps each session's audio, detects speech by
 * level (end of speech after vad_eos ms of silence, no speech within vad_bos ms), and decodes the
 * tones into text when the result is asked for.
 */
package com.iflytek.msc;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MSC {
	public static final int EP_LOOKING_FOR_SPEECH = 0;
	public static final int EP_IN_SPEECH = 1;
	public static final int EP_AFTER_SPEECH = 3;
	public static final int EP_TIMEOUT = 4;
	public static final int ERROR_NO_SPEECH = 10118;
	public static final int ERROR_INVALID_HANDLE = 10108;
	public static final int ERROR_NO_DATA = 10107;

	private static final HashMap<String, Session> sessions = new HashMap<String, Session>();
	private static HashMap<String, String> globalParams = null;
	private static int sessionCount = 0;
	private static boolean localInited = false;
	private static final HashMap<String, byte[]> uploads = new HashMap<String, byte[]>();

	static class Session {
		HashMap<String, String> params;
		String[] phrases = null;
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		int framesDone = 0;
		boolean speech = false;
		int silenceMs = 0;
		int volume = 0;
		int ep = EP_LOOKING_FOR_SPEECH;
		boolean audioEnded = false;
		boolean decoded = false;
		String pending = null;

		int param(String key, int def) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	static String gb2312(byte[] data) {
		try {
			return new String(data, "gb2312");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	static HashMap<String, String> parse(byte[] params) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (params == null)
			return map;
		for (String item : gb2312(params).split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0)
				map.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
		return map;
	}

	public static synchronized int QISRInit(byte[] params) {
		globalParams = parse(params);
		return 0;
	}

	public static synchronized int QISRFini() {
		globalParams = null;
		sessions.clear();
		return 0;
	}

	public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
		if (globalParams == null && !(grammar != null && localInited)) {
			info.errorcode = 10111;
			return null;
		}
		Session session = new Session();
		session.params = parse(params);
		if (grammar != null)
			session.phrases = gb2312(grammar).split("\\|");
		String id = "sid" + (++sessionCount);
		sessions.put(id, session);
		info.errorcode = 0;
		info.sesstatus = 1;
		return id.toCharArray();
	}

	private static Session find(char[] sid) {
		return sid == null ? null : sessions.get(new String(sid));
	}

	public static synchronized int QISRAudioWrite(char[] sid, byte[] audio, int len, int status, MSCSessionInfo info) {
		Session s = find(sid);
		if (s == null) {
			info.errorcode = ERROR_INVALID_HANDLE;
			return ERROR_INVALID_HANDLE;
		}
		if (len > 0) {
			s.audio.write(audio, 0, len);
			s.volume = Math.min(30, ToneSpeech.level(audio, 0, len) / 200);
		}
		byte[] all = s.audio.toByteArray();
		int frameBytes = ToneSpeech.FRAME_SAMPLES * 2;
		int bos = s.param("vad_bos", 4000);
		int eos = s.param("vad_eos", 600);
		for (; (s.framesDone + 1) * frameBytes <= all.length; s.framesDone++) {
			int from = s.framesDone * frameBytes;
			if (ToneSpeech.level(all, from, from + frameBytes) > ToneSpeech.LOUD_LEVEL) {
				s.speech = true;
				s.silenceMs = 0;
			} else if (s.speech) {
				s.silenceMs += 10;
			}
		}
		if (s.ep != EP_AFTER_SPEECH && s.ep != EP_TIMEOUT) {
			if (s.speech)
				s.ep = s.silenceMs >= eos ? EP_AFTER_SPEECH : EP_IN_SPEECH;
			else if (s.framesDone * 10 >= bos)
				s.ep = EP_TIMEOUT;
		}
		if (status == 4)
			s.audioEnded = true;
		info.epstatues = s.ep;
		info.sesstatus = 1;
		info.errorcode = 0;
		return 0;
	}

	public static synchronized int QISRGetParam(char[] sid, byte[] key, MSCSessionInfo info) {
		String name = new String(key).trim();
		String value;
		if (sid == null) {
			value = globalParams == null ? null : globalParams.get(name);
		} else {
			Session s = find(sid);
			if (s == null)
				return ERROR_INVALID_HANDLE;
			value = "volume".equals(name) ? String.valueOf(s.volume) : s.params.get(name);
		}
		if (value == null)
			return ERROR_NO_DATA;
		// like the native layer, the value comes in a buffer padded with zeros after it
		byte[] bytes = value.getBytes();
		info.buffer = java.util.Arrays.copyOf(bytes, Math.max(bytes.length, 64));
		return 0;
	}

	/**
	 * Answers nothing (status 2) until the audio has ended; then the decoded text, in two parts
	 * for dictation (all but the last character with status 0, the rest with status 5), whole for
	 * a grammar (nothing when it is not one of its phrases); error 10118 when no speech was heard.
	 */
	public static synchronized byte[] QISRGetResult(char[] sid, MSCSessionInfo info) {
		Session s = find(sid);
		info.errorcode = 0;
		if (s == null) {
			info.errorcode = ERROR_INVALID_HANDLE;
			return null;
		}
		if (!s.audioEnded) {
			info.rsltstatus = 2;
			return null;
		}
		info.sesstatus = 0;
		if (!s.decoded) {
			byte[] all = s.audio.toByteArray();
			String text = ToneSpeech.decode(all, all.length);
			if (text.length() == 0) {
				info.errorcode = ERROR_NO_SPEECH;
				return null;
			}
			s.decoded = true;
			if (s.phrases != null) {
				for (String phrase : s.phrases)
					if (phrase.trim().equals(text))
						s.pending = text;
			} else {
				s.pending = "0".equals(s.params.get("ptt")) ? text : text + "\u3002";
				if (text.length() > 1) {
					String first = text.substring(0, text.length() - 1);
					s.pending = s.pending.substring(first.length());
					info.rsltstatus = 0;
					return encode(s, first);
				}
			}
		}
		info.rsltstatus = 5;
		String rest = s.pending;
		s.pending = null;
		return rest == null ? null : encode(s, rest);
	}

	private static byte[] encode(Session s, String text) {
		String charset = s.params.get("rse");
		try {
			return text.getBytes(charset == null ? "utf-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	public static synchronized int QISRSessionEnd(char[] sid, byte[] hint) {
		return sid != null && sessions.remove(new String(sid)) != null ? 0 : ERROR_INVALID_HANDLE;
	}

	public static synchronized int QISVFini() {
		return 0;
	}

	static String text(byte[] data) {
		try {
			return new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	public static synchronized int QLSRInit(byte[] params) {
		localInited = true;
		return 0;
	}

	public static synchronized int QLSRFini() {
		localInited = false;
		return 0;
	}

	/**
	 * Plain sign-in: any non-empty user and password pass; an empty user is 11005, an empty
	 * password 11006.
	 */
	public static synchronized int QMSPLogin(byte[] user, byte[] password, byte[] params) {
		if (user == null || user.length == 0)
			return 11005;
		if (password == null || password.length == 0)
			return 11006;
		return 0;
	}

	public static synchronized int QMSPLogout() {
		return 0;
	}

	/**
	 * Keeps the data under its name; answers the name as the data's id.
	 */
	public static synchronized byte[] QMSPUploadData(byte[] name, byte[] data, int length, byte[] params,
			MSCSessionInfo info) {
		if (data == null || length <= 0) {
			info.errorcode = 10109;
			return null;
		}
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		uploads.put(text(name), copy);
		info.errorcode = 0;
		return name;
	}

	/**
	 * The data uploaded under the params' "name".
	 */
	public static synchronized byte[] QMSPDownloadData(byte[] params, MSCSessionInfo info) {
		byte[] data = uploads.get(parse(params).get("name"));
		info.errorcode = data == null ? ERROR_NO_DATA : 0;
		return data;
	}

	/**
	 * The names of the uploaded data that contain the keyword, one a line.
	 */
	public static synchronized byte[] QMSPSearch(byte[] params, byte[] keyword, MSCSessionInfo info) {
		StringBuilder found = new StringBuilder();
		String key = text(keyword);
		for (String name : uploads.keySet()) {
			if (text(uploads.get(name)).contains(key))
				found.append(name).append('\n');
		}
		info.errorcode = 0;
		try {
			return found.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
