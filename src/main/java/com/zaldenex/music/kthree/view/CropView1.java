package com.zaldenex.music.kthree.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CropView whose track image, handle images and range colour can be changed (one per list row).
 */
public class CropView1 extends CropView {

    /**
     * Declares nothing beyond CropView.Listener.
     */
    public interface Listener extends CropView.Listener {
    }

    public CropView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMusicResource(int resId) {
        // No sizing is needed here, since onDraw sets the bounds on every frame.
        mMusic = getContext().getDrawable(resId);
        invalidate();
    }

    public void setCropLeftResource(int resId) {
        mLeft = getContext().getDrawable(resId);
        invalidate();
    }

    public void setCropRightResource(int resId) {
        mRight = getContext().getDrawable(resId);
        invalidate();
    }

    /** The range is drawn in this colour, at one third opacity. */
    public void setViewColor(int color) {
        // The given alpha is replaced: 0xFF3D7BFF becomes 0x553D7BFF.
        mPaint.setColor(color & 0x00FFFFFF | 0x55000000);
        invalidate();
    }
}
