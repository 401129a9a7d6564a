/*
 * Lets the user pick up to five audio files, trim each one with a crop view, set its volume, and
 * mix them all into one mp3 with ffmpeg. The picker result rebuilds mMergeList and one row per
 * clip in ll_music_list, and each row owns a MediaPlayer for preview. Saving checks the clip
 * lengths, asks for storage permission and shows an ad; only when the ad closes does save() run.
 * From there, change() trims the clips one after another into temp files, and mix() merges those
 * files, deletes them and closes the screen.
 */
package com.zaldenex.music.kthree.activity

import android.Manifest
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdActivity
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.entity.MergeModel
import com.zaldenex.music.kthree.entity.PickerMediaParameter
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.zaldenex.music.kthree.util.MyPermissionsUtils
import com.zaldenex.music.kthree.view.CropView1
import com.zaldenex.music.kthree.view.PickerMediaContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_mix.*
import java.io.IOException
import kotlin.concurrent.thread

/**多个音频混合成一个音频*/
class MixActivity : AdActivity() {

    /**
     * Kept parallel to mMergeList and to the child rows of ll_music_list: the same index means the
     * same clip in all three, which the delete handler relies on.
     */
    val mMediaModelList = arrayListOf<MediaModel>()
    /**
     * Holds the per-clip trim times, volume and preview player that the ffmpeg commands are built
     * from.
     */
    val mMergeList = arrayListOf<MergeModel>()

    override fun getContentViewId(): Int = R.layout.activity_mix

    override fun init() {
        topBar.setTitle("音频添加背景音")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        //关闭侧滑返回
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }

        initEvent()

