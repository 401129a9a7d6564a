// Stands in for the FFmpegCommand library's FFmpegUtils: builds ffmpeg arguments for FFmpegCommand.
package com.coder.ffmpeg.utils;

public class FFmpegUtils {

    /**
     * Scales the loudness of src by factor (1.0 unchanged) into out, whose suffix picks the format.
     */
    public static String[] changeVolume(String src, float factor, String out) {
        return new String[]{"-i", src, "-vn", "-af", "volume=" + factor, out};
    }
}
