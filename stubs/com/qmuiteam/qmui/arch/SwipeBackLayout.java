// Stands in for QMUI arch's SwipeBackLayout (not in QMUI 2.0.1 core): a plain FrameLayout without
// the swipe-back gesture, so turning the gesture off has nothing to do.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
