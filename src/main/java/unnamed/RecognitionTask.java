/*
 * Each doWork call acts on the current status: init starts the engine, session and microphone;
 * recording reads one block; stoprecord closes the session's audio; waitresult polls for text.
 * Each recorded block is kept in audioQueue and also written to the session. markExited releases
 * the recorder and ends the session however the task ended, including on an exception. stop only
 * ends the recording, while cancel ends the worker.
 */
package unnamed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One cloud recognition: records the microphone (or feeds a given queue), writes the audio to an
 * IsrSession and fetches the result.
 */
public class RecognitionTask extends SpeechWorker {
	/** The ms of audio read from the microphone at a time; set through Recognizer. */
	static volatile int recordInterval = 150;

	protected IsrSession isrSession = new IsrSession();
	/**
	 * Replaced by subclasses; GrammarTask uses "asr".
	 */
	protected String sessionKey = "iat";
	protected String grammarId = null;
	/**
	 * Passed to beginSession as its raw-audio flag.
	 */
	protected boolean requireRaw = true;
	private ConcurrentLinkedQueue<byte[]> audioQueue;
	private boolean replayQueue;
	private RecognizerListener listener;
	private AudioRecord recorder;
	/**
	 * Volatile because stop is called from another thread while record polls it.
	 */
	private volatile boolean recordStopRequested = false;
	/**
	 * Keeps beginOfSpeech to a single call and gates endOfSpeech, so endOfSpeech comes only after
	 * a begin.
	 */
	private boolean speechBegun = false;

	public RecognitionTask(Context context) {
		super(context);
		this.audioQueue = new ConcurrentLinkedQueue<byte[]>();
		this.replayQueue = false;
	}

	public RecognitionTask(ConcurrentLinkedQueue queue, Context context) {
		super(context);
		this.audioQueue = queue;
		this.replayQueue = true;
	}

	/**
	 * Puts the engine name into the parsed params, where initEngine and beginSession read them,
	 * then starts the worker.
	 */
	public void start(String engine, String params, String grammar, RecognizerListener listener) {
		this.listener = listener;
		this.grammarId = grammar;
		SpeechParams settings = new SpeechParams(params, null);
		settings.put("engine", engine);
		setSettings(settings);
		startWork();
	}

	/**
	 * Ends the recording; the result is still fetched and delivered.
	 */
	@Override
	public void stop() {
		recordStopRequested = true;
	}

	/**
	 * Ends the task as SpeechWorker.stop does: the session ends and nothing more is reported.
	 */
	public void cancel() {
		super.stop();
	}

	public ConcurrentLinkedQueue getAudioQueue() {
		return audioQueue;
	}

	/**
	 * Overridden by GrammarTask to use the local engine.
	 */
	void initEngine() throws UnsupportedEncodingException, SpeechException {
		IsrSession.initIsr(context, getSettings());
	}

	/**
	 * Begins the session and the microphone recording.
	 */
	void stopRecording() throws UnsupportedEncodingException, SpeechException {
		isrSession.beginSession(context, sessionKey, getSettings(), grammarId, requireRaw);
		int minSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minSize, blockSize() * 2));
		// A recorder that could not be initialized ends the task with error 9 before recording
		// starts.
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			throw new SpeechException(9, 30000);
		recorder.startRecording();
		setStatus(WorkerStatus.recording);
	}

	/**
	 * Bytes per read at 16 kHz 16-bit mono: 32 bytes per ms, at least 10 ms; e.g. 150 ms gives
	 * 4800 bytes.
	 */
	private int blockSize() {
		return Math.max(10, recordInterval) * 32;
	}

	@Override
	protected void doWork() throws UnsupportedEncodingException, InterruptedException,
			SpeechException {
		switch (status) {
		case init:
			initEngine();
			stopRecording();
			break;
		case recording:
			record();
			break;
		case stoprecord:
			endRecording();
			break;
		case waitresult:
			fetchResult();
			break;
		default:
			break;
		}
	}

	private void record() throws SpeechException, InterruptedException {
		byte[] buffer = new byte[blockSize()];
		int len = recorder.read(buffer, 0, buffer.length);
		// A negative length is an AudioRecord error; zero means nothing was ready, so the loop
		// sleeps 10 ms instead.
		if (len < 0)
			throw new SpeechException(9, 30000);
		if (len > 0) {
			// Copies only the bytes read, so each queued block has its exact length.
			byte[] block = new byte[len];
			System.arraycopy(buffer, 0, block, 0, len);
			audioQueue.add(block);
			isrSession.writeAudio(block, len);
			listener.volumeChanged(isrSession.getAudioVolume());
		} else {
			Thread.sleep(10);
		}
		int ep = isrSession.getEpStatus();
		// Endpoint status 1 triggers beginOfSpeech; 3 or 4, stop(), or running past maxRunTime
		// since statusTime end the recording.
		if (ep == 1 && !speechBegun) {
			speechBegun = true;
			listener.beginOfSpeech();
		}
		boolean timeout = android.os.SystemClock.elapsedRealtime() - statusTime > maxRunTime;
		if (ep == 3 || ep == 4 || recordStopRequested || timeout) {
			if (speechBegun)
				listener.endOfSpeech();
			setStatus(WorkerStatus.stoprecord);
		}
	}

	private void endRecording() throws SpeechException {
		// Frees the microphone before the session's audio is closed, then moves on to waiting for
		// the result.
		releaseRecorder();
		if (replayQueue) {
			for (byte[] block : audioQueue)
				isrSession.writeAudio(block, block.length);
		}
		isrSession.endAudio();
		setStatus(WorkerStatus.waitresult);
	}

	private void fetchResult() throws SpeechException, InterruptedException,
			UnsupportedEncodingException {
		ResultStatus result = isrSession.getResult();
		byte[] data = isrSession.getResultBytes();
		boolean last = result == ResultStatus.resultOver;
		// Reports when there is text or on the last result, so a final call comes even with no
		// text; each call carries at most one option.
		if ((data != null && data.length > 0) || last) {
			ArrayList<SpeechOptions> list = new ArrayList<SpeechOptions>();
			if (data != null && data.length > 0) {
				SpeechOptions option = new SpeechOptions();
				option.text = new String(data, "utf-8");
				list.add(option);
			}
			listener.result(list, last);
		}
		if (last) {
			requestExit();
		} else {
			// Polls every 20 ms until the last result, subject to checkTimeout against
			// idleTimeout.
			checkTimeout(statusTime, idleTimeout);
			Thread.sleep(20);
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			// A failing stop is ignored, so release still runs and the field is cleared.
			try {
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void markExited() {
		releaseRecorder();
		isrSession.endSession("end");
		super.markExited();
		// Ends with listener.error(lastError) unless stopRequested is set, so listeners get a
		// closing call even after a normal result.
		if (listener != null && !this.stopRequested)
			listener.error(lastError);
	}
}
