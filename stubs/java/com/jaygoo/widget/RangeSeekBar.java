/*
 * Stands in for com.jaygoo.widget.RangeSeekBar v3 (served only by JitPack): a bar with a left and a right
 * thumb over a range; dragging the nearer thumb moves it and reports both values. Only the members that
 * TrimmerActivity calls.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A View with a track and one or two thumbs. setRange and setProgress place the thumbs, and toX
 * and toValue map values to pixels inside a margin of one thumb radius, a quarter of the height. A
 * touch drags the nearer thumb and reports both values to the listener. Layout attributes reach
 * only View, so the bar always starts in range mode over 0 to 100, unlike the library, which reads
 * its own attributes.
 */
public class RangeSeekBar extends View {
	public static final int SEEKBAR_MODE_SINGLE = 1;
	public static final int SEEKBAR_MODE_RANGE = 2;

	private float min = 0f, max = 100f, left = 0f, right = 100f;
	private int mode = SEEKBAR_MODE_RANGE;
	private boolean draggingLeft;
	private OnRangeChangedListener listener;
	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint range = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		track.setColor(Color.LTGRAY);
		range.setColor(Color.rgb(21, 101, 192));
		thumb.setColor(Color.rgb(13, 71, 161));
	}

	public void setRange(float min, float max) {
		this.min = min;
		this.max = max;
		left = min;
		right = max;
		invalidate();
	}

	/** Puts the thumbs at the given values. */
	public void setProgress(float leftValue, float rightValue) {
		left = Math.max(min, leftValue);
		right = Math.min(max, rightValue);
		invalidate();
	}

	public SeekBar getLeftSeekBar() {
		return leftSeekBar;
	}

	public SeekBar getRightSeekBar() {
		return rightSeekBar;
	}

	/** A thumb; its indicator text is drawn above it. */
	public class SeekBar {
		String indicatorText;

		public void setIndicatorText(String text) {
			indicatorText = text;
			invalidate();
		}
	}

	private final SeekBar leftSeekBar = new SeekBar();
	private final SeekBar rightSeekBar = new SeekBar();

	public void setSeekBarMode(int mode) {
		this.mode = mode;
		invalidate();
	}

	public void setOnRangeChangedListener(OnRangeChangedListener listener) {
		this.listener = listener;
	}

	private float radius() {
		return getHeight() / 4f;
	}

	private float toX(float value) {
		float r = radius();
		return r + (getWidth() - 2 * r) * (max > min ? (value - min) / (max - min) : 0f);
	}

	private float toValue(float x) {
		float r = radius();
		float fraction = Math.max(0f, Math.min(1f, (x - r) / Math.max(1f, getWidth() - 2 * r)));
		return min + fraction * (max - min);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f, r = radius();
		canvas.drawRect(r, y - 3, getWidth() - r, y + 3, track);
		float from = mode == SEEKBAR_MODE_RANGE ? toX(left) : toX(min);
		canvas.drawRect(from, y - 3, toX(right), y + 3, range);
		if (mode == SEEKBAR_MODE_RANGE)
			canvas.drawCircle(toX(left), y, r, thumb);
		canvas.drawCircle(toX(right), y, r, thumb);
		thumb.setTextSize(r * 1.2f);
		if (mode == SEEKBAR_MODE_RANGE && leftSeekBar.indicatorText != null)
			canvas.drawText(leftSeekBar.indicatorText, toX(left) - r, y - r - 2, thumb);
		if (rightSeekBar.indicatorText != null)
			canvas.drawText(rightSeekBar.indicatorText, toX(right) - r, y - r - 2, thumb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float value = toValue(event.getX());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				draggingLeft = mode == SEEKBAR_MODE_RANGE && Math.abs(event.getX() - toX(left)) < Math.abs(event.getX() - toX(right));
				if (listener != null)
					listener.onStartTrackingTouch(this, draggingLeft);
				// fall through: the thumb follows the finger at once
			case MotionEvent.ACTION_MOVE:
				if (draggingLeft)
					left = Math.min(value, right);
				else
					right = Math.max(value, mode == SEEKBAR_MODE_RANGE ? left : min);
				invalidate();
				if (listener != null)
					listener.onRangeChanged(this, left, right, true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null)
					listener.onStopTrackingTouch(this, draggingLeft);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
