/*
 * Shows a three-column grid of the audio or video files found under shared storage (flag 2 means
 * video), once the storage permission is granted. The user can check up to the parameter's max.
 * Every result carries the PickerMediaParameter's request code, so the caller can tell which
 * request answered. Only confirm replaces the canceled result set at start.
 */
package com.zaldenex.music.kthree.activity;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.adapter.PickerMediaAdapter;
import com.zaldenex.music.kthree.base.BaseActivity;
import com.zaldenex.music.kthree.entity.PickerMediaParameter;
import com.zaldenex.music.kthree.util.MediaUtils;
import com.zaldenex.music.kthree.util.MyPermissionsUtils;
import com.zaldenex.music.kthree.util.ToastUtils;
import com.zaldenex.music.kthree.view.PickerMediaContract;

import java.util.ArrayList;

/**
 * Lists the audio (or video) files on shared storage; the confirm button returns the checked ones
 * in pick order. Back returns no pick, with the request code.
 */
public class PickerMediaActivity extends BaseActivity {

    private PickerMediaParameter mParameter;
    private PickerMediaAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_picker_media;
    }

    @Override
    protected void init() {
        mParameter = getIntent().getParcelableExtra(PickerMediaContract.PARAMETER);
        setResult(RESULT_CANCELED, new Intent().putExtra(PickerMediaContract.REQUEST_CODE, mParameter.getRequestCode()));
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle(mParameter.getFlag() == 2 ? "选择视频" : "选择音频");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        RecyclerView recycler = findViewById(R.id.recycler_picker);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
        MyPermissionsUtils.requestPermissionsTurn(this, () -> {
            showLoading("加载中");
            // The adapter is built in the list callback. Until then mAdapter stays null, which
            // confirm treats like an empty pick.
            MediaUtils.loadMedia(this, Environment.getExternalStorageDirectory(), mParameter.getFlag(), true, list -> {
                hideLoading();
                mAdapter = new PickerMediaAdapter(list, mParameter.getMax(), mParameter.getPickerData());
                // The toast names the limit: a max of 3 gives 最多选择3个.
                mAdapter.setListener(() -> ToastUtils.show("最多选择" + mParameter.getMax() + "个"));
                recycler.setAdapter(mAdapter);
            });
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private void confirm() {
        if (mAdapter == null || mAdapter.getCheckModels().isEmpty()) {
            ToastUtils.show("请选择文件");
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(PickerMediaContract.REQUEST_CODE, mParameter.getRequestCode())
                .putParcelableArrayListExtra(PickerMediaContract.RESULT_DATA, new ArrayList<>(mAdapter.getCheckModels())));
        finish();
    }
}
