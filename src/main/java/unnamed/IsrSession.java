/*
 * Wraps the MSC native speech recognizer in a process-wide engine and a per-object session. The
 * static initIsr and releaseIsr calls bring the engine up and down under initLock and track
 * success in inited. An instance then calls beginSession, feeds audio with writeAudio and finishes
 * with endAudio, polls getResult until it reports resultOver, and closes with endSession. Begin,
 * parameter reads and getResult all reuse sessionInfo, while audio writes and volume reads use
 * audioInfo.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class IsrSession {
	/**
	 * A null value means no session is open; the parameter getters then return defaults, and
	 * endSession clears it again.
	 */
	private char[] sessionId = null;

	// 开启session之前分配
	private MSCSessionInfo sessionInfo = new MSCSessionInfo();

	/**
	 * Refreshed by every audio write and volume query; getEpStatus reads its endpoint field.
	 */
	private MSCSessionInfo audioInfo = new MSCSessionInfo();

	/**
	 * Bytes from the latest getResult call; this is null when the engine returned nothing.
	 */
	private byte[] resultData = null;

	private final static Object initLock = new Object();

	/**
	 * Set true only after QISRInit returns 0, and set false only after QISRFini returns 0.
	 */
	private static volatile boolean inited = false;

	public static void initIsr(Context context, SpeechParams settings)
			throws UnsupportedEncodingException, SpeechException {

		// ServiceClient.lock is taken first, so engine init never overlaps work done under that
		// lock.
		synchronized (ServiceClient.lock) {
			synchronized (initLock) {

				if (!inited) {

					int ret = MSC.QISRInit(ParamBuilder.buildInitParams(context, settings).getBytes(
							"gb2312"));

					AppLog.debugMsc("[initIsr]ret:" + ret);

					// A failed init leaves inited false, so a later call tries QISRInit again.
					inited = ret == 0;

					if (!inited) {
						throw new SpeechException(
								30000, ret);
					}
				}
			}
		}
	}

	public static boolean releaseIsr() {
		synchronized (initLock) {
			if (inited) {

				int ret = MSC.QISRFini();

				// The flag is cleared only on success, so a failed QISRFini can be retried; with
				// nothing initialised the method returns true.
				if (ret == 0) {
					inited = false;
				}

				return ret == 0;
			} else
				return true;
		}
	}

	public static String getGlobalParam(String key) {
		try {
			MSCSessionInfo info = new MSCSessionInfo();

			// A null session handle queries an engine-wide value; a non-zero return or any
			// exception gives null.
			final int ret = MSC.QISRGetParam(null, key.getBytes(), info);

			if (ret == 0) {
				return new String(info.buffer).trim();
			}

			return null;

		} catch (Exception e) {
			return null;
		}
	}

	// 注意：开启session前需要初始化引擎
	public synchronized void beginSession(Context context, String key,
			SpeechParams settings, String grammarId, boolean requireRaw)
			throws UnsupportedEncodingException, SpeechException {

		String configs = ParamBuilder.buildSessionParams(context, key, settings, requireRaw);
		long sessionBegin = SystemClock.elapsedRealtime();

		// A null or empty grammarId passes a null grammar to the engine.
		if (TextUtils.isEmpty(grammarId)) {
			sessionId = MSC.QISRSessionBegin(null, configs.getBytes("gb2312"),
					sessionInfo);
		} else {
			sessionId = MSC.QISRSessionBegin(grammarId.getBytes("gb2312"),
					configs.getBytes("gb2312"), sessionInfo);

			AppLog.debugMsc("sessionBegin grammarId:" + grammarId);
		}

		AppLog.debugMsc("sessionBegin ErrCode:"
				+ sessionInfo.errorcode
				+ " time:"
				+ (SystemClock.elapsedRealtime() - sessionBegin));

		// The engine reports failure through sessionInfo.errorcode, which becomes the second
		// argument of the exception.
		if (sessionInfo.errorcode != 0)
			throw new SpeechException(30000,
					sessionInfo.errorcode);
	}

	public synchronized void endSession(String hint) {
		if (sessionId != null) {
			AppLog.debugMsc("sessionEnd enter ");
			long begin = System.currentTimeMillis();

			// The result is only logged; sessionId is cleared either way, so a second call does
			// nothing.
			boolean ended = MSC.QISRSessionEnd(sessionId, hint.getBytes()) == 0;

			AppLog.debugMsc("sessionEnd ended:" + ended + " time:"
					+ (System.currentTimeMillis() - begin));

			sessionId = null;
		}
	}

	// 2：后续音频数据
	public synchronized void writeAudio(byte[] buffer, int len)
			throws SpeechException {
		writeAudioData(buffer, len, 2);
	}

	/**
	 * Returns 0 when no session is open, the value is empty, or it fails to parse.
	 */
	public synchronized int getIntParam(String key) {
		int hint = 0;

		if (sessionId != null) {
			try {
				String strParm = getSessionParam(key);
				if (!TextUtils.isEmpty(strParm))
					hint = Integer.parseInt(new String(strParm));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hint;
	}

	// 4：最后一块音频数据
	public synchronized void endAudio() throws SpeechException {
		writeAudioData(new byte[0], 0,
				4);
	}

	private synchronized void writeAudioData(byte[] audio, int len,
			int audioSampleStatus) throws SpeechException {
		int ret = 0;
		ret = MSC.QISRAudioWrite(sessionId, audio, len, audioSampleStatus,
				audioInfo);
		// Copying the status lets isSessionDone reflect the latest write.
		sessionInfo.sesstatus = audioInfo.sesstatus;
		AppLog.debugMsc("QISRAudioWrite length:" + len);
		if (ret != 0)
			throw new SpeechException(30000,
					audioInfo.errorcode);
	}

	public synchronized int getEpStatus() {
		return this.audioInfo.epstatues;
	}

	public synchronized String getSessionParam(String param) {
		try {
			if (sessionId != null) {
				// This overwrites sessionInfo.buffer, which getResult also fills.
				if (MSC.QISRGetParam(sessionId, param.getBytes(), sessionInfo) == 0) {
					// Trimmed like the global getter: the returned buffer may carry padding.
					return new String(sessionInfo.buffer).trim();
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	public synchronized int getAudioVolume() {
		int volume = 0;
		int vadret = 0;
		String strvolume = null;
		try {
			// Uses audioInfo so sessionInfo is untouched; a failed query or a parse error yields
			// 0.
			vadret = MSC.QISRGetParam(sessionId, "volume".getBytes(),
					audioInfo);

			if (0 == vadret) {
				strvolume = new String(audioInfo.buffer).trim();
				volume = Integer.parseInt(new String(strvolume));
			} else {
				AppLog.debugMsc("VAD CHECK FALSE");
			}

		} catch (Exception e) {

			AppLog.debugMsc("getAudioVolume Exception vadret = " + vadret);
		}

		return volume;
	}

	public synchronized boolean isSessionDone() {
		return sessionInfo.sesstatus == 0;
	}

	public byte[] getResultBytes() {
		return resultData;
	}

	public ResultStatus getResult() throws SpeechException {
		Date begin = new Date();
		// Fills errorcode and rsltstatus in sessionInfo, which are checked below.
		this.resultData = MSC.QISRGetResult(sessionId, sessionInfo);
		Date end = new Date();

		AppLog.debugMsc("QISRGetResult leavel:" + (this.resultData != null)
				+ " time:" + (end.getTime() - begin.getTime()));

		if (sessionInfo.errorcode != 0) {
			int errorcode = this.sessionInfo.errorcode;
			AppLog.debugMsc("Result: error errorcode is " + errorcode);
			throw new SpeechException(30000, errorcode);
		}

		int status = sessionInfo.rsltstatus;

		// For example, rsltstatus 5 gives resultOver, and an unlisted code such as 1 falls through
		// to noResult.
		switch (status) {
		case 0: {
			AppLog.debugMsc("ResultStatus: hasResult" + status);
			return ResultStatus.hasResult;
		}
		case 2: {
			AppLog.debugMsc("ResultStatus: noResult" + status);
			return ResultStatus.noResult;
		}
		case 5: {
			AppLog.debugMsc("ResultStatus: resultOver" + status);
			return ResultStatus.resultOver;
		}
		}

		return ResultStatus.noResult;
	}

}
