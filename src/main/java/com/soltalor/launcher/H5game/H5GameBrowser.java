/*
 * Hosts a web game in a full-screen WebView activity that is configured in onCreate and torn down
 * in onDestroy. WebViewClient callbacks drive the overridable hooks and a loading dialog. The
 * dialog is created at each page start and dismissed when a loaded resource URL contains a
 * configured keyword. Every request passes a whitelist check and a blacklist check by URL
 * substring, and a rejected request gets an empty response. Script prompts carrying a "js" URI
 * with the configured authority and arg1=gameover reach a GameOverListener. The Back key pauses
 * the WebView behind a confirm dialog, whose dismissal resumes it and finishes the activity if the
 * user confirmed.
 */
package com.soltalor.launcher.H5game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.util.NetworkUtil;
import com.midelor.util.Themes;
import com.umeng.analytics.MobclickAgent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * 简单封装部分webview控件设置，和生命周期控制
 */
@SuppressLint("Registered")
public class H5GameBrowser extends ToolBarActivity {
    /**
     * Guards every Log.d call in this class, so all debug logging is off while it stays false.
     */
    private final static Boolean debugLogging = false;

    private WebView webView;
    private WebSettings webSettings;
    /**
     * Latest dialog from showLoadingDialog; checkLoadingKeywords and onDestroy dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Static, so it is shared by every instance; applyCacheMode treats "Cachemode_Cache" and
     * "Cachemode_Online" specially and any other value as cache-first.
     */
    private static String cacheMode = "Cachemode_Cache";
    /**
     * Set by the confirm button and read by onExitDialogDismissed; it carries the user's choice
     * from the button handler to the dismiss listener.
     */
    private boolean exitRequested = false;

