package com.zaldenex.music.kthree.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CropView for cutting the music of a dub.
 */
public class CutAudioView extends CropView {

    /**
     * Declares nothing beyond CropView.Listener, which setListener takes.
     */
    public interface Listener extends CropView.Listener {
    }

    public CutAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
