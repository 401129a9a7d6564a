/*
 * Lets the user pick an audio file, play a chosen span of it and save that span converted to
 * another format through FFmpeg. init reads the MediaModel extra and calls initMusic, which
 * prepares the shared MediaPlayer and wires up the play button, seek bar, format grid and save
 * button. CropView reports the chosen span back through onUpdateTime. While audio plays, an
 * executor ticks every 50 ms and posts to a main-thread Handler, which moves the seek bar and
 * rewinds at the span end. Saving asks for storage permission and calls showVideoAd; the
 * conversion itself starts only from adCloseCallBack, which posts save.
 */
package com.zaldenex.music.kthree.activity

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdActivity
import com.zaldenex.music.kthree.adapter.TransformTypeAdapter
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.entity.PickerMediaParameter
import com.zaldenex.music.kthree.entity.TransformTypeModel
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.zaldenex.music.kthree.util.MyPermissionsUtils
import com.zaldenex.music.kthree.view.CropView
import com.zaldenex.music.kthree.view.PickerMediaContract
import com.qmuiteam.qmui.arch.SwipeBackLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.IOException
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_transform.*

import org.jetbrains.anko.internals.AnkoInternals

class TransformActivity : AdActivity(), CropView.Listener {

    companion object {
        /**
         * A null context starts nothing; the model travels as the "Model" extra that init reads
         * back.
         */
        fun show(context: Context?, model: MediaModel) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, TransformActivity::class.java, arrayOf("Model" to model))
            }
        }
    }

    /**
     * One player serves the whole activity: initMusic resets it for each newly picked file, and
     * onDestroy releases it.
     */
    private val mMediaPlayer = MediaPlayer()
    lateinit var mMediaModel : MediaModel
    /**
     * Both times are milliseconds into the file; mEndTime stays 0 until the prepared listener sets
     * it to the full duration.
     */
    var mStartTime = 0
    var mEndTime = 0
    /**
     * Null before the first start; afterwards stopSchedule(false) always leaves a fresh executor
     * here, and stopSchedule(true) leaves it null.
     */
    private var mScheduled: ScheduledThreadPoolExecutor? = null
    private var mIsStartScheduled = false
    /**
     * While the user drags the seek bar, ticks are ignored so they don't overwrite the dragged
     * position.
     */
    private var mIsTrackingTouch = false
    /**
     * Guards the one-time UI setup in the prepared listener; it is cleared when a different file
     * is picked so that setup runs again.
     */
    private var mIsPrepared = false
    /**
     * Position saved by onPause when it paused playback, restored by onResume; 0 if that never
     * happened.
     */
    private var mMsec = 0
    lateinit var mTransformType : TransformTypeModel
    /**
     * Bound to the main looper so ticks fired on executor threads update the views on the UI
     * thread.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (mIsTrackingTouch) {
                return
            }
            val position = mMediaPlayer.currentPosition
            // The seek bar counts from the crop start. With start 10000 and position 12500,
            // progress is 2500. Once playback stops or reaches mEndTime, the player pauses,
            // rewinds to the crop start and the timer stops until the next play.
            if (mMediaPlayer.isPlaying && position < mEndTime) {
                tv_play.text = "播放：${MediaUtils.updateTime3(position)}"
                sb_music.progress = position - mStartTime
            } else {
                if (mMediaPlayer.isPlaying) {
                    mMediaPlayer.pause()
                }
                mMediaPlayer.seekTo(mStartTime)
                qib_play.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：${MediaUtils.updateTime3(mStartTime)}"
                sb_music.progress = 0
                stopSchedule(false)
            }
        }
    }
    /**
     * Kept so onDestroy can dispose a conversion still running.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null
    override fun init() {
        topBar.setTitle("格式转换")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        val model = intent.getParcelableExtra<MediaModel>("Model")
        // Without a model there is nothing to play, so the activity closes.
        if (model == null) {
            finish()
            return
        }
        mMediaModel = model
        initMusic()
        // The first child of the content view is checked for being a SwipeBackLayout, and only
        // then is swipe-back turned off.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                    as SwipeBackLayout).setEnableSwipeBack(false)
        }
        // Queued rather than called directly, so refreshView runs after init returns.
        crop_view.post { crop_view.refreshView() }

        //  音频
        val launcherAudio = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker) {
                val model = it.resultData[0]
                // Picking the same path again does nothing; a new path resets the prepared flag
                // and reloads the player.
                if (mMediaModel.path != model.path) {
                    mMediaModel = model
                    mIsPrepared = false
                    initMusic()
                }
            }
        }
        ll_music.setOnClickListener {
            launcherAudio.launch(PickerMediaParameter().audio())
        }

        showSecondPageAd_TwoBanner(bannerView, bannerContainer)

    }

    private fun initMusic() {
        // reset clears any earlier data source so setDataSource can be called again for a new
        // file.
        mMediaPlayer.reset()
        try {
            mMediaPlayer.setDataSource(mMediaModel.path)
            mMediaPlayer.isLooping = false
            mMediaPlayer.prepare()
        } catch (e: IOException) {
            // A file the player can't open shows a toast and closes the activity.
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        mMediaPlayer.setOnPreparedListener {
            if (!mIsPrepared) {
                val sAll = MediaUtils.updateTime3(mMediaPlayer.duration)
                tv_crop.text = "已选：${sAll}"
                tv_play.text = "播放：00:00:00"
                tv_all.text = "全部：${sAll}"
                tv_time1.text = "00:00:00"
                tv_time2.text = sAll
                sb_music.max = mMediaPlayer.duration
                sb_music.progress = 0

                // Passes the duration to CropView, which then reports spans through onUpdateTime.
                crop_view.setListener(mMediaPlayer.duration, this)
                mEndTime = mMediaPlayer.duration

                mIsPrepared = true
            }
        }
        // Only the icon changes here; the next tick sees the player stopped and rewinds to the
        // crop start.
        mMediaPlayer.setOnCompletionListener {
            qib_play.setImageResource(R.mipmap.ic_play)
        }
        tv_title.text = mMediaModel.name
        // Pausing does not stop the timer, so the next tick finds the player stopped, rewinds to
        // the crop start and stops the timer. Starting again when a timer already runs adds none.
        qib_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                qib_play.setImageResource(R.mipmap.ic_play)
                mMediaPlayer.pause()
            } else {
                qib_play.setImageResource(R.mipmap.ic_pause)
                mMediaPlayer.start()
                startSchedule()
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is an offset from the crop start, so this label shows time within the
                // span, not within the file.
                tv_time1.text = MediaUtils.updateTime3(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mIsTrackingTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mIsTrackingTouch = false
                // Converts back to a file position: with start 10000 and progress 2500 it seeks to
                // 12500.
                mMediaPlayer.seekTo(sb_music.progress + mStartTime)
            }
        })
        //  选择类型
        val adapter = TransformTypeAdapter()
        // The first target format is whatever item the adapter reports as checked.
        mTransformType = adapter.getCheckData()
        // mTransformType changes only when updateCheckPosition returns true for the tapped item.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                mTransformType = adapter.getItem(position)
            }
        }
        recycler_transform.run {
            layoutManager = GridLayoutManager(this@TransformActivity, 3)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setAdapter(adapter)
        }
        qib_save.setOnClickListener {
            val path = mMediaModel.path
            // The extension check ignores case, so "song.MP3" with type "mp3" is refused as
            // already in that format.
            if (path.endsWith(mTransformType.type, true)) {
                showNormalTip(topBar, "未改变格式，无需转换")
                return@setOnClickListener
            }
            // Spans under one second are refused.
            if (mEndTime - mStartTime < 1000) {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
                return@setOnClickListener
            }
            MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    showVideoAd()
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
    }


    /**
     * Sets the flag before calling stopSchedule(false), so that call sees a running state and
     * leaves a fresh two-thread executor in mScheduled. That is what makes the non-null assertion
     * below hold on the first start too. The flag is then set again for the running timer, so
     * repeated taps add no second timer and onDestroy's stopSchedule(true) shuts it down.
     */
    private fun startSchedule() {
        if (!mIsStartScheduled) {
            mIsStartScheduled = true
            stopSchedule(false)
            mIsStartScheduled = true
            // No initial delay, then one empty message every 50 ms for as long as this executor
            // lives.
            mScheduled!!.scheduleAtFixedRate({ mHandler.sendEmptyMessage(0) }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Does nothing unless a timer is marked running. isDestroy true leaves mScheduled null; false
     * puts in a new executor for the next start.
     */
    private fun stopSchedule(isDestroy: Boolean) {
        if (mIsStartScheduled) {
            mIsStartScheduled = false
            try {
                if (mScheduled != null) {
                    mScheduled!!.shutdown()
                    mScheduled = null
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                if (!isDestroy) {
                    mScheduled = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    /**
     * Seeks only when the start moves, so dragging only the end keeps the playing position. With
     * start 5000 and end 65000 the label and seek bar max become 60000 ms.
     */
    override fun onUpdateTime(startTime: Int, endTime: Int) {
        if (mStartTime != startTime) {
            mStartTime = startTime
            mMediaPlayer.seekTo(startTime)
        }
        if (mEndTime != endTime) {
            mEndTime = endTime
        }
        tv_time2.text = MediaUtils.updateTime3(mEndTime - mStartTime)
        tv_crop.text = "已选：${tv_time2.text}"
        tv_play.text = "播放：${MediaUtils.updateTime3(mStartTime)}"
        sb_music.max = mEndTime - mStartTime
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted, so save runs on the UI thread after the ad callback has returned.
        topBar.post {
            save()
        }
    }

    private fun save() {
        showLoadingC("转换中")
        // A random file name in the app's audio folder, with the type lowercased as the extension,
        // for example "MP3" becoming ".mp3".
        val savePath = "${App.getContext().getAudioPath()}/${FileUtils.getRandomFileName()}.${mTransformType.type.lowercase(Locale.CHINA)}"
        val commandBuilder: RxFFmpegCommandList = RxFFmpegCommandList()
        commandBuilder.append("-i")
        commandBuilder.append(mMediaModel.path)
        // Argument order is -i input, -ss start, -t duration, then the type's own options, then
        // the output path.
        commandBuilder.append("-ss")
        // Seconds with their milliseconds. A start of 1500 ms becomes "1.5", and a span of
        // 2999 ms becomes a duration of "2.999".
        commandBuilder.append((mStartTime / 1000f).toString())
        commandBuilder.append("-t")
        commandBuilder.append(((mEndTime - mStartTime) / 1000f).toString())
        // The type's options are split on single spaces into separate arguments; a null cmd adds
        // none.
        mTransformType.cmd?.split(" ")?.forEach {
            commandBuilder.append(it)
        }
        commandBuilder.append(savePath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("Transform-onFinish")
                hideLoading()
                // The new file is refreshed in system media before the activity closes.
                MediaUtils.refreshSystemMedia(mContext, savePath)
                Toast.makeText(this@TransformActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Transform-progress: $progress")
            }

            override fun onCancel() {
                println("Transform-onCancel")
            }

            override fun onError(message: String) {
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")

            }
        }
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commandBuilder.build())
                .subscribe(mRxFFmpegSubscriber)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_transform
    }

    override fun onResume() {
        super.onResume()
        // Seeks even when nothing was playing at pause; in that case mMsec holds an older value,
        // or 0.
        mMediaPlayer.seekTo(mMsec)
    }

    override fun onPause() {
        if (mMediaPlayer.isPlaying) {
            qib_play.setImageResource(R.mipmap.ic_play)
            mMsec = mMediaPlayer.currentPosition
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the timer for good; true keeps a new executor from being made.
        stopSchedule(true)
        if (mRxFFmpegSubscriber != null) {
            mRxFFmpegSubscriber!!.dispose()
        }
        // No tick may reach the released player.
        mHandler.removeCallbacksAndMessages(null)
        // Released last, after every tick and message that could still touch it is gone.
        mMediaPlayer.release()
    }
}