    public WebView getWebView() {
        return webView;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    /**
     * 设置状态栏透明
     *
     * @param activity
     */
    public void setStatusBarTransparent(Activity activity) {
        // On notched screens the content stays below a solid black status bar; otherwise the
        // layout extends under the bar, which is made transparent and hidden by the fullscreen
        // flag.
        if (NotchScreenHelper.hasNotchScreen(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0及以上
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.BLACK);
            }
        } else {
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            Window window = activity.getWindow();
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content draw into the status bar area
            // without relayout when the bar shows or hides.
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0及以上
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * (可覆写方法)页面加载出错后加载结束
     */
    public void onPageLoadFailed() {
    }

    ;

    /**
     * (可覆写方法)游戏页面加载开始
     */
    public void onPageStart() {
    }

    ;

    /**
     * (可覆写方法)页面正常加载完成
     */
    public void onPageLoaded() {
    }

    ;

    /**
     * (可覆写方法)游戏页面加载资源中
     */

    public void onResourceLoaded(String url) {
    }

    public void applySettingTheme() {
        AppUtil.attachToView(this, "setting", (ViewGroup) getWindow().getDecorView());
    }

    /**
     * Order matters: the layout must be inflated before findViewById, and init() reads both
     * webView and webSettings, so both are assigned first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_game);
        setStatusBarTransparent(this);

        webView = findViewById(R.id.E1);
        webSettings = webView.getSettings();
        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a showing loading dialog from outliving the finishing activity's
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webView != null) {
            // Removes any JavaScript interfaces registered under these names before the view is
            // torn down.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // Swaps in an empty document so the game's scripts stop running before destroy, then
            // drops the back history.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            // The view is detached from its parent before destroy(), and the field is cleared so
            // later lifecycle code does not touch a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so it does not finish the activity directly; it pauses the
        // game and asks first, and any other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.onPause();
            showExitDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void onExitConfirmed(DialogInterface dlg, int whichButton) {
        // dismiss() is called before the flag is set, but Dialog delivers the dismiss listener as
        // a posted message, so onExitDialogDismissed still sees true.
        dlg.dismiss();
        exitRequested = true;
    }

    private void onExitCancelled(DialogInterface dlg, int whichButton) {
        dlg.dismiss();
        // Re-creates the loading dialog while loading is still pending, meaning it is enabled and
        // no keyword resource has arrived since the last page start.
        if (loadingDialogEnabled && !loadingKeywordSeen) {
            showLoadingDialog();
        }
        exitRequested = false;
    }

    private void onExitDialogDismissed(DialogInterface dialog) {
        // Runs after either button, because the exit dialog is not cancelable; it resumes the
        // WebView paused in onKeyDown and finishes only on confirm.
        webView.onResume();
        if (exitRequested) {
            finish();
            exitRequested = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume below so the analytics agent sees each foreground session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * cacheMode must not be null, because a String switch throws NullPointerException on null.
     * Example: with "Cachemode_Cache" and no network at init time, cached game assets are used and
     * the network is only a fallback. Connectivity is checked once, when this runs.
     */
    private void applyCacheMode(WebSettings webSettings) {
        switch (cacheMode) {
            case "Cachemode_Cache":
                if (NetworkUtil.isNetworkAvailable()) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                break;
            case "Cachemode_Online":
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                break;
            default:
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                break;
        }
    }

    /**
     * Expects webView and webSettings to be assigned; it applies every setting before attaching
     * the clients.
     */
    private void init() {
        // 设置是否支持JS
        webSettings.setJavaScriptEnabled(true);

        // 设置是否支持DOM
        webSettings.setDomStorageEnabled(true);

        //启用网页插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //设置渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages loaded over https also load http subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        /**
         * 扩大比例的缩放
         */
        webSettings.setUseWideViewPort(true);
        // With the wide viewport, pages are laid out at their viewport meta width and then zoomed
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启 Database storage API 功能
        webSettings.setDatabaseEnabled(true);

        // 隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        //允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);

        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        //设置缓存模式
        applyCacheMode(webSettings);

        // 配置 WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            private boolean pageLoaded = false;
            private boolean loadError = false;
            private boolean pageStarted = false;

            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                // Each resource URL is first matched against the loading keywords, which may
                // dismiss the dialog, and is then handed to the onResourceLoaded hook.
                checkLoadingKeywords(url);
                onResourceLoaded(url);
                if (debugLogging) {
                    Log.d("H5PreLoad", "" + url);
                }
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // loadError is set by onReceivedError during this load, so a failed load reports
                // onPageLoadFailed instead of onPageLoaded. It is cleared so the next load starts
                // clean.
                if (!loadError) {
                    pageLoaded = true;
                    onPageLoaded();
                } else {
                    onPageLoadFailed();
                }
                loadError = false;
            }

            // Each page start clears the keyword flag and shows a new dialog_h5_game dialog.
            // checkLoadingKeywords dismisses it when a matching resource loads.
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                pageStarted = false;
                // The hook runs before the new dialog appears, and the keyword flag is reset so
                // that onExitCancelled re-shows the dialog until this page's keyword resource
                // loads.
                onPageStart();
                loadingKeywordSeen = false;
                showLoadingDialog();
                super.onPageStarted(webView, url, favicon);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // The 404 check and the "ERR" check are independent, so both may rewrite the body.
                // For example, a description such as "net::ERR_INTERNET_DISCONNECTED" matches the
                // second.
                if (errorCode == 404) {
                    webView.loadUrl("javascript:document.body.innerHTML=\"" + "connection fails！" + "\"");
                }
                if (description.contains("ERR")) {
                    webView.loadUrl("javascript:document.body.innerHTML=\"" + "connection fails！" + "\"");
                }
                // Makes the following onPageFinished report onPageLoadFailed instead of
                // onPageLoaded.
                loadError = true;
                pageLoaded = false;
            }

            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // WebView calls this off the UI thread, so onRequestAllowed overrides run there
                // too. A passing request returns super's result so WebView fetches it normally,
                // and a rejected one gets a response with null MIME type, encoding and data.
                if (isAllowedRequest(webResourceRequest) && !isBlockedRequest(webResourceRequest)) {
                    //放行请求
                    onRequestAllowed(webView, webResourceRequest);
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                } else {
                    return new WebResourceResponse(null, null, null);
                }
            }
        });

        // 配置 WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (debugLogging) {
                    Log.d("H5Game", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
                }
                return super.onConsoleMessage(consoleMessage);
            }

            //覆写alert，直接确认，防止弹出不可用的alert
            public boolean onJsAlert(WebView view, String url, String message, JsResult result){
                // Confirms at once so a page alert never blocks the game on a dialog.
                result.confirm();
                return true;
            }
            //覆写prompt
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if(gameOverListener != null) {
                    Uri uri = Uri.parse(message);
                    if ("js".equals(uri.getScheme())) {
                        if (jsAuthority != null && jsAuthority.equals(uri.getAuthority())) {
                            if ("gameover".equals(uri.getQueryParameter("arg1"))) {
                                gameOverListener.onGameOver();
                                result.confirm(null);
                                return true;
                            }
                        }
                        result.cancel();
                        return true;
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (debugLogging) {
                    Log.d("H5PageProgress", "" + newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (debugLogging) {
                    Log.d("H5PageTitle", "网页标题:" + title);
                }
            }
        });
    }

    /**
     * Substring patterns consulted by isAllowedRequest only while useWhitelist is true.
     */
    private String[] allowedUrls = {};
    private boolean useWhitelist = false;

    /**
     * 链式配置缓存模式、游戏结束回调、加载弹窗关键字和URL白名单
     */
    public class BrowserSettingHelper {

        /**
         * Stores the array reference itself; matching is by substring anywhere in the URL. Each
         * helper method returns this so calls can be chained.
         */
        public BrowserSettingHelper enableWhitelist(String[] urls){
            useWhitelist = true;
            allowedUrls = urls;
            return this;
        }

        /**
         * Only turns the dialog on; it first appears at the next page start. A null keyword array
         * leaves it showing until something else replaces or dismisses it.
         */
        public BrowserSettingHelper enableLoadingDialog(Context context, String[] keywords){
            loadingDialogEnabled = true;
            H5GameBrowser.this.context = context;
            loadingKeywords = keywords;
            return this;
        }

        /**
         * Both values are needed, because with a null authority every "js" prompt is cancelled and
         * onGameOver never fires.
         */
        public BrowserSettingHelper configureGameOver(String jsAuthority, GameOverListener gameOverListener){
            H5GameBrowser.this.gameOverListener = gameOverListener;
            H5GameBrowser.this.jsAuthority = jsAuthority;
            return this;
        }

        /**
         * The mode is stored in a static field that applyCacheMode reads only from init() in
         * onCreate, so it affects browsers created afterwards, not one already created.
         */
        public BrowserSettingHelper setCacheMode(String mode){
            cacheMode = mode;
            return this;
        }

    }

    private String[] blockedUrls = {};
    private boolean useBlacklist = false;

    /**
     * A URL is blocked when it contains any entry, checked only when useBlacklist is on and
     * Utilities.ATLEAST_LOLLIPOP holds; otherwise nothing is blocked.
     */
    private boolean isBlockedRequest(WebResourceRequest webResourceRequest){
        if(useBlacklist){
            if(Utilities.ATLEAST_LOLLIPOP && blockedUrls != null){
                for (String blockedUrl : blockedUrls) {
                    if(webResourceRequest.getUrl().toString().contains(blockedUrl)) {
                        return true;
                    }
                }
                if(debugLogging){
                    Log.d("H5BlackList", webResourceRequest.getUrl().toString() + " not in blacklist");
                }
            }
        }
        return false;
    }

    /**
     * Hook for each request that passed both filters; by default it does nothing.
     */
    public void onRequestAllowed(WebView webView, WebResourceRequest webResourceRequest){}

    /**
     * Example: with allowedUrls {"assets"}, ".../assets/a.png" passes and ".../index.html" is
     * refused. An empty array refuses everything, while a null array, or ATLEAST_LOLLIPOP being
     * false, lets every request through.
     */
    private boolean isAllowedRequest(WebResourceRequest webResourceRequest){
        if(useWhitelist) {
            if (Utilities.ATLEAST_LOLLIPOP) {
                if (allowedUrls != null) {
                    for (String allowedUrl : allowedUrls) {
                        if (webResourceRequest.getUrl().toString().contains(allowedUrl)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private Context context = null;

    private boolean loadingDialogEnabled = false;
    private String[] loadingKeywords = null;
    /**
     * Reset at each page start, set here on a keyword match and read by onExitCancelled.
     */
    private boolean loadingKeywordSeen = false;

    private void checkLoadingKeywords(String url){
        // Does nothing until a loading dialog has been created. Example: with keywords
        // {"main.js"}, a resource ".../main.js?v=2" sets the flag and dismisses the dialog.
        if(loadingKeywords != null && loadingDialogEnabled && loadingDialog != null){
            for(String keyword : loadingKeywords){
                if(url.contains(keyword)) {
                    loadingKeywordSeen = true;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }
    /**
     * Receives the game-over signal parsed from script prompts in onJsPrompt.
     */
    public interface GameOverListener{
        void onGameOver();
    }

    private GameOverListener gameOverListener = null;

    /**
     * Authority a prompt URI must carry, compared with equals, before arg1 is inspected.
     */
    private String jsAuthority = null;

    private void showExitDialog() {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(webView.getContext(), Themes.getDialogTheme(this));
        dialog.setMessage("Do you want to exit this game?")
        .setPositiveButton(android.R.string.yes, this::onExitConfirmed)
        .setNegativeButton(android.R.string.cancel, this::onExitCancelled)
        .setOnDismissListener(this::onExitDialogDismissed);
        // Not cancelable, so only the two buttons close it, and each of them dismisses it, which
        // triggers onExitDialogDismissed.
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Creates a fresh dialog on each call and keeps only the latest one in loadingDialog.
     */
    private void showLoadingDialog(){
        // Does nothing unless enableLoadingDialog was called. Any dialog still showing is
        // dismissed first so that only one is on screen, and the new one is not cancelable, so the
        // user cannot close it.
        if(loadingDialogEnabled) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this, Themes.getDialogTheme(this));
            dialog.setView(R.layout.dialog_h5_game).setCancelable(false);
            loadingDialog = dialog.create();
            loadingDialog.show();
        }
    }

}
