/*
 * Shows a recording level by picking one frame from a numbered series of PNG images in the current
 * skin's asset folder. The constructor loads volume_0.png, volume_1.png, and so on until a file is
 * missing or fails to decode. Meter.setVolume clamps the level into that frame range and redraws.
 */
package com.iflytek.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;

import unnamed.DrawableDecoder;
import unnamed.FrameDrawable;
import unnamed.LocaleStrings;

/**
 * Shows the recording level as one frame of the skin's volume images.
 */
public class VolumeIndicator extends View {
	public final Meter meter = new Meter();
	private FrameDrawable frames = null;
	private int frameCount = 0;

	/**
	 * Reached through the public meter field, so callers set the level without touching the view's
	 * other members.
	 */
	public class Meter {
		public void setVolume(int level) {
			// Clamped to the loaded range. Example: with 5 frames, level 9 selects frame 4 and
			// level -2 selects frame 0. With no frames loaded, only the redraw happens.
			if (frames != null)
				frames.selectFrame(Math.max(0, Math.min(level, frameCount - 1)));
			invalidate();
		}
	}

	public VolumeIndicator(Context context) {
		super(context);
		ArrayList<Drawable> list = new ArrayList<Drawable>();
		// Stops at the first missing or undecodable index, so a gap in the numbering ends loading.
		for (int i = 0;; i++) {
			String file = LocaleStrings.defaultSkinName + "/volume_" + i + ".png";
			try {
				InputStream in = context.getAssets().open(file);
				Drawable d = DrawableDecoder.decodeDrawable(context.getResources(), null, in, file, null);
				in.close();
				if (d == null)
					break;
				list.add(d);
			} catch (Exception e) {
				break;
			}
		}
		frameCount = list.size();
		if (frameCount > 0)
			frames = new FrameDrawable(list.toArray(new Drawable[frameCount]));
		// Keeps at least 80 pixels of height even when no frames load.
		setMinimumHeight(80);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frames != null)
			frames.draw(canvas, new Rect(0, 0, getWidth(), getHeight()));
	}
}
