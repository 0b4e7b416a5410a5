/*
 * Stand-in for the SpinKit loading-indicator library's animated drawable
 * (com.spinkit.sprite.Sprite). Draws one of the Style shapes in the drawable's colour and runs
 * its own frame loop while started (ProgressBar starts and stops it as an Animatable).
 */
package com.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.spinkit.Style;

public class Sprite extends Drawable implements Animatable, Runnable {

	private static final long FRAME_MS = 16;
	private static final long CYCLE_MS = 1200;

	private final Style style;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private boolean running;
	private long startTime;

	public Sprite(Style style) {
		this.style = style;
		paint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (b.isEmpty()) {
			return;
		}
		float phase = running ? ((SystemClock.uptimeMillis() - startTime) % CYCLE_MS) / (float) CYCLE_MS : 0f;
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		float size = Math.min(b.width(), b.height());
		switch (style) {
		case ROTATING_ARC:
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(size / 10f);
			float r = size / 2f - size / 10f;
			oval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(oval, phase * 360f, 270f, false, paint);
			break;
		case PULSE:
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha((int) (255 * (1f - phase)));
			canvas.drawCircle(cx, cy, size / 2f * phase, paint);
			paint.setAlpha(255);
			break;
		case THREE_BOUNCE:
		default:
			paint.setStyle(Paint.Style.FILL);
			float dot = Math.min(b.width() / 3f, b.height()) / 2f;
			for (int i = 0; i < 3; i++) {
				float p = (phase + 1f - i * 0.16f) % 1f;
				float scale = p < 0.5f ? p * 2f : (1f - p) * 2f;
				canvas.drawCircle(b.left + dot + i * (b.width() - 2 * dot) / 2f, cy, dot * scale, paint);
			}
			break;
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			startTime = SystemClock.uptimeMillis();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		if (running) {
			invalidateSelf();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
		}
	}
}
