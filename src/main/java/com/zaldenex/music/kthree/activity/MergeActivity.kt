/*
 * Lets the user pick audio files, trim each to a range, set its volume, preview it, and then join
 * them into one new MP3. Each pick rebuilds mMergeList, and each MergeModel drives one row in
 * ll_music_list; the rows, mMergeList and mMediaModelList share the same index order. Saving
 * follows a set order: it checks that every range lasts at least one second, requests storage
 * permission, shows a video ad, and only starts save() once that ad closes. Next, FFmpeg trims
 * each clip into a temp file one after another, joins the temp files in list order, deletes them,
 * and closes the screen.
 */
package com.zaldenex.music.kthree.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.io.IOException

import kotlin.concurrent.thread

class MergeActivity : AdActivity() {

    /**
     * Kept index for index with mMergeList, since the delete handler removes the same position
     * from both lists.
     */
    val mMediaModelList = ArrayList<MediaModel>()

    /**
     * Holds one model per picked file, with its player, range in milliseconds and volume; this
     * order is the order of the joined output.
     */
    val mMergeList = ArrayList<MergeModel>()

    /**
     * Holds the subscriber of the FFmpeg run in progress. Each step replaces it, so onDestroy can
     * dispose only the latest run.
     */
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    /**
     * Collects the temp files in clip order as each trim finishes; merge() joins and deletes them
     * in this order.
     */
    val mTempPaths = ArrayList<String>()

    override fun getContentViewId(): Int {
        return R.layout.activity_merge
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("拼接")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Swipe-back is switched off only when the content's first child is a SwipeBackLayout;
        // otherwise nothing is changed.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        initEvent()

        showSecondPageAd_TwoBanner(findViewById(R.id.bannerView), findViewById(R.id.ll_ad))
    }

