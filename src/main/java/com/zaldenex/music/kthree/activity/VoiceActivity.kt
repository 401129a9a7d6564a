/*
 * Applies one of six voice effects to a picked audio file and saves the result as a new file in
 * the app's audio folder. The effect grid sets mVoice, which starts at the first entry, 男声. The
 * save button shows the reward video, and its close callback posts save, which runs ffmpeg with
 * the effect's filter through saveWithFFmpeg. The subscriber is kept so onDestroy can dispose a
 * running conversion.
 */
package com.zaldenex.music.kthree.activity

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdActivity
import com.zaldenex.music.kthree.adapter.TransformTypeAdapter
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.entity.TransformTypeModel
import com.zaldenex.music.kthree.util.FileUtils

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_voice.*

import org.jetbrains.anko.internals.AnkoInternals

/** 转换音色: the picked file through the chosen voice effect (an ffmpeg audio filter), saved in its own format. */
class VoiceActivity : AdActivity() {

    companion object {
        // Pitch shifts resample to 44.1 kHz first, play that at another rate and restore the tempo.
        private val VOICES = arrayListOf(
            TransformTypeModel("男声", "aresample=44100,asetrate=35280,aresample=44100,atempo=1.25"),
            TransformTypeModel("女声", "aresample=44100,asetrate=55125,aresample=44100,atempo=0.8"),
            TransformTypeModel("童声", "aresample=44100,asetrate=66150,aresample=44100,atempo=0.6667"),
            TransformTypeModel("回声", "aecho=0.8:0.88:60:0.4"),
            TransformTypeModel("颤音", "vibrato=f=6:d=0.5"),
            TransformTypeModel("电话", "highpass=f=300,lowpass=f=3400"))

        fun show(context: Context?, model: MediaModel) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, VoiceActivity::class.java, arrayOf("Model" to model))
            }
        }
    }

    private lateinit var mMediaModel: MediaModel
    private var mVoice = VOICES[0]
    private var mRxFFmpegSubscriber: RxFFmpegSubscriber? = null

    override fun getContentViewId(): Int = R.layout.activity_voice

    override fun init() {
        topBar.setTitle("转换音色")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val model = intent.getParcelableExtra<MediaModel>("Model")
        if (model == null) {
            finish()
            return
        }
        mMediaModel = model
        tv_title.text = model.name
        val adapter = TransformTypeAdapter(VOICES)
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.updateCheckPosition(position)) {
                mVoice = adapter.getItem(position)
            }
        }
        recycler_voice.layoutManager = GridLayoutManager(this, 3)
        recycler_voice.adapter = adapter
        qib_save.setOnClickListener { showVideoAd() }
        showSecondPageAd_TwoBanner(bannerView, bannerView2)
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        topBar.post { save() }
    }

    private fun save() {
        showLoadingC("转换中")
        // The source file's suffix is kept, and ffmpeg picks the output format from it.
        val savePath = App.getContext().audioPath + "/" + FileUtils.getRandomFileName() + FileUtils.getSuffix(mMediaModel.name)
        val commandList = RxFFmpegCommandList()
            .append("-i").append(mMediaModel.path)
            .append("-vn").append("-af").append(mVoice.cmd)
            .append(savePath)
        mRxFFmpegSubscriber = saveWithFFmpeg(commandList, savePath, topBar)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxFFmpegSubscriber?.dispose()
    }
}
