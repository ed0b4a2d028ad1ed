package unnamed;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/**
 * @hide
 */
public class SpeechPlayer {
    // 底层AudioTrack
    AudioTrack audioTrack = null;
    // 音频源
    PlaySource source = null;
    Context context = null;
    // 播放线程
    private PlayerThread playerThread = null;
    // 监听器
    PlayerListener listener = null;

    /**
     * Volatile because the player thread reads state while callers change it from other threads.
     */
    volatile PlayState state = PlayState.INIT;
    int progress = 0;
    // 在主线程回调监听器的句柄
    Handler handler = new PlayerHandler(this, Looper.getMainLooper());

    public SpeechPlayer(Context context) {
        this.context = context;
    }

    // 播放器当前状态
    public PlayState getState() {
        return this.state;
    }

    /**
     * 开始播放
     *
     * @param source   播放音频源
     * @param listener 监听器
     * @return 开始播放是否成功
     */
    public synchronized boolean play(PlaySource source, PlayerListener listener) {
        // Only a fresh or stopped player may start; a second call while playing, paused or
        // buffering returns false and keeps the running thread.
        if (this.state != PlayState.STOPED && this.state != PlayState.INIT) {
            return false;
        }
        // A stopped thread may not have seen the stop yet: it ends before the next one starts.
        if (this.playerThread != null) {
            try {
                this.playerThread.join();
            } catch (InterruptedException e) {
                return false;
            }
        }
        this.source = source;
        this.listener = listener;
        // State is set before the thread starts so the thread sees PLAYING from its first read.
        this.state = PlayState.PLAYING;
        this.playerThread = new PlayerThread(this);
        this.playerThread.start();
        return true;
    }

    /**
     * 暂停播放
     *
     * @return 暂停是否成功
     */
    public boolean pause() {
        // Only flips the flag; the player thread is expected to notice it and hold off writing
        // audio.
        if (this.state == PlayState.PLAYING) {
            this.state = PlayState.PAUSED;
            return true;
        }
        return false;
    }

    /**
     * 继续播放
     *
     * @return 继续是否成功
     */
    public boolean resume() {
        if (this.state == PlayState.PAUSED) {
            this.state = PlayState.PLAYING;
            return true;
        }
        return false;
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Stop is unconditional and also ends a paused play, which lets play() run again.
        this.state = PlayState.STOPED;
    }

}
