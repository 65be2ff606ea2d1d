/*
 * Checks the web page screen's JavaScript bridge and link handling in Robolectric. setUp opens the
 * screen on a local address and takes the object registered as WKinterface on its WebView. Each
 * test calls that object or the WebView's client directly, then reads the intents and result code
 * Robolectric recorded.
 */
package com.torvizo.wkremote.client.tucao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WuKongWebViewTest {

    private WuKongWebView activity;
    private WuKongWebView bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WuKongWebView.class,
                new Intent().putExtra("website", "http://127.0.0.1:9/page/help")).setup().get();
        // the object the page reaches as window.WKinterface
        bridge = (WuKongWebView) shadowOf((WebView) activity.findViewById(R.id.wv_message)).getJavascriptInterface("WKinterface");
    }

    /** WKinterface.Invoke("dianbo", ...) opens the video's details screen as a push. */
    @Test
    public void pageCommandOpensItsScreen() {
        // The JSON carries item name, vid, source, type and picture; only vid and the push origin
        // are checked.
        bridge.Invoke("dianbo", "{\"itemname\":\"Harbour Lights\",\"vid\":\"t1001\",\"from\":\"tuzi\",\"type\":\"1\",\"pic\":\"p.png\"}");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsTabAct.class.getName(), next.getComponent().getClassName());
        assertEquals("t1001", next.getStringExtra("vid"));
        assertEquals("push", next.getStringExtra("srcpage"));
    }

    /** "scandevice" closes the page with result 2457 for the screen that opened it. */
    @Test
    public void scanDeviceReturns2457() {
        bridge.Invoke("scandevice", "{}");
        // Runs the main looper's posted work before the finish and result are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(2457, shadowOf(activity).getResultCode());
    }

    /** A link on the page's own host opens in the page; one to another host opens outside, away from the bridge. */
    @Test
    public void linksToOtherHostsOpenOutside() {
        WebView view = (WebView) activity.findViewById(R.id.wv_message);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the client took the URL itself; for the page's own host it then loads it in
        // the view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:9/page/next"));
        assertEquals("http://127.0.0.1:9/page/next", shadowOf(view).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(view, "http://elsewhere.example/page"));
        // The last loaded URL is unchanged, so the other host was not loaded in the view; it went
        // out as an ACTION_VIEW intent instead.
        assertEquals("http://127.0.0.1:9/page/next", shadowOf(view).getLastLoadedUrl());
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://elsewhere.example/page", out.getDataString());
    }
}
