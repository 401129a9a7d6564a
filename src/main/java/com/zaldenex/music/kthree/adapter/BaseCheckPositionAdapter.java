/*
 * Adds a single checked position to a BaseQuickAdapter so subclasses can highlight one row in
 * convert. updateCheckPosition moves the mark and redraws only the old and new rows.
 * updateCheckData and getCheckData replace or read the item at the mark.
 */
package com.zaldenex.music.kthree.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Starts at 0 by default, so the first row counts as checked. A value outside 0..count-1 makes
     * getCheckData return null.
     */
    protected int baseCheckPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public boolean updateCheckPosition(int checkPosition) {
        if (baseCheckPosition == checkPosition) {
            return false;
        }
        // Example: with 3 items, 3 is rejected because 3 > 2, while 2 is accepted. Passing the
        // current position returns false and redraws nothing.
        if (checkPosition > getItemCount() - 1) {
            return false;
        }
        int temp = baseCheckPosition;
        baseCheckPosition = checkPosition;
        // Both rows are refreshed so the old row loses its highlight and the new row gains it.
        notifyItemChanged(temp);
        notifyItemChanged(baseCheckPosition);
        return true;
    }

    public void updateCheckData(T data) {
        if (baseCheckPosition >= 0) {
            setData(baseCheckPosition, data);
        }
    }

    public int getBaseCheckPosition() {
        return baseCheckPosition;
    }

    public T getCheckData() {
        if (baseCheckPosition >= 0 && baseCheckPosition < getItemCount()) {
            return getItem(baseCheckPosition);
        }
        return null;
    }
}
