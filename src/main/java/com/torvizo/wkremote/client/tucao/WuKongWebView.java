/*
 * Hosts a web page whose address comes from the "website" intent extra, and lets the page's
 * scripts drive the app through the "WKinterface" JavaScript object. Invoke dispatches named
 * commands to device scanning, IP entry, infrared control, live and on-demand playback, app
 * details, feedback and sharing. The active flag is set in onResume and cleared in onPause, and it
 * gates those calls; onPause also clears the WebView's cache, form data and history. Load errors
 * set hasError, and a tap on the error view clears it and reloads.
 */
package com.torvizo.wkremote.client.tucao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.fb.ConversationActivity;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.device.InputIpDialog.InputIpListener;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import org.json.JSONException;
import org.json.JSONObject;

public class WuKongWebView extends AboutActivity implements View.OnClickListener, InputIpListener {
    WebView webView;
    /**
     * Reset to false before each load or reload and set to true by showLoadError.
     */
    boolean hasError;
    LinearLayout progressBar;
    RelativeLayout errorView;
    /**
     * True while the activity is resumed; Invoke ignores every script call while it is false.
     */
    boolean active = true;
    private com.umeng.fb.FeedbackAgent feedbackAgent;
    /**
     * Created on the thread that builds the activity, so runnables posted from Invoke run there
     * instead of on the JavaScript bridge thread.
     */
    private Handler handler = new Handler();

    /**
     * Passed to ShareHelper for shares started from the page.
     */
    private ShareHelper.ShareCallback shareCallback = new ShareResultListener(this);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_tsukkomi);

        setBackClickListener(this);

        feedbackAgent = new com.umeng.fb.FeedbackAgent(this);
        com.umeng.fb.FeedbackAgent agent = feedbackAgent;
        // Starts syncing the default feedback conversation as soon as the page opens.
        agent.getDefaultConversation().sync(new com.umeng.fb.FeedbackSyncListener(agent));

        Intent intent = getIntent();
        String url = intent.getStringExtra("website");
        webView = (WebView) findViewById(R.id.wv_message);
        errorView = (RelativeLayout) findViewById(R.id.webview_message_error);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        progressBar = (LinearLayout) findViewById(R.id.webview_progressbar);
        webView.setBackgroundColor(getResources().getColor(R.color.webview_bg_color));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes this activity's @JavascriptInterface methods to the page as window.WKinterface;
        // Invoke is the only such method.
        webView.addJavascriptInterface(this, "WKinterface");
        webView.loadUrl(url);
        hasError = false;
        webView.setWebChromeClient(new TitleChromeClient(this));
        // Downloads are not handled inside the WebView; the link is handed to whichever app
        // handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new TucaoWebViewClient(this));
    }

    @Override
    public void onBackPressed() {
        // Goes back through page history first and leaves the activity only when no history
        // remains. onPause clears that history, so after a pause the back key leaves at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both name and params must be non-empty, and params must parse as a JSON object, even for
     * commands that ignore it such as "scandevice" and "feedback". A parse error is printed and
     * nothing runs. Unknown names do nothing.
     */
    @JavascriptInterface
    public void Invoke(String name, String params) {
        if (active) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(params)) {
                try {
                    JSONObject o = new JSONObject(params);
                    switch (name) {
                        // Commands that change the UI are posted to the handler instead of running
                        // on the calling thread.
                        case "scandevice":
                            handler.post(new FinishWithResultRunnable(this));
                            break;
                        case "finddevicebyip":
                            handler.post(new ShowInputIpDialogRunnable(this));
                            break;
                        case "hongwai":
                            handler.post(new StartIrControlRunnable(this));
                            break;
                        case "zhibo":
                            handler.post(new PlayHdLiveRunnable(this, o));
                            break;
                        // getString throws for any missing key, so a payload without itemname,
                        // vid, from, type or pic starts nothing. The source page is always passed
                        // as "push".
                        case "dianbo": {
                            Intent intent = new Intent(this, VideoDetailsTabAct.class);
                            String itemname = o.getString("itemname");
                            String vid = o.getString("vid");
                            String from = o.getString("from");
                            String type = o.getString("type");
                            String srcpage = "push";
                            String pic = o.getString("pic");

                            intent.putExtra("itemname", itemname);
                            intent.putExtra("vid", vid);
                            intent.putExtra("from", from);
                            intent.putExtra("type", type);
                            intent.putExtra("srcpage", srcpage);
                            intent.putExtra("pic", pic);

                            startActivity(intent);
                            com.umeng.analytics.MobclickAgent.onEvent(this, "tsukkomi_h5_player_video");
                            break;
                        }
                        // Opens the main activity with the package name trimmed of surrounding
                        // whitespace; an empty or missing packagename is ignored.
                        case "appdetail": {
                            String signup = o.optString("packagename");
                            if (!TextUtils.isEmpty(signup)) {
                                Intent intent = new Intent(this, MainActivity2.class);
                                intent.putExtra("um_message_flag", true);
                                intent.putExtra("key", "9");
                                intent.putExtra("baoming", signup.trim());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            break;
                        }
                        case "feedback":
                            com.umeng.fb.FeedbackAgent agent = feedbackAgent;
                            try {
                                Intent intent = new Intent();
                                // Starts the conversation screen from the feedback agent's own
                                // context; any failure is printed rather than thrown.
                                intent.setClass(agent.context, ConversationActivity.class);
                                agent.context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "ShareTimeline":
                        case "ShareAppMessage": {
                            // title defaults to the app name when absent. link is required, and a
                            // missing link throws and ends the call. content defaults to an empty
                            // string.
                            String title = o.optString("title", getString(R.string.app_name));
                            String url = o.getString("link");
                            String desc = o.optString("content");
                            if (name.equals("ShareTimeline")) {
                                // For a circle share, the content is passed as the title argument.
                                // Share type 12 matches the H5 circle success event in
                                // ShareListener, and 11 below matches the chat message event.
                                ShareHelper.getInstance().shareToCircle(this, desc, url, 12, shareCallback);
                                com.umeng.analytics.MobclickAgent.onEvent(this, "tsukkomi_h5_share_weixincircle");
                            }
                            if (name.equals("ShareAppMessage")) {
                                ShareHelper.getInstance().shareToWeixin(this, title, desc, url, 11, shareCallback);
                                com.umeng.analytics.MobclickAgent.onEvent(this, "tsukkomi_h5_share_weixin");
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.about_actionbar_back:
                onBackPressed();
                break;
            case R.id.webview_message_error:
                // Retrying clears the flag and the cache before reloading, so the page is fetched
                // again.
                hasError = false;
                clearWebCache();
                webView.reload();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        RemoteControlHelper.getInstance(this).onResume();
    }

    private void clearWebCache() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Script calls are ignored from here until onResume sets the flag again.
        active = false;
        clearWebCache();
        RemoteControlHelper.getInstance(this).onPause();
    }

    @Override
    public final void onDeviceSelected() {
        setResult(2456);
        finish();
    }

    // Read by TucaoWebViewClient.onPageFinished, which then shows the error view.
    static void showLoadError(WuKongWebView activity) {
        activity.hasError = true;
    }
}
