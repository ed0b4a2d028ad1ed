package unnamed;

import java.util.ArrayList;

/**
 * Holds text, a volume (default 100) and an item list that the constructor creates empty.
 */
public class SpeechOptions {
	public String text = "";
	public int volume = 100;
	public ArrayList items = null;
	
	public SpeechOptions() {
		items = new ArrayList();
	}
	
}