    private fun initEvent() {
        // A result replaces the whole selection. Old players are released before the models are
        // rebuilt, and a cancelled pick (isPicker false) leaves everything unchanged.
        val pickerAudio = registerForActivityResult(PickerMediaContract()) { result ->
            if (result.isPicker) {
                mMediaModelList.clear()
                mMediaModelList.addAll(result.resultData)

                mMergeList.forEach { it.mediaPlayer?.release() }
                mMergeList.clear()
                for (model in mMediaModelList) {
                    mMergeList.add(MergeModel(model))
                }

                refreshView()
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.ll_music).setOnClickListener {
            // Asks for audio with a maximum of two items and passes the current selection along
            // with the request.
            pickerAudio.launch(PickerMediaParameter().audio().max(2).pickerData(mMediaModelList))
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_save).setOnClickListener {
            // Every clip must span at least 1000 ms, so a single short clip blocks saving; for
            // example, a range of 2000 to 2800 ms fails.
            var isAll = true
            for (m in mMergeList) {
                if (m.endTime - m.startTime < 1000) isAll = false
            }
            if (isAll) {
                // Permission only leads to the ad. The actual save starts later, from
                // adCloseCallBack.
                MyPermissionsUtils.requestPermissionsTurn(this, object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        showVideoAd()
                    }
                }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                showNormalTip(findViewById(R.id.topBar), "裁剪时长最短1秒钟")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        // Rebuilds every row from mMergeList, so the views again line up with the list by index.
        findViewById<LinearLayout>(R.id.ll_music_list).removeAllViews()

        mMergeList.forEachIndexed { index, model ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_music, findViewById(R.id.ll_music_list), false)
            //奇数项使用第二套样式
            if (index % 2 == 1) {
                view.findViewById<CropView1>(R.id.crop_view1).setCropMusicResource(R.mipmap.ic_crop_music2)
                view.findViewById<CropView1>(R.id.crop_view1).setCropLeftResource(R.mipmap.ic_crop_slider_left2)
                view.findViewById<CropView1>(R.id.crop_view1).setCropRightResource(R.mipmap.ic_crop_slider_right2)
                view.findViewById<CropView1>(R.id.crop_view1).setViewColor(Color.parseColor("#FB476A"))
            }
            // Queued on the view so that it runs after this pass has added the row.
            view.findViewById<CropView1>(R.id.crop_view1).post {
                view.findViewById<CropView1>(R.id.crop_view1).refreshView()
            }
            view.findViewById<TextView>(R.id.tv_title1).text = model.mediaModel.name
            // Each row gets its own player, prepared synchronously here; the range and duration
            // are set up in the prepared listener below.
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(model.mediaModel.path)
                mediaPlayer.isLooping = false
                mediaPlayer.prepare()
            } catch (e: IOException) {
                // The row stays, with no length, so saving asks for a longer clip.
                Toast.makeText(this, "音频文件有误！", Toast.LENGTH_SHORT).show()
            }
            //准备完成后初始化时间与裁剪范围
            mediaPlayer.setOnPreparedListener {
                // isPrepared makes this setup run at most once per model, so a repeated prepared
                // event cannot reset a range the user already chose.
                if (!model.isPrepared) {
                    view.findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                    view.findViewById<TextView>(R.id.tv_time2).text =
                        MediaUtils.updateTime3(mediaPlayer.duration)
                    // The crop view works in milliseconds of the full duration. A start change
                    // also seeks the preview player, while an end change is only stored for
                    // export.
                    view.findViewById<CropView1>(R.id.crop_view1).setListener(mediaPlayer.duration, object : CropView1.Listener {
                        override fun onUpdateTime(start: Int, end: Int) {
                            //播放时间调整
                            if (model.startTime != start) {
                                model.startTime = start
                                model.mediaPlayer?.seekTo(start)
                            }
                            if (model.endTime != end) {
                                model.endTime = end
                            }
                            //时间
                            view.findViewById<TextView>(R.id.tv_time1).text = MediaUtils.updateTime3(start)
                            view.findViewById<TextView>(R.id.tv_time2).text = MediaUtils.updateTime3(end)
                        }
                    })
                    // Starts the range at the full length, so an untouched row exports to the end
                    // of the file.
                    model.endTime = mediaPlayer.duration
                    model.isPrepared = true
                }
            }

            mediaPlayer.setOnCompletionListener {
                //播放完毕处理
                view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_play1)
            }

            // Stored on the model so that the delete, play, onPause and onDestroy handlers can
            // reach this player.
            model.mediaPlayer = mediaPlayer

            //删除
            view.findViewById<QMUIAlphaImageButton>(R.id.qib_delete1).setOnClickListener {
                // The index is looked up when the button is clicked, not taken from
                // forEachIndexed, because earlier deletions shift positions. Saving is hidden once
                // fewer than two rows remain.
                if (model.mediaPlayer != null && model.mediaPlayer!!.isPlaying) {
                    model.mediaPlayer?.pause()
                }
                model.mediaPlayer?.release()
                val index = mMergeList.indexOf(model)
                mMediaModelList.removeAt(index)
                mMergeList.removeAt(index)
                findViewById<LinearLayout>(R.id.ll_music_list).removeViewAt(index)
                if (findViewById<LinearLayout>(R.id.ll_music_list).childCount < 2) {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_save).visibility = View.GONE
                }
            }

