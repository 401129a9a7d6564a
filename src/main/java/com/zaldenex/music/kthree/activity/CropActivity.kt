/*
 * Cuts a time range out of a picked audio file. init loads the file into a MediaPlayer for
 * preview, and the CropView reports start and end in milliseconds through onUpdateTime. Saving
 * waits for the reward video: the save button calls showVideoAd, and the close callback posts
 * save, which builds an ffmpeg command and hands it to saveWithFFmpeg. The subscriber is kept so
 * onDestroy can dispose it, and onDestroy releases the player too.
 */
package com.zaldenex.music.kthree.activity

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.Toast

import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdActivity
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.zaldenex.music.kthree.view.CropView

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_crop.*
import java.io.IOException

import org.jetbrains.anko.internals.AnkoInternals

/** 剪切: the picked file, a CropView range, and save cuts that range into a new file of the same format. */
class CropActivity : AdActivity(), CropView.Listener {

    companion object {
        /**
         * The model goes under the "Model" key, the key init reads back with getParcelableExtra.
         */
        fun show(context: Context?, model: MediaModel) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, CropActivity::class.java, arrayOf("Model" to model))
            }
        }
    }

    private val mMediaPlayer = MediaPlayer()
    private lateinit var mMediaModel: MediaModel
    private var mStartTime = 0
    private var mEndTime = 0
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_crop

    override fun init() {
        topBar.setTitle("剪切")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Without a model there is nothing to cut, so the screen closes before any view is filled.
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model == null) {
            finish()
            return
        }
        mMediaModel = model
        tv_title.text = model.name
        try {
            mMediaPlayer.setDataSource(model.path)
            // An IOException from setDataSource or prepare shows the tip and closes the screen.
            mMediaPlayer.prepare()
        } catch (e: IOException) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        mMediaPlayer.setOnPreparedListener {
            // The whole track is selected until the crop view reports a range.
            mEndTime = it.duration
            crop_view.setListener(it.duration, this)
            onUpdateTime(0, it.duration)
        }
        mMediaPlayer.setOnCompletionListener { qib_play.setImageResource(R.mipmap.ic_play) }
        qib_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                qib_play.setImageResource(R.mipmap.ic_play)
            } else {
                mMediaPlayer.start()
                qib_play.setImageResource(R.mipmap.ic_pause)
            }
        }
        crop_view.post { crop_view.refreshView() }
        qib_save.setOnClickListener {
            // Times are milliseconds, so a cut must last at least one second: start 2000 and end
            // 2800 give 800, which only shows the tip.
            if (mEndTime - mStartTime < 1000) {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            } else {
                showVideoAd()
            }
        }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun onUpdateTime(startTime: Int, endTime: Int) {
        // The player seeks only when the start moved, so dragging just the end does not jump
        // playback. The end is always stored, and both labels refresh.
        if (mStartTime != startTime) {
            mStartTime = startTime
            mMediaPlayer.seekTo(startTime)
        }
        mEndTime = endTime
        tv_time1.text = MediaUtils.updateTime3(startTime)
        tv_time2.text = MediaUtils.updateTime3(endTime)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting runs save through the top bar's message queue, after the ad's close callback has
        // returned.
        topBar.post { save() }
    }

    private fun save() {
        showLoadingC("剪切中")
        // Same suffix as the source, so ffmpeg writes the same format.
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + FileUtils.getSuffix(mMediaModel.name)
        // ffmpeg takes seconds: start 1500 ms and end 4000 ms give -ss 1.5 and -t 2.5. -vn drops
        // any video stream, so only audio is written.
        val commandList = RxFFmpegCommandList()
            .append("-i").append(mMediaModel.path)
            .append("-ss").append((mStartTime / 1000f).toString())
            .append("-t").append(((mEndTime - mStartTime) / 1000f).toString())
            .append("-vn").append(savePath)
        mRxFFmpegSubscriber = saveWithFFmpeg(commandList, savePath, topBar)
    }

    override fun onPause() {
        // Pausing when the screen leaves the foreground also resets the play icon, so the button
        // matches the player.
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            qib_play.setImageResource(R.mipmap.ic_play)
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxFFmpegSubscriber?.dispose()
        mMediaPlayer.release()
    }
}

/**
 * Runs [commandList], which writes [savePath]: on success the file is scanned, "已保存" shown and the
 * screen closed; on failure or cancel the file is removed, and a failure shows the error tip on [anchor].
 */
internal fun AdActivity.saveWithFFmpeg(commandList: RxFFmpegCommandList, savePath: String, anchor: View): RxFFmpegSubscriber {
    // onFinish hides the loading, passes the file to refreshSystemMedia and finishes the calling
    // screen. onError deletes the partial output so no broken file stays in the audio folder.
    val subscriber = object : RxFFmpegSubscriber() {
        override fun onFinish() {
            hideLoading()
            MediaUtils.refreshSystemMedia(this@saveWithFFmpeg, savePath)
            Toast.makeText(this@saveWithFFmpeg, "已保存", Toast.LENGTH_SHORT).show()
            finish()
        }

        override fun onProgress(progress: Int, progressTime: Long) {}

        override fun onCancel() {
            FileUtils.delFile(savePath)
        }

        override fun onError(message: String?) {
            FileUtils.delFile(savePath)
            hideLoading()
            showErrorTip(anchor, "音频有误或已被处理过！")
        }
    }
    // The run starts when the subscriber is subscribed. The subscriber is returned so the caller
    // can dispose it.
    RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(subscriber)
    return subscriber
}
