/*
 * Lifecycle states of a SpeechWorker; idle and exited both count as free for SpeechEngine.isIdle,
 * and once exiting, only exited may follow.
 */
package unnamed;

public enum WorkerStatus {
	idle,init,start,recording,stoprecord,waitresult,exiting,exited;
}
