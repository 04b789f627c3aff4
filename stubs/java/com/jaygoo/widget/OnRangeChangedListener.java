/*
 * Stands in for com.jaygoo.widget.OnRangeChangedListener of RangeSeekBar v3 (served only by JitPack):
 * the callbacks TrimmerActivity implements.
 */
package com.jaygoo.widget;

public interface OnRangeChangedListener {
	void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

	void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

	void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
