/*
 * Screen that previews an audio file at a chosen gain and saves an amplified copy through FFmpeg.
 * init reads the MediaModel extra and either builds the view or finishes, and initView prepares
 * the MediaPlayer synchronously and wires the play button and two seek bars. The play button, the
 * completion listener, the position seek bar and the lifecycle callbacks all share the playback
 * position in msec. While playing, mHandler polls the player to move the position bar unless
 * isScrollSeekBar marks a drag. The gain bar sets volumeFactor, which scales the preview and goes
 * to the FFmpeg command on save, with results reported through callback on the UI thread.
 */
package com.zaldenex.music.kthree.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.SeekBar
import android.widget.Toast

import com.coder.ffmpeg.call.CommonCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdActivity
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.zaldenex.music.kthree.util.ThisUtils
import com.zaldenex.music.kthree.util.ToastUtils

import kotlinx.android.synthetic.main.activity_volume.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.IOException

import org.jetbrains.anko.internals.AnkoInternals

class VolumeActivity : AdActivity() {
    private var assetMgr: AssetManager? = null
    private var stepVolume: Int = 0
    @SuppressLint("SdCardPath")
    private val targetPath = App.getContext().audioPath
    private var audioMgr: AudioManager? = null
    private var maxVolume = 50
    private var curVolume = 20
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        private val runnable = Runnable { this.start() }

