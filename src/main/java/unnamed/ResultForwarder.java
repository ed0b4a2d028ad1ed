/*
 * Holds a LocalEngine session and an ErrorCallback given at construction. The callback may be
 * null, and errors are then dropped.
 */
package unnamed;

import java.util.ArrayList;

// 识别回调：只把错误转发给 ErrorCallback，其余回调不做处理
final class ResultForwarder implements LocalRecognizerListener {
    @SuppressWarnings("unused")
	final LocalEngine session;
    private ErrorCallback listener = null;

    public ResultForwarder(final LocalEngine recognitionSession, ErrorCallback errorCallback) {
        this.session = recognitionSession;
        this.listener = errorCallback;
    }

	@Override
	public void beginOfSpeech() {
	}
    @Override
    public void error(SpeechException exception) {
        if (this.listener != null) {
            this.listener.onError(exception);
        }
    }
    @SuppressWarnings("rawtypes")
	@Override
	public void result(ArrayList results, int begin, int end, int extra) {
	}
	@Override
	public void endOfSpeech() {
	}
}
