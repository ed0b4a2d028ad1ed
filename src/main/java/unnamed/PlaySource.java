/*
 * Takes the given blocks' references into a list and sums their lengths once, so the player
 * reports progress against a fixed total.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The recorded PCM blocks a SpeechPlayer plays, in order.
 */
public class PlaySource {
	private final ArrayList<byte[]> blocks = new ArrayList<byte[]>();
	private int totalBytes = 0;

	public PlaySource(Collection<byte[]> audio) {
		for (byte[] block : audio) {
			blocks.add(block);
			totalBytes += block.length;
		}
	}

	public ArrayList<byte[]> getBlocks() {
		return blocks;
	}

	public int getTotalBytes() {
		return totalBytes;
	}
}
