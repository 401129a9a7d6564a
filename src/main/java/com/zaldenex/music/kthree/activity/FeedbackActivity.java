/*
 * Feedback screen with a contact field and a feedback text field. FeedbackActivity_ViewBinding
 * fills the fields and routes submit taps to onViewClick. The top bar's back button closes the
 * screen. Submit checks both fields and shows a tip; nothing in this class sends the text
 * anywhere.
 */
package com.zaldenex.music.kthree.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 反馈意见
 */
public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.etphonenum)
    EditText etphonenum;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        topBar.setTitle("建议反馈");
        topBar.addLeftImageButton(R.mipmap.back_icon, R.id.top_bar_left_image).setOnClickListener(v -> finish());

    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            // Both fields are required. TextUtils.isEmpty treats null and zero-length text as
            // empty, so text made only of spaces still passes.
            if (TextUtils.isEmpty(etphonenum.getText()) || TextUtils.isEmpty(etContent.getText())) {
                showNormalTip(etContent, "请先填写意见或者联系方式");
            } else {
                showSuccessTip(etContent, "提交成功");
                etContent.setText("");
                finish();
            }
        }
    }
}
