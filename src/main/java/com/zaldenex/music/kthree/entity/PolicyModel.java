/*
 * Public fields named after the JSON keys, so the answer maps field by field.
 */
package com.zaldenex.music.kthree.entity;

/**
 * Answer of api/getPolicy: {"code":200,"obj":{"privContent":"..."}}.
 */
public class PolicyModel {

    public int code;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
