package unnamed;

/**
 * Callbacks arrive on the main thread; onResult or onStop ends a session.
 */
public interface PlayerListener {
    // 开始播放
    void onStart();
    // 进度
    void onProgress(int percent, int beginPos, int endPos);
    // 结果
    void onResult(SpeechException result);
    // 暂停
    void onPause();
    // 停止
    void onStop();
}
