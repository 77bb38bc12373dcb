/*
 * Shows one bundled HTML page in a WebView, chosen by the launching intent's action, with the
 * privacy policy and terms of service as named cases and the licenses page as the fallback.
 * initWebView must run after setContentView because it looks up the view and installs a client.
 * That client retries a failed load from the cache, and onDestroy destroys the WebView.
 */
package com.soltalor.launcher.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;

public class PrivacyPolicyActivity extends ToolBarActivity {
    WebView webView = null;

    /* ACTIVITY FUNCS */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        initWebView();

        Intent intent = getIntent();
        String action = null;
        // A null intent or any unmatched action, including null, falls through to the licenses
        // page.
        if (intent != null) action = intent.getAction();

        String url;
        if (TextUtils.equals("Privacy_Policy", action)) {
            url = "file:///android_asset/ndev_apps_privacy_policy.html";
        } else if (TextUtils.equals("terms_of_service", action)) {
            url = "file:///android_asset/ndev_terms_of_service.html";
        } else {
            url = "file:///android_asset/licenses.html";
        }

        webView.loadUrl(url);
    }

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);
        // JavaScript is enabled for whichever asset page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // 페이지 로딩 시작
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            int mode = view.getSettings().getCacheMode();
        }

        // 페이지 로딩 끝
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        // 웹뷰 에러
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On an error with the default cache mode, the mode switches to cache-else-network and
            // the same URL is reloaded. Because the mode is then no longer LOAD_DEFAULT, a second
            // error does not retry again, so there is at most one retry.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The WebView is destroyed and the field nulled after super.onDestroy, so nothing
            // keeps a reference to the destroyed view.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void setupWindowInsets(@Nullable View decorView) {
        super.setupWindowInsets(webView);
    }
}