        fun start() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (!mMediaPlayer.isPlaying) {
                return
            }
            msec = mMediaPlayer.currentPosition
            // Skipping the update during a drag keeps the polling loop from pulling the thumb back
            // under the user's finger.
            if (!isScrollSeekBar) {
                seekBarAudio.progress = msec
            }
            postDelayed(runnable, 50)
        }
    }
    /**
     * Set and cleared only by the position seek bar's touch-tracking callbacks.
     */
    var isScrollSeekBar: Boolean = false
    // 开始播放时间 单位是毫秒
    @JvmField var msec: Int = 0
    /**
     * Created with the activity and released in onDestroy, after which it must not be used.
     */
    val mMediaPlayer = MediaPlayer()
    private lateinit var media: MediaModel
    private var name = FileUtils.getRandomFileName()
    /**
     * Shared by the live preview and the save command, and starts at 1f, meaning unchanged.
     */
    private var volumeFactor = 1f

    override fun init() {
        topBar.setTitle("音量放大")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener { changeVolume() }
        // Read with the companion's mediaModel key, the same key show() writes.
        val p = intent.getParcelableExtra<MediaModel?>(mediaModel)
        if (p != null) {
            media = p
            initView()
            showSecondPageAd_TwoBanner(bannerView,bannerView2)
        } else {
           Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private val seekBarAudio: SeekBar
        get() = findViewById(R.id.seek_bar_audio)

    private fun initView() {
        audioMgr = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioMgr!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Integer division, so a maximum of 15 gives a step of 2.
        stepVolume = maxVolume / 6


        try {
            mMediaPlayer.setDataSource(media.path)
            mMediaPlayer.isLooping = false
            // prepare() blocks until the source is ready and throws IOException on a bad path. The
            // return skips all listener wiring for a screen that is already finishing.
            mMediaPlayer.prepare()
        } catch (e: IOException) {
            Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        mMediaPlayer.setOnPreparedListener {
            // Duration is in milliseconds, the same unit as msec and currentPosition, so the bar's
            // progress is a playback position.
            tv_end_time.text = ThisUtils.updateTime(mMediaPlayer.duration)
            seek_bar_audio.max = mMediaPlayer.duration
        }
        mMediaPlayer.setOnCompletionListener { // 音频播放完毕
            ib_play.setImageResource(R.mipmap.ic_play)
            // Rewinding to 0 makes the next tap replay from the start.
            msec = 0
            seekBarAudio.progress = msec
            mMediaPlayer.seekTo(msec)
        }
        //播放
        ib_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                // The position is saved before pausing so the else branch can seek back to it.
                msec = mMediaPlayer.currentPosition
                ib_play.setImageResource(R.mipmap.ic_play)
                mMediaPlayer.pause()
            } else {
                mMediaPlayer.seekTo(msec)
                ib_play.setImageResource(R.mipmap.ic_pause)
                mMediaPlayer.start()
                // Restarts the polling loop, which ended when playback stopped.
                mHandler.start()
            }
        }
        //获得新的音量
        seek_bar_s.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // i is a step index, not a gain. For example, step 6 sets 2.0, and the label reads
                // "2.0x".
                updateVolumeFactor(i)
                mMediaPlayer.setVolume(volumeFactor, volumeFactor)
                num.setText("" + volumeFactor + "x")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for both polling updates and user drags, so the time label always follows
                // the thumb.
                tv_start_time.text = ThisUtils.updateTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // SeekBar 开始拖动
                isScrollSeekBar = true // 标记为 正在 拖动
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // SeekBar 停止拖动
                isScrollSeekBar = false
                // Seeking only on release avoids issuing a seek for every intermediate drag
                // position.
                msec = seekBarAudio.progress
                mMediaPlayer.seekTo(msec)  // 跳转到新的播放位置
            }
        })

    }

    // 保存调整音量后的音频到本地
    fun changeVolume() {
        // The output goes in the app's audio directory under a random name, with the suffix that
        // FileUtils.getSuffix takes from media.name.
        val outFilePath = App.getContext().audioPath+"/audio_volume_"+FileUtils.getRandomFileName()+ FileUtils.getSuffix(media.name)
        // GlobalScope is not tied to the activity, so the command keeps running after the screen
        // closes.
        GlobalScope.launch {
            FFmpegCommand.runCmd(
                FFmpegUtils.changeVolume(media.path, volumeFactor, outFilePath),
                callback("音频音量修改", outFilePath)
            )
        }
    }

    private fun adjustVolume() {
        audioMgr?.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND)
    }

    override fun onResume() {
        super.onResume()
        // Restores the saved position without restarting playback.
        mMediaPlayer.seekTo(msec)
    }

    override fun onPause() {
        // The position is captured before pausing so onResume can seek back to it.
        msec = mMediaPlayer.currentPosition
        ib_play.setImageResource(R.mipmap.ic_play)
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The polling loop stops before the player it reads is released.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_volume
    }

    // [关键] ffmpeg命令回调
    private fun callback(msg: String, targetPath: String): CommonCallBack {
        return object : CommonCallBack() {
            override fun onStart() {
                // Every callback switches to the UI thread before touching the loading dialog or
                // toasts.
                runOnUiThread { showLoading("修改中") }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                errorMsg?.run{Log.d("FFmpegCmd", errorMsg)}
                runOnUiThread {
                    hideLoading()
                    // Removes the partial output file after a failure.
                    MediaUtils.deleteAudio(mActivity,targetPath)
                    ToastUtils.show("修改失败")
                }
            }

            override fun onComplete() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("音量放大完成")
                    // Makes the new file visible to the system media library.
                    MediaUtils.refreshSystemMedia(mActivity, targetPath)
                }
            }

            override fun onCancel() {
                runOnUiThread {
                    hideLoading()
                    ToastUtils.show("用户取消")
                    // A cancelled run deletes its output through FileUtils rather than MediaUtils.
                    FileUtils.delFile(targetPath)
                }
            }

            override fun onProgress(progress: Int, pts: Long) {}
        }
    }

    companion object {
        private const val paramsType = "paramsType"
        /**
         * This key is shared by show() and init, so the extra's name stays in one place.
         */
        private const val mediaModel: String = "mediaModel"

        @JvmStatic
        fun show(context: Context?, model: MediaModel) {
            context?.run {
                // Starts this activity with the model attached as an extra under the mediaModel
                // key.
                AnkoInternals.internalStartActivity(
                    this, VolumeActivity::class.java, arrayOf(
                        mediaModel to model
                    )
                )
            }
        }
    }

    /**
     * Called on every gain bar change. For example, progress 7 sets 2.5, which both the preview
     * and changeVolume then use.
     */
    fun updateVolumeFactor(progress:Int){
        when(progress){
            0->volumeFactor=0.1f
            1->volumeFactor=0.2f
            2->volumeFactor=0.5f
            // Progress 0..10 maps to a factor; 4 gives 1.0 (unchanged). Other progress values
            // leave volumeFactor at its previous value, so the default 1f holds until a mapped
            // step arrives.
            3->volumeFactor=0.75f
            4->volumeFactor=1.0f
            5->volumeFactor=1.5f
            6->volumeFactor=2.0f
            7->volumeFactor=2.5f
            8->volumeFactor=3.0f
            9->volumeFactor=3.5f
            10->volumeFactor=4.0f
        }
    }

}
