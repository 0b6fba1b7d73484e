/*
 * A custom-drawn toggle: a rounded track with a round knob, coloured COLOR_ON with its label left
 * of the knob when on, COLOR_OFF with its label right of the knob when off. A tap flips the state
 * through performClick. A drag past the touch slop lets the knob follow the finger and, on
 * release, takes the state from which half of the width the finger ended in. Only real state
 * changes reach the OnChangedListener.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关: 关(滑块在左, 标题) / 开(滑块在右, 作者), 点击或拖动滑块切换
 */
public class SlidButton extends View {

	/** 开关状态改变回调 **/
	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private static final int COLOR_ON = Color.parseColor("#c62828");
	private static final int COLOR_OFF = Color.parseColor("#aaaaaa");

	private OnChangedListener listener;
	private boolean nowChoose = false;
	/**
	 * True from the move that first exceeds touchSlop until the up or cancel that ends the drag.
	 */
	private boolean onSlip = false;
	/**
	 * downX is where the press began; nowX is the latest finger x, used to place the knob while
	 * dragging.
	 */
	private float downX, nowX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	/**
	 * Scaled touch slop in pixels: how far a press must move before it counts as a drag.
	 */
	private final int touchSlop;

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default 64x28 dp, e.g. 128x56 px at density 2, which resolveSize keeps, caps or replaces
		// according to the parent's spec.
		setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		// 滑块圆心: 拖动时跟随手指, 否则停在当前状态一侧
		float knobX;
		if (onSlip) {
			// Clamped so the knob stays inside the track: with w 128 and h 56 the radius is 28, so
			// x stays between 28 and 100.
			knobX = Math.max(radius, Math.min(w - radius, nowX));
		} else {
			knobX = nowChoose ? w - radius : radius;
		}
		// While dragging, colour and label follow the knob's half instead of the stored state.
		boolean showOn = onSlip ? knobX > w / 2f : nowChoose;

		paint.setColor(showOn ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		paint.setColor(Color.WHITE);
		paint.setTextSize(11 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres text vertically: ascent is negative, so subtracting the mean of descent and
		// ascent puts the baseline below the midline by half the text height.
		float textY = h / 2f - (paint.descent() + paint.ascent()) / 2f;
		if (showOn) {
			canvas.drawText("作者", (w - h) / 2f, textY, paint);
		} else {
			canvas.drawText("标题", (w + h) / 2f, textY, paint);
		}
		// Inset by 2 dp from the track edge and drawn with the same white paint as the label.
		canvas.drawCircle(knobX, h / 2f, radius - 2 * density, paint);
	}

	@Override
	public boolean performClick() {
		setChoose(!nowChoose);
		// super.performClick runs after the state change, so any OnClickListener sees the new
		// state.
		return super.performClick();
	}

	private void setChoose(boolean choose) {
		// Setting the current state again notifies no one but still redraws, which snaps a dragged
		// knob back to its side.
		if (choose != nowChoose) {
			nowChoose = choose;
			if (listener != null) {
				listener.OnChanged(nowChoose);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			nowX = downX;
			// Returning true on down is what lets this view receive the following move and up
			// events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once a drag has started it continues even if the finger returns within the slop.
			if (onSlip || Math.abs(event.getX() - downX) > touchSlop) {
				onSlip = true;
				nowX = event.getX();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (onSlip) { // 拖动: 松手时滑块所在的一侧
				onSlip = false;
				// The side at release decides: on a 128 px wide switch, releasing at x 70 turns it
				// on and at x 50 turns it off.
				setChoose(event.getX() > getWidth() / 2f);
			} else { // 点击: 切换
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel abandons a drag without changing state; the redraw returns the knob to its
			// stored side.
			onSlip = false;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