        //这里设置所有广告
        showSecondPageAd_TwoBanner(bannerView, adView)
    }

    private fun initEvent() {
        // registerForActivityResult must be called before the activity reaches STARTED, so the
        // launcher is created during init rather than inside the click handler.
        val pickerAudio = registerForActivityResult(PickerMediaContract()) {
            if (it.isPicker) {
                mMediaModelList.clear()
                mMediaModelList.addAll(it.resultData)
                // The previous rows' players are released before the list is cleared, because the
                // new rows each create a fresh player and the old ones would no longer be
                // reachable.
                mMergeList.forEach { it.mediaPlayer?.release() }
                mMergeList.clear()
                mMediaModelList.forEach {
                    mMergeList.add(MergeModel(it))
                }
                refreshView()
            }
        }
        //音乐
        ll_music.setOnClickListener {
            //获取文件路径
            pickerAudio.launch(PickerMediaParameter().audio().max(5).pickerData(mMediaModelList))
        }

        qib_save.setOnClickListener {
            // Any clip shorter than 1000 ms blocks saving; for example, start 2000 and end 2800
            // gives 800 and shows the tip instead.
            var isAll = true
            mMergeList.forEach {
                if (it.endTime - it.startTime < 1000) {
                    isAll = false
                }
            }
            if (isAll) {
                // Mixing does not start here: after permission the ad is shown, and
                // adCloseCallBack starts save().
                MyPermissionsUtils.requestPermissionsTurn(this, object :
                    MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        //显示广告
                        showVideoAd()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                showNormalTip(topBar, "裁剪时长最短1秒钟")
            }
        }
    }

    /**
     * Rebuilds every row from scratch; it runs only from the picker callback, after the old
     * players have been released.
     */
    private fun refreshView() {
        ll_music_list.removeAllViews()
        mMergeList.forEachIndexed { index, model ->
            //显示新文件地方
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_music1, ll_music_list, false)
            //修改样式
            if (index % 2 == 1) {
                // Odd rows (the second, the fourth) get the alternate slider images and colour.
                view.findViewById<CropView1>(R.id.crop_view1)
                    .setCropMusicResource(R.mipmap.ic_crop_music2)
                view.findViewById<CropView1>(R.id.crop_view1)
                    .setCropLeftResource(R.mipmap.ic_crop_slider_left2)
                view.findViewById<CropView1>(R.id.crop_view1)
                    .setCropRightResource(R.mipmap.ic_crop_slider_right2)
                view.findViewById<CropView1>(R.id.crop_view1)
                    .setViewColor(Color.parseColor("#FB476A"))
            }
            // Queued until after this pass, by which time the row has been added to the list.
            view.findViewById<CropView1>(R.id.crop_view1).post {
                view.findViewById<CropView1>(R.id.crop_view1).refreshView()
            }
            view.findViewById<TextView>(R.id.tv_title1).text = model.mediaModel.name
            //播放指定的音乐
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(model.mediaModel.path)
                mediaPlayer.isLooping = false
                // prepare() is synchronous, so inflating the rows blocks until every file has been
                // opened.
                mediaPlayer.prepare()
            } catch (e: IOException) {
                // The row stays, with no length, so saving asks for a longer clip.
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            }
            mediaPlayer.setOnPreparedListener {
                // isPrepared keeps the crop listener and the default end time from being set more
                // than once for the same model; endTime starts at the full duration.
                if (!model.isPrepared) {
                    view.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                    view.findViewById<TextView>(R.id.tv_time2).text =
                        MediaUtils.updateTime3(it.duration)
                    view.findViewById<CropView1>(R.id.crop_view1)
                        .setListener(it.duration, object : CropView1.Listener {
                            override fun onUpdateTime(startTime: Int, endTime: Int) {
                                // The player seeks only when the start handle moves, so dragging
                                // the end handle leaves the preview position alone.
                                if (model.startTime != startTime) {
                                    model.startTime = startTime
                                    model.mediaPlayer?.seekTo(model.startTime)
                                }
                                if (model.endTime != endTime) {
                                    model.endTime = endTime
                                }
                                view.findViewById<TextView>(R.id.tv_time1).text =
                                    MediaUtils.updateTime3(startTime)
                                view.findViewById<TextView>(R.id.tv_time2).text =
                                    MediaUtils.updateTime3(endTime)
                            }
                        })
                    model.endTime = it.duration
                    model.isPrepared = true
                }
            }
            mediaPlayer.setOnCompletionListener {
                view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.mipmap.ic_play1)
            }
            model.mediaPlayer = mediaPlayer
            // Removes the clip at its current index from all three parallel structures without
            // rebuilding the rows, so the other players keep their state; refreshLine then fixes
            // the dividers.
            view.findViewById<QMUIAlphaImageButton>(R.id.qib_delete1).setOnClickListener {
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()

                }
                model.mediaPlayer?.release()
                val indexOf = mMergeList.indexOf(model)
                mMediaModelList.removeAt(indexOf)
                mMergeList.removeAt(indexOf)
                ll_music_list.removeViewAt(indexOf)
                // Mixing needs at least two clips, so the save controls are hidden once fewer
                // remain.
                if (ll_music_list.childCount < 2) {
                    ll_mix_save.visibility = View.GONE
                    qib_save.visibility = View.GONE
                }
                refreshLine()
            }
            view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setOnClickListener {
                // Only one preview plays at a time: any other playing row is paused and its icon
                // reset, using the child view at the same index.
                mMergeList.forEachIndexed { index1, model1 ->
                    if (model1 != model) {
                        if (model1.mediaPlayer?.isPlaying == true) {
                            model1.mediaPlayer?.pause()
                            val view = ll_music_list.getChildAt(index1)
                            view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                                .setImageResource(R.mipmap.ic_play1)
                        }
                    }

                }
                if (model.mediaPlayer?.isPlaying == true) {
                    model.mediaPlayer?.pause()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.mipmap.ic_play1)
                } else {
                    model.mediaPlayer?.start()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                        .setImageResource(R.mipmap.ic_pause1)
                }
            }
            view.findViewById<SeekBar>(R.id.sb_volume1).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    // Progress is divided by 100, so 80 becomes 0.8; the value is later passed to
                    // ffmpeg's volume filter.
                    model.volume = i / 100.0f
                    view.findViewById<TextView>(R.id.tv_volume_p1).text = "${i}%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            // The divider is hidden on the first row only.
            view.findViewById<View>(R.id.v_line).visibility = if (index > 0) View.VISIBLE else View.GONE

            ll_music_list.addView(view)
        }
        // The save controls are shown only when there are two or more rows to mix.
        if (ll_music_list.childCount >= 2) {
            ll_mix_save.visibility = View.VISIBLE
            qib_save.visibility = View.VISIBLE
        } else {
            ll_mix_save.visibility = View.GONE
            qib_save.visibility = View.GONE
        }
    }

    /**
     * Re-applies the first-row divider rule after a deletion, since the row that moves to index 0
     * still shows its line.
     */
    fun refreshLine() {
        for (index in 0 until ll_music_list.childCount) {
            val view = ll_music_list.getChildAt(index)
            view.findViewById<View>(R.id.v_line).visibility =
                if (index > 0) View.VISIBLE else View.GONE
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Queued on topBar so save() begins after this callback returns.
        topBar.post { save() }
    }

    /**
     * Expects mMergeList to be non-empty, because change(0) indexes it directly; the save button
     * is visible only with two or more clips.
     */
    private fun save() {

        showLoadingC("混合中")

        // Clears paths left by an earlier run so that mix() receives exactly one input per clip.
        mTempPaths.clear()

        change(0)
    }

    /**
     * Holds whichever ffmpeg job is currently running, so onDestroy can dispose it.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    /**
     * Temp file paths in mMergeList order, used as the inputs of mix().
     */
    val mTempPaths = arrayListOf<String>()

    /**
     * Trims clip index to its start and end times and applies its volume, writing the result to a
     * temp mp3; its onFinish moves on to the next clip, so the jobs run strictly one after
     * another.
     */
    private fun change(index: Int) {
        // Names are keyed by index, so a repeated save writes over the same temp files.
        val outPutPath = App.getContext().cacheTempPath + "/temp" + index + ".mp3"
        mTempPaths.add(outPutPath)

        val model = mMergeList[index]
        //-i 5_出山.mp3 -ss 3.123 -t 4 –af volume=1.5 aa.mp3
        val builder = RxFFmpegCommandList()
        builder.append("-i")
        builder.append(model.mediaModel.path)
        // With -ss placed after the input, ffmpeg decodes from the start and discards audio up to
        // the start time.
        builder.append("-ss")
        // Times are kept in milliseconds and passed to ffmpeg as seconds with their fraction,
        // e.g. start 3500 and end 9800 become "-ss 3.5" and "-t 6.3".
        builder.append((model.startTime / 1000f).toString())
        builder.append("-t")
        builder.append(((model.endTime - model.startTime) / 1000f).toString())
        builder.append("-af")
        // For example, volume 0.8 becomes "volume=0.8".
        builder.append("volume=${model.volume}")
        builder.append(outPutPath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // With three clips, the chain runs change(0), change(1), change(2) and then mix().
                if (index + 1 >= mMergeList.size) {
                    mix()
                } else {
                    change(index + 1)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-change-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-change-onCancel")
            }

            // An error ends the chain here, so mix() never runs.
            override fun onError(message: String?) {
                //混合结束隐藏加载
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(builder.build())
            .safeSubscribe(mRxFFmpegSubscriber!!)
    }

    /**
     * Feeds every temp file to amix and writes a randomly named mp3 into the app's audio folder.
     */
    private fun mix() {
        val outPutPath: String =
            App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"

        //-i 5_出山.mp3 -i 8_我愿意.mp3 -filter_complex amix=inputs=2:duration=shortest aaa.mp3
        val builder = RxFFmpegCommandList()
        mTempPaths.forEach {
            builder.append("-i")
            builder.append(it)
        }
        builder.append("-filter_complex")
        // For three inputs with rb_mix1 checked, this gives "amix=inputs=3:duration=longest";
        // otherwise the output stops when the shortest clip ends.
        builder.append("amix=inputs=${mTempPaths.size}:duration=${if (rb_mix1.isChecked) "longest" else "shortest"}")
        builder.append("-f")
        builder.append("mp3")
        builder.append(outPutPath)
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Temp files are deleted on a background thread, then the UI work returns to the
                // main thread.
                thread {
                    mTempPaths.forEach {
                        FileUtils.delFile(it)
                    }
                    runOnUiThread {
                        hideLoading()
                        // Tells the system about the new file so that media apps can find it.
                        MediaUtils.refreshSystemMedia(mContext, outPutPath)
                        Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-progress: $progress")
            }

            override fun onCancel() {
                println("Mix-onCancel")
            }

            override fun onError(message: String?) {
                //混合结束隐藏加载
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(builder.build())
            .safeSubscribe(mRxFFmpegSubscriber!!)
    }

    override fun onPause() {
        super.onPause()

        // Stops any preview when the screen leaves the foreground and resets its play icon to
        // match.
        mMergeList.forEachIndexed { index1, model1 ->
            if (model1.mediaPlayer?.isPlaying == true) {
                model1.mediaPlayer?.pause()
                val view = ll_music_list.getChildAt(index1)
                view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a mix still in progress and releases every preview player.
        mRxFFmpegSubscriber?.dispose()
        mMergeList.forEach { it.mediaPlayer?.release() }
    }
}
