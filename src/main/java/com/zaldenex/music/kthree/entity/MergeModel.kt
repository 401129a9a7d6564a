package com.zaldenex.music.kthree.entity

import android.media.MediaPlayer

/**
 * 混音需要的参数
 */
class MergeModel(val mediaModel: MediaModel) {
    /**开始播放时间.单位毫秒*/
    var startTime = 0

    /**结束播放时间.单位毫秒*/
    var endTime = 0

    /**媒体播放器*/
    var mediaPlayer: MediaPlayer? = null

    /**音量大小   0-1*/
    var volume = 1f

    /**是否准备完毕*/
    var isPrepared = false
}
