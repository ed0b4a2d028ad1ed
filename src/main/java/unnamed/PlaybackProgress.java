/*
 * Plain holder of four package-private playback counters with no behavior.
 */
package unnamed;

public class PlaybackProgress {
    long timeMillis;
    long durationMillis;
    int sequence;
    int retryCount;

}
