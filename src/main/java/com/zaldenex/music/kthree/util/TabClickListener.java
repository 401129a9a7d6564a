package com.zaldenex.music.kthree.util;

import com.zaldenex.music.kthree.entity.AudioModel;

/**
 * Click on an effect row: type 0 plays or stops it, type 1 dubs it into a video.
 */
public interface TabClickListener {
    /**
     * Only types 0 and 1 have a meaning.
     */
    void click(AudioModel model, int type);
}
