package com.zaldenex.music.kthree.entity;

/**
 * A choice in a type list: its name (for formats also the file suffix) and the ffmpeg arguments it
 * needs, separated by single spaces (null for none).
 */
public class TransformTypeModel {

    private final String type;
    /**
     * Arguments are separated by single spaces, so no argument may contain a space itself.
     */
    private final String cmd;

    public TransformTypeModel(String type, String cmd) {
        this.type = type;
        this.cmd = cmd;
    }

    public String getType() {
        return type;
    }

    public String getCmd() {
        return cmd;
    }
}
