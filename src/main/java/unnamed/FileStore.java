/*
 * Writes every queued block in iteration order to a new file at path, replacing old content; any
 * write failure prints the trace and returns false.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes recorded audio blocks, in order, to a file.
 */
public class FileStore {
	public static boolean saveAudio(ConcurrentLinkedQueue<byte[]> blocks, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			for (byte[] block : blocks)
				out.write(block);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
