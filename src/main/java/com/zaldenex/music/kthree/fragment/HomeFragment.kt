/*
 * Home screen of feature buttons where every tap is routed through a video ad before anything
 * opens. A tap only stores a numeric code in clickPos and calls showVideoAd. When the ad closes,
 * fragmentAdClose reads that code. It either starts an activity directly or launches the media
 * picker with the same number as its request code. The picker result then comes back to the
 * callback registered in onAttach, which uses the request code to open the matching editing
 * activity with the first picked file.
 */
package com.zaldenex.music.kthree.fragment

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.activity.AdjustActivity
import com.zaldenex.music.kthree.activity.AudioActivity
import com.zaldenex.music.kthree.activity.CropActivity
import com.zaldenex.music.kthree.activity.FadeActivity
import com.zaldenex.music.kthree.activity.LuyinActivity
import com.zaldenex.music.kthree.activity.MergeActivity
import com.zaldenex.music.kthree.activity.MixActivity
import com.zaldenex.music.kthree.activity.SpeedActivity
import com.zaldenex.music.kthree.activity.TextActivity
import com.zaldenex.music.kthree.activity.TransformActivity
import com.zaldenex.music.kthree.activity.VoiceActivity
import com.zaldenex.music.kthree.activity.VolumeActivity
import com.zaldenex.music.kthree.ad.AdFragment
import com.zaldenex.music.kthree.entity.PickerMediaParameter
import com.zaldenex.music.kthree.view.PickerMediaContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : AdFragment() {
    /**
     * Feature code chosen by the last tap. It stays -1 when nothing is pending, is read only after
     * the ad closes, and is then reset.
     */
    private var clickPos = -1
    private lateinit var pickerMedia: ActivityResultLauncher<PickerMediaParameter>
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach because activity-result launchers must be registered before the
        // fragment is started, and fragmentAdClose launches this one later.
        pickerMedia = registerForActivityResult(PickerMediaContract()) {
            // If the picker is cancelled, nothing happens. Otherwise only the first selected item
            // is used.
            if (it.isPicker) {
                val model = it.resultData[0]
                // The code echoes the one set at launch. For example, requestCode(2) from the
                // format button returns here as 2 and opens TransformActivity. Codes with no
                // branch are ignored.
                when (it.requestCode) {
                    1 -> CropActivity.show(context, model)
                    2 -> TransformActivity.show(context, model)
                    3 -> TextActivity.show(context, model)
                    4 -> AudioActivity.show(context, model)
                    5 -> VoiceActivity.show(context, model)
                    6 -> SpeedActivity.show(context, model)
                    7 -> FadeActivity.show(context, model)
                    8 -> AdjustActivity.show(context, model)
                    13 -> VolumeActivity.show(context, model)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initKotlinWidget() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle("特色功能")
        // Each button records its feature code and defers navigation until the ad closes. The crop
        // button sets 1, which later opens the audio picker and then CropActivity.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_crop).setOnClickListener {
            clickPos = 1
            showVideoAd()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_merge).setOnClickListener {
            clickPos = 9
            showVideoAd()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_add).setOnClickListener {
            clickPos = 12
            showVideoAd()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_voice).setOnClickListener {
            clickPos = 5
            showVideoAd()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_format).setOnClickListener {
            clickPos = 2
            showVideoAd()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_sound).setOnClickListener {
            clickPos = 13
            showVideoAd()
        }
    }

    override fun fragmentAdClose() {
        // Posting to the top bar runs the dispatch on the UI thread's message queue after the
        // ad-close callback has returned.
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).post {
            if (clickPos != -1) {
                // Empty extras, so the activities started below receive no intent parameters.
                val pairs = emptyArray<Pair<String, Any?>>()
                when (clickPos) {
                    1 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(1))//剪切
                    2 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(2))//格式
                    3 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(3))//音频文字
                    5 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(5))//转换音色
                    6 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(6))//速度
                    // Codes 9 to 12 open their activity directly without picking a file. Codes 10
                    // and 12 both open MixActivity.
                    9 -> AnkoInternals.internalStartActivity(requireActivity(), MergeActivity::class.java, pairs)//合并
                    10 -> AnkoInternals.internalStartActivity(requireActivity(), MixActivity::class.java, pairs)//混合
                    11 -> AnkoInternals.internalStartActivity(requireActivity(), LuyinActivity::class.java, pairs)//录音
                    12 -> AnkoInternals.internalStartActivity(requireActivity(), MixActivity::class.java, pairs)//伴奏
                    13 -> pickerMedia.launch(PickerMediaParameter().audio().requestCode(13))//音量
                }
            }
            // Reset after every close, so a later ad close with no new tap launches nothing.
            clickPos = -1
        }
    }
}
