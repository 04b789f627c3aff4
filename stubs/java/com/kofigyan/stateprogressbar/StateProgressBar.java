/*
 * Stands in for com.kofigyan.stateprogressbar.StateProgressBar 1.0.0 (refused by the registry): a row of
 * numbered state circles (four, the library's default), those up to the current state filled. Only the
 * members that SelectEffectiveLearningActivity calls.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

	public enum StateNumber {
		ONE(1), TWO(2), THREE(3), FOUR(4);

		private final int value;

		StateNumber(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Fixed at four here; the library lets the maximum state number be set.
	 */
	private static final int STATES = 4;
	private int current = 1;
	private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint todo = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint number = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * XML attributes are not read here, unlike the library, which takes its colours and state
	 * numbers from them.
	 */
	public StateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		done.setColor(Color.parseColor("#1565C0"));
		todo.setColor(Color.LTGRAY);
		number.setColor(Color.WHITE);
		number.setTextAlign(Paint.Align.CENTER);
		number.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setCurrentStateNumber(StateNumber state) {
		current = state.getValue();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = getWidth() / (float) STATES;
		float radius = Math.min(step, getHeight()) / 3f;
		float y = getHeight() / 2f;
		for (int state = 1; state <= STATES; state++) {
			float x = step * (state - 0.5f);
			if (state < STATES) canvas.drawLine(x, y, x + step, y, state < current ? done : todo);
			canvas.drawCircle(x, y, radius, state <= current ? done : todo);
			canvas.drawText(String.valueOf(state), x, y - (number.descent() + number.ascent()) / 2, number);
		}
	}
}
