/*
 * Lists saved media by name and by the last-modified time of the file at each model's path. The
 * adapter starts with no data.
 */
package com.zaldenex.music.kthree.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.entity.MediaModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WorkAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * One formatter is created per adapter and used only while binding rows on the UI thread.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public WorkAdapter() {
        super(R.layout.item_work);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MediaModel model) {
        baseViewHolder.setText(R.id.tv_item1, model.getName());
        // File.lastModified gives 0 for a missing file, which formats as the epoch in the device's
        // time zone.
        baseViewHolder.setText(R.id.tv_item2, mSdf.format(new Date(new File(model.getPath()).lastModified())));
    }
}
