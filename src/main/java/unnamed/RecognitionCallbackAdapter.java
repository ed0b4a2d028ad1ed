/*
 * Adapts the recognizer's listener calls to an android.speech RecognitionService.Callback. The
 * callback is attached through the static setCallback and may be null; while it is null, every
 * event is dropped. Recognized text accumulates in the SpeechService through its static helpers.
 * result sends the full text when the last chunk arrives, or a partial bundle when partial results
 * are on. RemoteExceptions are printed and not passed on to the caller.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.text.TextUtils;

import com.iflytek.iatservice.SpeechService;

import java.util.ArrayList;

public class RecognitionCallbackAdapter implements
        RecognizerListener {
	
    final SpeechService service;
    private RecognitionService.Callback callback;

	private RecognitionCallbackAdapter(SpeechService service) {
		this.service = service;
	}

	/**
	 * The marker argument is not stored; only the service is kept.
	 */
	public RecognitionCallbackAdapter(SpeechService service, ServiceAccessMarker marker) {
		this(service);
	}

	public static RecognitionService.Callback setCallback(RecognitionCallbackAdapter adapter,
			RecognitionService.Callback callback) {
		adapter.callback = callback;
		return callback;
	}

	@Override
	public void beginOfSpeech() {
        AppLog.log("SpeechService", "onBeginOfSpeech()");
        if (this.callback != null)
            try {
                // readyForSpeech is sent with a null bundle right before beginningOfSpeech, so the
                // client gets both from this one event.
                this.callback.readyForSpeech(null);
                this.callback.beginningOfSpeech();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void endOfSpeech() {
        if (this.callback != null)
            try {
                this.callback.endOfSpeech();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void error(SpeechException exception) {
        // A null exception is ignored; otherwise SpeechService.toErrorCode maps it to the code
        // passed to the client.
        if (exception == null)
            return;
        int errorCode = SpeechService.toErrorCode(exception);
        if (this.callback != null)
            try {
                this.callback.error(errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void result(ArrayList lisSO,
            boolean isLast) {
        // Without a callback the text is not appended either, so results that arrive before
        // setCallback are not kept.
        if (this.callback == null) {
			return;
		}
        for (SpeechOptions so : (ArrayList<SpeechOptions>) lisSO) {
            String str = so.text;
            if (!TextUtils.isEmpty(str)) {
                SpeechService.appendResultText(this.service, str);
                AppLog.log("SpeechService",
                        SpeechService.getResultText(this.service));
            }
        }
        // Each bundle carries all the text appended so far, not only this chunk.
        if (isLast) {
            try {
                Bundle resultBundle = SpeechService
                        .buildResultBundle(SpeechService.getResultText(
                                this.service));
                this.callback.results(resultBundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (SpeechService.isPartialResults(this.service)) {
                    Bundle partialBundle = SpeechService
                            .buildResultBundle(SpeechService.getResultText(this.service));
                    this.callback.partialResults(partialBundle);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void stopped() {
    }

    @Override
    public void volumeChanged(int volume) {
        if (this.callback != null)
            try {
                this.callback.rmsChanged(volume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
}
