/*
 * Plays 16 kHz mono 16-bit PCM through a streaming AudioTrack, publishing it in player.audioTrack
 * while it runs. State is checked only before each block, so pause and stop take effect between
 * blocks.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Writes a SpeechPlayer's source to an AudioTrack: waits while paused, ends when stopped, and
 * posts to the player's handler 1 start, 3 progress, 2 pause, 0 result, 4 stop.
 */
public class PlayerThread extends Thread {
	private final SpeechPlayer player;

	public PlayerThread(SpeechPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		PlaySource source = player.source;
		int minSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200), AudioTrack.MODE_STREAM);
		player.audioTrack = track;
		SpeechException error = null;
		boolean stopped = false;
		try {
			track.play();
			player.handler.obtainMessage(1).sendToTarget();
			int written = 0;
			// Floored at 1 so an empty source never divides by zero.
			int total = Math.max(1, source.getTotalBytes());
			for (byte[] block : source.getBlocks()) {
				boolean pauseSent = false;
				// Sends one pause message per pause, then polls every 20 ms until the state
				// changes.
				while (player.state == PlayState.PAUSED) {
					if (!pauseSent) {
						player.handler.obtainMessage(2).sendToTarget();
						pauseSent = true;
					}
					Thread.sleep(20);
				}
				if (player.state == PlayState.STOPED) {
					stopped = true;
					break;
				}
				track.write(block, 0, block.length);
				written += block.length;
				// Long arithmetic keeps 100 * written from overflowing; e.g. 3200 of 6400 bytes
				// gives 50.
				player.progress = (int) (100L * written / total);
				player.handler.obtainMessage(3, written, total).sendToTarget();
			}
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, becomes error 15.
			error = new SpeechException(15, 30000);
		} finally {
			track.release();
			player.audioTrack = null;
		}
		// A stop sends only message 4; a finish or failure sets STOPED and sends 0 with the error,
		// which is null on success.
		if (stopped) {
			player.handler.obtainMessage(4).sendToTarget();
		} else {
			player.state = PlayState.STOPED;
			player.handler.obtainMessage(0, error).sendToTarget();
		}
	}
}
