/*
 * Shows the privacy policy page in a WebView and keeps the loading view up until the page
 * finishes. The Chinese page loads when the language file is "zh", and the English page loads for
 * every other language.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

public class PolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        titleView.setTitleText(R.string.policy_title);

        showLoading();

        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished(view, url);
                // This is the only place that dismisses the loading view shown before the page
                // began to load.
                dismissLoading();
            }
        });

        if (Global.getInstance().languageModel.fileName.equals("zh")) {
            webView.loadUrl("https://web.policy.example/app/privacy.html");
        } else {
            webView.loadUrl("https://web.policy.example/app/privacy_en.html");
        }
    }
}
