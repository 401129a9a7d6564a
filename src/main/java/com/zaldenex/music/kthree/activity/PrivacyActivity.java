/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type" extra
 * that showRule puts into the Intent. The user agreement is a bundled asset page. The policy is
 * requested from the server and falls back to a bundled asset on an error or an empty answer.
 * After each page finishes loading, two JavaScript functions are called to insert the company name
 * and the app name from string resources.
 */
package com.zaldenex.music.kthree.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.base.BaseActivity;
import com.zaldenex.music.kthree.entity.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.ResourceObserver;

import rxhttp.wrapper.param.RxHttp;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    /**
     * 展示隐私政策
     */
    public static final int ShowPolicy = 0;

    /**
     * 展示用户协议
     */
    public static final int ShowUserAgreement = 1;

    /**
     * Any Context can start this screen. init reads the "type" extra with ShowPolicy as the
     * default, so any other value, for example 1 or 5, shows the user agreement.
     */
    public static void showRule(Context context, int key) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", key);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.privacy_ui;
    }

    @Override
    protected void init() {
        int type = getIntent().getIntExtra("type", ShowPolicy);
        //设置webview支持JavaScript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for the evaluateJavascript calls in onPageFinished. UTF-8 is used
        // for pages that declare no encoding of their own.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            //页面加载完成后执行JS
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both calls run after every finished load, whether policy or agreement. Each name
                // is placed inside single quotes in the script text, and the loaded page must
                // define setCompany and textModify for the text to change. Results are ignored.
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                //此处为 js 返回的结果
                            }
                        });
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                //此处为 js 返回的结果
                            }
                        });
            }
        });

        if (type == ShowPolicy) {
            topBar.setTitle("隐私政策");
            getPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }

        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
    }

    private void getPolicy() {
        showLoading("加载中...");
        // Posts the package name under the umengid key. The loading indicator is hidden in onNext,
        // onError and onComplete, so every outcome clears it.
        RxHttp.postForm("api/getPolicy")
                .add("umengid", "com.zaldenex.music.kthree")
                .asClass(PolicyModel.class)
                .to(RxLife.toMain(this))
                //感知生命周期，并在Activity/Fragment/ViewModel onDestroy时断开上游
                .subscribe(new ResourceObserver<PolicyModel>() {

                    @Override
                    public void onNext(@NonNull PolicyModel codeModel) {
                        hideLoading();
                        // Server text is used only with code 200, a non-null obj and a non-empty
                        // privContent. Every other case loads the bundled privacy_policy.html.
                        if (codeModel.code == 200) {
                            if (codeModel.obj != null) {
                                String privContent = codeModel.obj.privContent;
                                if (!TextUtils.isEmpty(privContent)) {
                                    // privContent is parsed by Html.fromHtml, and its plain string
                                    // form is loaded as text/html in UTF-8 with no base URL.
                                    webView.loadDataWithBaseURL(null, Html.fromHtml(privContent).toString(), "text/html", "UTF-8", null);
                                } else {
                                    webView.loadUrl("file:///android_asset/privacy_policy.html");
                                }
                            } else {
                                webView.loadUrl("file:///android_asset/privacy_policy.html");
                            }
                        } else {
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideLoading();
                        // Network or parse errors fall back to the same bundled page.
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }

                });
    }

}
