/*
 * Mixes a chosen audio track into a video's sound with RxFFmpeg, using a start–end range the user
 * drags on a CutAudioView. refreshMusic loads the track into one shared MediaPlayer, wires the
 * range view and starts a first mix; each lift of the finger reruns startDub with the new range.
 * startDub builds an ffmpeg command that writes a new file under the app's video path and hands
 * the result to the base class subscriber. doVideoSuccess plays the output, doVideoFail clears
 * savePath, and doExport registers the last successful file with the system media store and closes
 * the screen.
 */
package com.zaldenex.music.kthree.activity

import android.content.Context
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.entity.AudioModel
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.zaldenex.music.kthree.view.CutAudioView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke

import kotlinx.android.synthetic.main.activity_fun_dub.*

import org.jetbrains.anko.internals.AnkoInternals

class DubActivity : BaseFunctionActivity() {

    /**
     * Range bounds in milliseconds of the music track, the unit MediaPlayer durations use;
     * startDub reads both.
     */
    var mStartTime: Int = 0
    var mEndTime: Int = 0

    private var mMusicPath: String = ""
    private var savePath: String = ""

    override fun init() {
        super.init()

        topBar.setTitle("添加配音")
        showLoading("处理中")
        showSecondPageAd_TwoBanner(bannerView,bannerView2)
        ll_music.setOnClickListener {
            qib_add_music.performClick()
        }
        val model = mModel
        if (model != null) {
            refreshMusic(model)
        }
    }

    /**
     * Keeps the prepared handler from wiring the range listener more than once per loaded track;
     * refreshMusic sets it back to false.
     */
    var mIsPrepared: Boolean = false
    private fun refreshMusic(model: AudioModel) {
        mMusicPath = model.url
        mIsPrepared = false
        qib_add_music.visibility = View.GONE
        cl_music.visibility = View.VISIBLE
        tv_music.text = model.title
        cut_audio_view.post {
            cut_audio_view.refreshView()
        }
        // Each drag of the cut range dubs again with the new range once the finger lifts.
        cut_audio_view.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                v.post {
                    showLoading("处理中")
                    startDub()
                }
            }
            false
        }
        // reset returns the player to the idle state, which setDataSource needs before a new
        // source can be set.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(mMusicPath)
        mMediaPlayer.setOnPreparedListener {
            if (!mIsPrepared) {
                tv_time1.text = "00:00"
                tv_time2.text = MediaUtils.transformTime(it.duration)
                cut_audio_view.setListener(it.duration, object : CutAudioView.Listener {
                    override fun onUpdateTime(startTime: Int, endTime: Int) {
                        if (mStartTime != startTime) {
                            mStartTime = startTime
                            // Seeking only when the start changes keeps the player aligned with
                            // the left edge without seeking on end-only drags.
                            mMediaPlayer.seekTo(mStartTime)
                        }
                        if (mEndTime != endTime) {
                            mEndTime = endTime
                        }
                        tv_time1.text = MediaUtils.transformTime(startTime)
                        tv_time2.text = MediaUtils.transformTime(endTime)
                    }
                })
                // Until the user drags, the range covers the whole track.
                mEndTime = it.duration
                mIsPrepared = true
            }
        }
        mMediaPlayer.prepare()
        // Runs right after prepare(), before the user can drag the cut range and before the
        // prepared event, so the command uses mStartTime 0 and the whole track that prepare() read.
        mEndTime = mMediaPlayer.duration
        startDub()
    }

    private val mMediaPlayer = MediaPlayer()

    private fun startDub() {
        // Keeps the video's extension from its last dot, so a.mp4 yields VID_ plus a random name
        // plus .mp4.
        val fileName = "VID_" + FileUtils.getRandomFileName() + mVideo.substring(mVideo.lastIndexOf("."))
        savePath = App.getContext().videoPath + "/$fileName"

        val rxFFmpegCommandList = RxFFmpegCommandList()

        //输入视频，并截取音乐片段
        rxFFmpegCommandList.append("-i").append(mVideo)
        // Start and length in seconds with their milliseconds, so a range of 1500 ms to 4700 ms
        // gives -ss 1.5 and -t 3.2.
        val ss: String = (mStartTime / 1000f).toString()
        val t: String = ((mEndTime - mStartTime) / 1000f).toString()
        // Placed after the video input and before the music input, so ffmpeg applies this seek and
        // length to the music file only.
        rxFFmpegCommandList.append("-ss").append(ss).append("-t").append(t)

        rxFFmpegCommandList.append("-i").append(mMusicPath)

        //合并音乐
        rxFFmpegCommandList
                .append("-filter_complex").append("[0:a][1:a]amix=inputs=2:duration=first[aout]")
                .append("-map").append("[aout]")
                .append("-c:v").append("copy")
                .append("-map").append("0:v:0")
        rxFFmpegCommandList.append(savePath)


        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(rxFFmpegCommandList.build())
                .subscribe(getRxFFmpegSubscriber(savePath))
    }

    override fun doExport() {
        // Set when a dub starts and emptied when it fails, so a failed dub is never exported.
        if (savePath.isNotEmpty()) {
            MediaUtils.refreshSystemMedia(mContext, savePath)
            Toast.makeText(this, "导出成功~", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun doVideoFail(message: String?) {
        // Clearing the path makes doExport do nothing until a later dub succeeds.
        savePath = ""
        QMUIDialog.MessageDialogBuilder(mContext)
                .setMessage(if (message.isNullOrEmpty()) "添加音乐失败，视频或音频有误或格式不支持！" else message)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                }.show()


    }

    //设置加载完成
    override fun doVideoSuccess(savePath: String) {
        hideLoading()
        // Plays the file that was just written, so each new range can be previewed before export.
        playVideo(savePath)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_fun_dub
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after the base teardown; the player is not used again once the activity is
        // destroyed.
        mMediaPlayer.release()
    }

    companion object {
        /**
         * Starts the activity with the video path under key Video and the audio model under key
         * model; a null context starts nothing.
         */
        fun show(context: Context?, path: String, model: AudioModel) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, DubActivity::class.java, arrayOf("Video" to path, "model" to model))
            }
        }
    }
}
