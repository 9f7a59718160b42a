/*
 * Draws a two-state switch from five bitmaps. The frame sets the view's size. The bottom image is
 * shifted left when the switch is unchecked and clipped to the mask's pixels in an offscreen
 * layer. A pressed or unpressed knob is drawn on top. Until setImageResource is called nothing is
 * drawn, and measuring falls back to CompoundButton.
 */
package com.eldevan.common.widget.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn from five images: the bottom slides with the state inside the frame, cut to
 * the mask, and the knob sits at the right when on, at the left when off.
 */
public class WiperSwitch extends CompoundButton {
	private Bitmap mBottom, mFrame, mMask, mUnpressed, mPressed;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PorterDuffXfermode mSrcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setImageResource(int bottom, int frame, int mask, int unpressed, int pressed) {
		mBottom = BitmapFactory.decodeResource(getResources(), bottom);
		mFrame = BitmapFactory.decodeResource(getResources(), frame);
		mMask = BitmapFactory.decodeResource(getResources(), mask);
		mUnpressed = BitmapFactory.decodeResource(getResources(), unpressed);
		mPressed = BitmapFactory.decodeResource(getResources(), pressed);
		requestLayout();
		invalidate();
	}

	public void setEnableds(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFrame == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(mFrame.getWidth(), mFrame.getHeight());
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every drawable-state change, such as pressed, so the knob image follows the
		// touch.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mFrame == null) {
			return;
		}
		Bitmap knob = isPressed() ? mPressed : mUnpressed;
		// The knob's travel is the frame's spare width, e.g. a 100-pixel frame and a 40-pixel knob
		// give 60. When checked, the bottom sits at 0 and the knob at 60. When unchecked, the
		// bottom is drawn at -60 and the knob at 0.
		int travel = mFrame.getWidth() - knob.getWidth();
		canvas.drawBitmap(mFrame, 0, 0, null);
		int layer = canvas.saveLayer(0, 0, mFrame.getWidth(), mFrame.getHeight(), null);
		canvas.drawBitmap(mMask, 0, 0, mPaint);
		// SRC_IN keeps the bottom only where the mask, drawn first into the layer, has pixels. The
		// mode is cleared afterwards so the shared paint draws the next mask normally.
		mPaint.setXfermode(mSrcIn);
		canvas.drawBitmap(mBottom, isChecked() ? 0 : -travel, 0, mPaint);
		mPaint.setXfermode(null);
		canvas.restoreToCount(layer);
		canvas.drawBitmap(knob, isChecked() ? travel : 0, 0, null);
	}
}
