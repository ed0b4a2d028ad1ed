/*
 * Makes stopRecording open an IsrSession with the inherited key, settings, grammar and raw flag;
 * the stoprecord status follows only if the session begins.
 */
package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 开启识别会话后将状态置为stoprecord
 */
public class RecordStopTask extends RecognitionTask {

    public RecordStopTask(ConcurrentLinkedQueue tasks, Context context) {
        super(tasks, context);
    }

    @Override
    void stopRecording() throws UnsupportedEncodingException, SpeechException {
        // If this throws, the status change below never happens.
        isrSession.beginSession(context, sessionKey, getSettings(), grammarId,
                requireRaw);

        this.setStatus(WorkerStatus.stoprecord);
    }
}
