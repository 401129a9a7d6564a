/*
 * Lists fixed sound effects in five groups of three rows, each row's sound url built from the
 * server base url. Each getAudioN call builds new models, so a url reflects the base url at call
 * time, and state starts at 0 every time.
 */
package com.zaldenex.music.kthree.entity;

import com.zaldenex.music.kthree.App;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One sound effect of the effects tab; state 1 marks the row picked for dubbing. The sound lies on
 * the app's server setting (App.getBaseUrl()), under sounds/.
 */
public class AudioModel implements Serializable {
    public String title;
    public String title2;
    public String time;
    public String url;
    public int state;

    AudioModel(String title, String title2, String name) {
        this.title = title;
        this.title2 = title2;
        // Every row shows the same 00:02 length; the time is not read from the sound.
        this.time = "00:02";
        // With a base url ending in "/", the name "gaoguai1" gives base + "sounds/gaoguai1.mp3"; a
        // base without the slash would run the two parts together.
        this.url = App.getBaseUrl() + "sounds/" + name + ".mp3";
    }

    /** 搞怪 */
    public static List<AudioModel> getAudio1() {
        // Arrays.asList returns a fixed-size list: rows can be changed in place but not added or
        // removed.
        return Arrays.asList(new AudioModel("搞怪音效", "滑稽登场", "gaoguai1"),
                new AudioModel("魔性旋律", "洗脑循环", "gaoguai2"),
                new AudioModel("卡通弹跳", "蹦蹦跳跳", "gaoguai3"));
    }

    /** 笑声 */
    public static List<AudioModel> getAudio2() {
        return Arrays.asList(new AudioModel("哈哈大笑", "开怀一笑", "xiaosheng1"),
                new AudioModel("观众笑声", "现场爆笑", "xiaosheng2"),
                new AudioModel("偷笑", "忍不住笑", "xiaosheng3"));
    }

    /** 哭声 */
    public static List<AudioModel> getAudio3() {
        return Arrays.asList(new AudioModel("嚎啕大哭", "伤心欲绝", "kusheng1"),
                new AudioModel("委屈哭泣", "呜呜呜", "kusheng2"),
                new AudioModel("假哭", "戏精上身", "kusheng3"));
    }

    /** 尴尬 */
    public static List<AudioModel> getAudio4() {
        return Arrays.asList(new AudioModel("乌鸦飞过", "空气安静", "ganga1"),
                new AudioModel("尴尬沉默", "无言以对", "ganga2"),
                new AudioModel("冷场", "场面一度尴尬", "ganga3"));
    }

    /** 动物 */
    public static List<AudioModel> getAudio5() {
        return Arrays.asList(new AudioModel("小狗叫", "汪汪汪", "dongwu1"),
                new AudioModel("小猫叫", "喵喵喵", "dongwu2"),
                new AudioModel("公鸡打鸣", "喔喔喔", "dongwu3"));
    }
}
