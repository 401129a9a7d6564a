/*
 * Lists the audio files in the app's audio folder and lets each row be deleted, renamed or shared.
 * When the view is set up, it registers with EventBus, builds the adapter once per view, and loads
 * files only if MANAGE_EXTERNAL_STORAGE is granted. Otherwise it shows the placeholder image. An
 * UpdateDataEvent reloads the list. Each load or delete ends with updateEmptyView, which keeps the
 * placeholder image in step with the row count.
 */
package com.zaldenex.music.kthree.fragment

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zaldenex.music.kthree.App
import com.zaldenex.music.kthree.R
import com.zaldenex.music.kthree.ad.AdFragment
import com.zaldenex.music.kthree.adapter.WorkAdapter
import com.zaldenex.music.kthree.entity.MediaModel
import com.zaldenex.music.kthree.entity.UpdateDataEvent
import com.zaldenex.music.kthree.util.FileUtils
import com.zaldenex.music.kthree.util.MediaUtils
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkFragment : AdFragment() {

    /**
     * Set by initAdapter and cleared in onDestroyView, so it is null only while the fragment has
     * no view.
     */
    private var mAdapter: WorkAdapter? = null

    override fun initKotlinWidget() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("文件")

        // EventBus throws if a subscriber registers twice, so registration happens only when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (mAdapter == null) {
            initAdapter()
        }

        if (XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadData()
        } else {
            // Without the permission no load runs: the loading view is hidden and the placeholder
            // image is shown instead.
            requireView().findViewById<QMUIEmptyView>(R.id.empty_work).hide()
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        }
    }

    private fun initAdapter() {
        mAdapter = WorkAdapter()
        // Only these three child views report clicks to the listener below; the handler dispatches
        // on their ids.
        mAdapter!!.addChildClickViewIds(R.id.rename, R.id.delete, R.id.share)
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.getItem(position)
            when (view.id) {
                R.id.delete -> if (item != null) {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("确定删除此文件？")
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            // The row is looked up again at confirm time, using the position
                            // captured when delete was tapped.
                            val model = mAdapter!!.getItem(position)
                            // The file is removed from storage before its row leaves the list. The
                            // empty image is then updated, because the list may now be empty.
                            FileUtils.delFile(model.path)
                            mAdapter!!.remove(model)
                            updateEmptyView()
                        }.show()
                }

                R.id.rename -> if (item != null) {
                    val builder = QMUIDialog.EditTextDialogBuilder(mContext)
                    // Pre-fill with the file name without its extension
                    builder.setDefaultText(item.name.substring(0, item.name.lastIndexOf(".")))
                    builder
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }.addAction("确定") { d, _ ->
                            val text = builder.editText.text.toString()
                            // An empty name keeps the dialog open and shows a toast; the dialog is
                            // dismissed only once a name is given.
                            if (text.isEmpty()) {
                                Toast.makeText(requireActivity(), "请输入名称", Toast.LENGTH_SHORT).show()
                            } else {
                                d.dismiss()
                                // The new path keeps the old extension under the audio folder. For
                                // example, "song.mp3" renamed to "a" becomes audioPath + "/a.mp3".
                                // The returned file's name and path are written back into the
                                // item, and setData redraws that one row.
                                FileUtils.renameFile(
                                    item.path,
                                    App.getContext().audioPath + "/" + text + item.name.substring(item.name.lastIndexOf("."))
                                ).also {
                                    item.name = it.name
                                    item.path = it.absolutePath
                                    mAdapter?.setData(position, item)
                                }
                            }
                        }
                        .show()
                }

                R.id.share -> if (item != null) {
                    FileUtils.shareFile(context, item.path)
                }
            }
        }
        // Change animations are turned off, so a row updated by setData after a rename redraws
        // without a crossfade.
        requireView().findViewById<RecyclerView>(R.id.recycler_work).layoutManager = LinearLayoutManager(mContext)
        (requireView().findViewById<RecyclerView>(R.id.recycler_work).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.recycler_work).adapter = mAdapter
    }

    private fun loadData() {
        MediaUtils.loadAudios(
            mActivity,
            App.getContext().audioPath,
            object : MediaUtils.LoadMediaCallback {
                // Replaces the whole list with the loaded files, hides the loading view, then
                // updates the placeholder image.
                override fun callback(mediaModels: ArrayList<MediaModel>) {
                    mAdapter?.setNewInstance(mediaModels)
                    requireView().findViewById<QMUIEmptyView>(R.id.empty_work).hide()
                    updateEmptyView()
                }
            })
    }

    /**
     * The placeholder image is shown when there is no adapter or it has zero items, and hidden
     * otherwise.
     */
    fun updateEmptyView() {
        if (mAdapter == null) {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        } else if (mAdapter!!.getItemCount() > 0) {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
        }
    }

    /**
     * MAIN thread mode means the reload and its view changes run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshEvent(event: UpdateDataEvent) {
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_work
    }

    /**
     * Without a view the tab takes no event, and its next view gets a new adapter.
     */
    override fun onDestroyView() {
        // This undoes the registration made in initKotlinWidget.
        EventBus.getDefault().unregister(this)
        mAdapter = null
        super.onDestroyView()
    }
}
