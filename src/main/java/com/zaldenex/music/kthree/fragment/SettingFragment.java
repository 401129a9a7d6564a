/*
 * Settings screen fragment. init titles the bar and sets the personalized-recommendation icon from
 * the state TTAdManagerHolder reports. It shows that toggle only when the channel string resource
 * equals "vivo". One click handler serves four views and dispatches on the clicked view's id. The
 * toggle flips the stored state, icon and toast together, and the other three rows open feedback
 * or one of two policy pages.
 */
package com.zaldenex.music.kthree.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.activity.FeedbackActivity;
import com.zaldenex.music.kthree.activity.PrivacyActivity;
import com.zaldenex.music.kthree.ad.TTAdManagerHolder;
import com.zaldenex.music.kthree.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 设置页
 */

public class SettingFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void init() {
        topBar.setTitle("我的");

        // The icon is set from the stored flag on each init, so a recreated view starts out
        // matching the saved state.
        boolean state = TTAdManagerHolder.getNoticeState();
        if (state) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }

        // Visibility depends on the build channel string. In any other channel the toggle is GONE,
        // so it takes no layout space and cannot be clicked.
        String channel = getString(R.string.channel);
        if ("vivo".equals(channel)) {
            qib_user_notice.setVisibility(View.VISIBLE);
        } else {
            qib_user_notice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.qib_user_notice, R.id.feedback,R.id.policy, R.id.layoutPrivacy })
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.qib_user_notice:
                // The state is read fresh from the holder rather than from the icon, so the new
                // value is the inverse of what is stored. For example, true becomes false, with
                // the closed icon and the "disabled" toast.
                boolean state = TTAdManagerHolder.getNoticeState();
                if (state) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    TTAdManagerHolder.updateNotice(false);
                    Toast.makeText(getActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    TTAdManagerHolder.updateNotice(true);
                    Toast.makeText(getActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.feedback://反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.layoutPrivacy:
                // The privacy row opens the privacy policy and the policy row the user agreement.
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowPolicy);
                break;
            case R.id.policy:
                PrivacyActivity.showRule(getContext(), PrivacyActivity.ShowUserAgreement);
                break;
        }
    }
}
