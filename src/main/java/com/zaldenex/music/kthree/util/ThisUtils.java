package com.zaldenex.music.kthree.util;

import com.zaldenex.music.kthree.entity.TransformTypeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Target formats of the format conversion, and the "mm:ss" label.
 */
public class ThisUtils {

    /** Each format with the encoder its file needs; video streams (cover art) are dropped. */
    public static List<TransformTypeModel> getTransformType() {
        // A new mutable list on each call, so callers may edit it. AAC and M4A use the same
        // encoder and differ only in file suffix.
        return new ArrayList<>(Arrays.asList(
                new TransformTypeModel("MP3", "-vn -acodec libmp3lame"),
                new TransformTypeModel("WAV", "-vn -acodec pcm_s16le"),
                new TransformTypeModel("AAC", "-vn -acodec aac"),
                new TransformTypeModel("M4A", "-vn -acodec aac"),
                new TransformTypeModel("FLAC", "-vn -acodec flac"),
                new TransformTypeModel("OGG", "-vn -acodec libvorbis")));
    }

    /** 65000 ms gives "01:05". */
    public static String updateTime(int ms) {
        return MediaUtils.transformTime(ms);
    }
}
