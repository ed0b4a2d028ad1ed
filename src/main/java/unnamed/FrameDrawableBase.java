package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A drawing made of frames, drawn into given bounds.
 */
public interface FrameDrawableBase {
	int getOpacity();

	/**
	 * Bounds are passed on every draw rather than kept by the drawable.
	 */
	void draw(Canvas canvas, Rect bounds);

	void onReset();

	void onStart();

	void onStop();
}