            view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setOnClickListener {
                // Pauses any other playing row and resets its icon, so only one preview plays at a
                // time; getChildAt(i) depends on the views matching list order.
                mMergeList.forEachIndexed { i, item ->
                    if (item != model) {
                        if (item.mediaPlayer != null && item.mediaPlayer!!.isPlaying) {
                            item.mediaPlayer?.pause()
                            findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(i)
                                .findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                                .setImageResource(R.mipmap.ic_play1)
                        }
                    }
                }
                // Toggles this row between playing and paused and swaps the icon to match.
                if (model.mediaPlayer != null && model.mediaPlayer!!.isPlaying) {
                    model.mediaPlayer?.pause()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_play1)
                } else {
                    model.mediaPlayer?.start()
                    view.findViewById<QMUIAlphaImageButton>(R.id.qib_play1).setImageResource(R.mipmap.ic_pause1)
                }
            }

            view.findViewById<SeekBar>(R.id.sb_volume1)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                        //音量调整
                        model.volume = progress / 100.0f
                        view.findViewById<TextView>(R.id.tv_volume_p1).text = "$progress" + "%"
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {

                    }

                    override fun onStopTrackingTouch(p0: SeekBar?) {

                    }
                })

            findViewById<LinearLayout>(R.id.ll_music_list).addView(view)
        }

        // The save button appears only when there are at least two rows to join.
        if (findViewById<LinearLayout>(R.id.ll_music_list).childCount >= 2) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_save).visibility = View.VISIBLE
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.qib_save).visibility = View.GONE
        }

    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()

        // Posted so that save() runs on the UI thread after the ad callback returns.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            save()
        }
    }

    @SuppressLint("CheckResult")
    private fun save() {
        showLoadingC("合并中")

        // Clears paths left from an earlier attempt before starting the chain at the first clip.
        mTempPaths.clear()
        change(0)
    }

    private fun change(position: Int) {
        // Names each temp file by its position, so clip 1 writes ".../temp1.mp3" and clips never
        // overwrite each other.
        val tempPath = App.getContext().cacheTempPath + "/temp" + position + ".mp3"
        val model = mMergeList[position]

        // Builds the trim command: input, start, length, a volume filter, then the temp output.
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(model.mediaModel.path)
        commandList.append("-ss")
        // Milliseconds are turned into seconds with their fraction. A start of 2500 ms becomes
        // "2.5".
        commandList.append((model.startTime / 1000f).toString())
        commandList.append("-t")
        // The length the same way. A range of 2500 to 6200 ms gives "-t 3.7".
        commandList.append(((model.endTime - model.startTime) / 1000f).toString())
        commandList.append("-af")
        // A factor of 0.5 gives "volume=0.5", which halves the amplitude.
        commandList.append("volume=" + model.volume.toString())
        commandList.append(tempPath)

        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            // Each finished trim starts the next one, so only one FFmpeg run is active. With two
            // clips the order is change(0), change(1), then merge().
            override fun onFinish() {
                mTempPaths.add(tempPath)
                val p = position + 1
                if (p < mMergeList.size) {
                    change(p)
                } else {
                    merge()
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-change-onCancel")
            }

            // An error stops the chain, and the temp paths gathered so far stay in mTempPaths
            // until the next save clears the list.
            override fun onError(message: String) {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber)
    }

    private fun merge() {
        // Writes the output to the audio folder under a random file name.
        val outFilePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + ".mp3"

        val commandList = RxFFmpegCommandList()

        commandList.append("-i")
        // Builds a concat input such as "concat:/…/temp0.mp3|/…/temp1.mp3". The substring removes
        // the trailing "|", and "-acodec copy" joins the files without re-encoding.
        val buf = StringBuffer()
        buf.append("concat:")
        for (p in mTempPaths) {
            buf.append(p)
            buf.append("|")
        }
        commandList.append(buf.toString().substring(0, buf.length - 1))

        commandList.append("-acodec")
        commandList.append("copy")
        commandList.append(outFilePath)

        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // Deletes the temp files off the UI thread, then switches back to the UI thread to
                // hide the loading dialog, refresh media for the new file and close the screen.
                thread {
                    for (p in mTempPaths) {
                        FileUtils.delFile(p)
                    }
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.refreshSystemMedia(mContext, outFilePath)
                        Toast.makeText(this@MergeActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            override fun onError(message: String) {
                // The temp files are deleted in the background while the error is shown straight
                // away.
                thread {
                    for (p in mTempPaths) {
                        FileUtils.delFile(p)
                    }
                }
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .safeSubscribe(mRxFFmpegSubscriber)
    }

    /**
     * Pauses any playing preview when the screen leaves the foreground and resets its icon, using
     * the same index match between rows and models.
     */
    override fun onPause() {
        super.onPause()
        mMergeList.forEachIndexed { index, model ->
            if (model.mediaPlayer != null && model.mediaPlayer!!.isPlaying) {
                model.mediaPlayer?.pause()
                findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(index)
                    .findViewById<QMUIAlphaImageButton>(R.id.qib_play1)
                    .setImageResource(R.mipmap.ic_play1)
            }
        }
    }

    /**
     * Disposes only the last FFmpeg subscriber and releases every player that is still held.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRxFFmpegSubscriber?.dispose()
        mMergeList.forEach { it.mediaPlayer?.release() }
    }
}
