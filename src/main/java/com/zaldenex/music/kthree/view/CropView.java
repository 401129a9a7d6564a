package com.zaldenex.music.kthree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldenex.music.kthree.R;

/**
 * Range over a track: a start and an end handle across the view's width. Dragging the nearer
 * handle reports the range in milliseconds of the duration given to setListener.
 */
public class CropView extends View {

    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }

    protected Drawable mMusic, mLeft, mRight;
    protected final Paint mPaint = new Paint();
    private int mDuration;
    private Listener mListener;
    /** Handle positions as parts of the width, 0..1. */
    private float mStart = 0f, mEnd = 1f;
    /**
     * 1 drags the start handle, 2 the end. It is set on ACTION_DOWN; before any touch it is 0,
     * which drags the end.
     */
    private int mDrag;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMusic = context.getDrawable(R.mipmap.ic_crop_music);
        mLeft = context.getDrawable(R.mipmap.ic_crop_slider_left);
        mRight = context.getDrawable(R.mipmap.ic_crop_slider_right);
        // Alpha 0x55 is one third opacity.
        mPaint.setColor(0x553D7BFF);
    }

    /** A new duration selects the whole track again. */
    public void setListener(int duration, Listener listener) {
        // Milliseconds; reported times are parts of this value.
        mDuration = duration;
        mListener = listener;
        mStart = 0f;
        mEnd = 1f;
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A handle is a third of the height wide, centred on its position, so at 0 or 1 half of it
        // lies outside the view.
        int w = getWidth(), h = getHeight(), hw = h / 6;
        mMusic.setBounds(0, 0, w, h);
        mMusic.draw(canvas);
        canvas.drawRect(mStart * w, 0, mEnd * w, h, mPaint);
        mLeft.setBounds((int) (mStart * w) - hw, 0, (int) (mStart * w) + hw, h);
        mLeft.draw(canvas);
        mRight.setBounds((int) (mEnd * w) - hw, 0, (int) (mEnd * w) + hw, h);
        mRight.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0 and the division below would fail; returning false leaves
        // the gesture unconsumed.
        if (getWidth() == 0) {
            return false;
        }
        // Clamped so that dragging past an edge stops the handle at that edge.
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Outside the range the handle on that side moves, inside it the nearer one.
            mDrag = x < mStart || (x <= mEnd && x - mStart < mEnd - x) ? 1 : 2;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mDrag == 1) {
                // A handle cannot pass the other, so mStart never exceeds mEnd.
                mStart = Math.min(x, mEnd);
            } else {
                mEnd = Math.max(x, mStart);
            }
            invalidate();
            if (mListener != null) {
                // Sent on every move and on up, not on down. The cast truncates: half of 65001 ms
                // gives 32500.
                mListener.onUpdateTime((int) (mStart * mDuration), (int) (mEnd * mDuration));
            }
        }
        // Consuming the down is what keeps move and up events coming.
        return true;
    }
}
