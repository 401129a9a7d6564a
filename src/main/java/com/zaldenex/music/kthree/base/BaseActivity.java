/*
 * Every screen goes through onCreate here: it sets the layout from getContentViewId, binds
 * ButterKnife views and then calls init, so subclasses can use their views inside init. At most
 * one loading dialog is kept, in mLoading. Tips dismiss themselves after a delay, and onDestroy
 * closes any dialog still open.
 */
package com.zaldenex.music.kthree.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Activity base: sets the layout, binds views with ButterKnife, then calls init(); loading and tip dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both point at this activity and are set before init, so subclasses can use them there.
     */
    protected Context mContext;
    protected Activity mActivity;
    private QMUITipDialog mLoading;
    private QMUITipDialog mTip;

    protected abstract int getContentViewId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        init();
    }

    public void showLoading(String msg) {
        showLoading(msg, true);
    }

    /**
     * Same as showLoading, but back cannot cancel it.
     */
    public void showLoadingC(String msg) {
        showLoading(msg, false);
    }

    private void showLoading(String msg, boolean cancelable) {
        // Hiding first keeps at most one loading dialog: a second call replaces the first instead
        // of stacking.
        hideLoading();
        mLoading = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(cancelable);
        mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    public void showNormalTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showSuccessTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    public void showErrorTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    /**
     * The tip closes itself after 1.5 s, or with the screen.
     */
    private void showTip(View view, int iconType, String msg) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        mTip = tip;
        tip.show();
        // The dismiss is posted on the given view's queue. mTip holds only the newest tip, which
        // is the one onDestroy closes.
        view.postDelayed(tip::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (mTip != null) {
            mTip.dismiss();
        }
        super.onDestroy();
    }
}
