package unnamed;

/**
 * @hide
 */
public enum PlayState {
    /**
     * Order is not relied on by the shown code; play() checks only INIT and STOPED.
     */
    INIT,       // 初始状态
    BUFFERING,  // 缓冲
    PLAYING,    // 播放
    PAUSED,     // 暂停
    STOPED      // 停止
}
