package com.zenreria.td.webview_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenreria.td.webview_plugin.custom.PluginWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does Unity's part: calls WebViewController as the game's C# side would and prints what the
 * listeners get. Robolectric's WebView neither finishes loads nor runs JavaScript, so the lines
 * marked "engine" play the web engine's part. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginExample {
  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    WebViewController controller = new WebViewController();
    controller.setFrameListener((frame, id) -> System.out.println("frame of view " + id + ": " + frame.data.length + " bytes of JPEG"));
    controller.setJsListener((result, id) -> System.out.println("js result of view " + id + ": " + result));
    controller.setTouchListener(url -> System.out.println("link followed: " + url));
    controller.setUnityListener((method, value) -> System.out.println("page called Unity: " + method + "(" + value + ")"));
    controller.setSdkListener(agent -> System.out.println("user agent: " + agent));
    controller.initHost(activity, false, 30, 2);
    System.out.println("plug-in version " + controller.version());

    ShadowWebView ad = shadowOf(controller.host.webViewPool.get(0));
    ad.performSuccessfulPageLoadClientCallbacks(); // engine: loads finish
    controller.loadHtmlData("<a href='https://shop.test/item'>Buy</a>", 0, 0, 320, 50);
    controller.loadUrl("https://news.test/", 1, 1, 320, 240);
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(500);

    controller.click(0, 10, 10);
    PluginWebView view = controller.host.webViewPool.get(0);
    ad.getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.test/item"); // engine: the click follows the link
    ((PluginWebView.UnityInterface) ad.getJavascriptInterface("Unity")).call("reward", 5); // engine: the page calls Unity
    controller.evaluateJs("document.title", 0);
    shadowOf(Looper.getMainLooper()).idle();
    ad.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Ad\""); // engine: the script's result
    controller.fetchHtml(0);
    shadowOf(Looper.getMainLooper()).idle();
    ad.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>...</html>\""); // engine: the page's HTML
    controller.reportUserAgent();
    controller.openUrl("https://play.google.com/store/apps/details?id=test.game");
    System.out.println("opened: " + shadowOf(activity).getNextStartedActivity());
    controller.releaseView(0);
    System.out.println("view 1 loaded " + shadowOf(controller.host.webViewPool.get(1)).getLastLoadedUrl()
        + "; slot 0 released, view 0 capturing: " + view.capturing);
  }
}
