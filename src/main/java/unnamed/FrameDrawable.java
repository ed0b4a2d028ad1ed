/*
 * Holds a set of drawable frames and draws one chosen frame centered in the given bounds. All
 * frames share one rectangle that is centered on the origin and sized from the first frame. draw
 * moves the canvas origin to the center of the bounds before drawing, so the frame lands centered
 * there. The lifecycle callbacks do nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FrameDrawable implements FrameDrawableBase {
    private Rect frameBounds;
    private Drawable[] frames;
    private Drawable current;

    public FrameDrawable(Drawable[] args) {
        // Null or empty input is rejected because the constructor reads frames[0] and selectFrame
        // needs at least one frame.
        if (args == null || args.length < 1) {
            throw new IllegalArgumentException("Arguments must be not null");
        }
        this.frames = args;
        Drawable drawable = this.frames[0];
        // 以原点为中心、按第一帧尺寸确定绘制区域
        this.frameBounds = new Rect(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight() / 2, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        selectFrame(0);
    }

    @Override
    public int getOpacity() {
        return -1;
    }

    /**
     * Clamps num into range: with 3 frames, -2 selects frame 0 and 7 selects frame 2.
     */
    public void selectFrame(int num) {
        int index;
        if (num < 0) {
            index = 0;
        } else if (num > this.frames.length - 1) {
            index = this.frames.length - 1;
        } else {
            index = num;
        }
        this.current = this.frames[index];
        this.current.setBounds(this.frameBounds);
    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        // save and restore undo the translation, so later drawing on the canvas is unaffected.
        canvas.save();
        // Halves use integer division, so bounds 101 wide translate by 50.
        canvas.translate((float) (bounds.width() / 2), (float) (bounds.height() / 2));
        this.current.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    protected void finalize() throws Throwable {
        this.frames = null;
        this.current = null;
        this.frameBounds = null;
        super.finalize();
    }
}
