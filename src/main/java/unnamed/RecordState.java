package unnamed;

/**
 * The last recording level the recognizer reported.
 */
public class RecordState {
	/**
	 * volatile so a value set on one thread is seen on others; 0 until first set.
	 */
	private static volatile int state = 0;

	public static void set(int value) {
		state = value;
	}

	public static int get() {
		return state;
	}
}
