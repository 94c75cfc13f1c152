/*
 * Drives WebViewController under Robolectric as Unity would and checks what reaches its five
 * listeners. Each listener records into a thread-safe collection, since frames and callbacks may
 * arrive off the test thread. Tests read the results back with timed polls, or after idling the
 * main looper, which runs the work the controller posts there. Because the shadow web view neither
 * finishes loads nor runs scripts, tests trigger page-finished callbacks and feed script results
 * by hand.
 */
package com.zenreria.td.webview_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.zenreria.td.webview_plugin.custom.PluginWebView;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
  /**
   * Keeps each frame's data array with its view id, so the test thread can read them after the
   * capture callback returns.
   */
  private record Frame(byte[] data, int webViewId) {
  }

  private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
  private final List<String> events = new CopyOnWriteArrayList<>();
  private Activity activity;
  private WebViewController controller;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    controller = new WebViewController();
    controller.setFrameListener((buffer, webViewId) -> frames.add(new Frame(buffer.data, webViewId)));
    controller.setJsListener((result, webViewId) -> events.add("js " + webViewId + " " + result));
    controller.setTouchListener(url -> events.add("touch " + url));
    controller.setUnityListener((methodName, value) -> events.add("unity " + methodName + " " + value));
    controller.setSdkListener(userAgent -> events.add("agent " + userAgent));
    // 2 views at 30 fps: a frame of each view every 200 ms
    controller.initHost(activity, false, 30, 2);
  }

  /**
   * Idling the main looper runs the posted load before the test goes on.
   */
  private void loadHtml(int webViewId, int slot) {
    controller.loadHtmlData("<p>ad</p>", webViewId, slot, 64, 32);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void framesArriveAsJpegFromPageLoadUntilRelease() throws Exception {
    // initHost already put views 0 and 1 in the pool, so the shadow can be taken before any load.
    ShadowWebView view = shadowOf(controller.host.webViewPool.get(1));
    loadHtml(1, 0);
    assertEquals("<p>ad</p>", view.getLastLoadDataWithBaseURL().data);
    // capturing turns on only in onPageFinished, which the shadow does not call by itself, so no
    // frame comes.
    assertNull("no frame before the page finishes loading", frames.poll(500, TimeUnit.MILLISECONDS));

    // The shadow then runs onPageFinished on the next load, and that sets capturing.
    view.performSuccessfulPageLoadClientCallbacks(); // the engine finishes the next load
    loadHtml(1, 0);
    Frame frame = frames.poll(5, TimeUnit.SECONDS);
    assertNotNull(frame);
    assertEquals(1, frame.webViewId());
    // 0xFF 0xD8 is the JPEG start-of-image marker.
    assertEquals((byte) 0xFF, frame.data()[0]);
    assertEquals((byte) 0xD8, frame.data()[1]);

    controller.releaseView(5); // an unknown slot: nothing happens
    frames.clear();
    // Frames still flow, since slot 0 kept its view.
    assertNotNull(frames.poll(5, TimeUnit.SECONDS));
    controller.releaseView(0);
    // 300 ms outlasts one 200 ms interval, so a capture already under way ends before the queue is
    // cleared; the 600 ms poll then covers three intervals.
    Thread.sleep(300);
    frames.clear();
    assertNull("no frame after release", frames.poll(600, TimeUnit.MILLISECONDS));
  }

  @Test
  public void loadUrlLoadsIntoTheViewOfThatId() {
    // The arguments are the URL, view id 0, slot 1, then width and height.
    controller.loadUrl("https://ads.test/page", 0, 1, 64, 32);
    shadowOf(Looper.getMainLooper()).idle();
    PluginWebView view = controller.host.webViewPool.get(0);
    assertEquals("https://ads.test/page", shadowOf(view).getLastLoadedUrl());
    assertEquals(64, view.getWidth());
    assertEquals(32, view.getHeight());
  }

  @Test
  public void scriptResultsReachJsListenerWithTheViewId() throws Exception {
    ShadowWebView view = shadowOf(controller.host.webViewPool.get(1));
    Thread unity = new Thread(() -> controller.evaluateJs("1 + 1", 1));
    unity.start();
    unity.join();
    // evaluateJs only posts to the main looper, so nothing runs on the calling thread until the
    // looper idles.
    assertNull("not run on the caller's thread", view.getLastEvaluatedJavascript());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("1 + 1", view.getLastEvaluatedJavascript());
    // The shadow runs no script, so the result is fed to the stored callback, and the listener
    // gets it with view id 1.
    view.getLastEvaluatedJavascriptCallback().onReceiveValue("2");

    controller.fetchHtml(1);
    shadowOf(Looper.getMainLooper()).idle();
    // The result arrives JSON-encoded, so the HTML string keeps its quotes in the event.
    assertTrue(view.getLastEvaluatedJavascript().contains("innerHTML"));
    view.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html></html>\"");

    controller.evaluateJs("1 + 1", 7);
    assertEquals(List.of("js 1 2", "js 1 \"<html></html>\""), events);
  }

  @Test
  public void clickDispatchesDownAndUpAtThePoint() {
    List<String> touches = new CopyOnWriteArrayList<>();
    // Returning true consumes each event, and the listener logs its action and coordinates.
    controller.host.webViewPool.get(0).setOnTouchListener((v, event) -> {
      touches.add(event.getAction() + " " + event.getX() + " " + event.getY());
      return true;
    });
    controller.click(0, 10f, 20f);
    // View 9 is not in the pool, so this click adds no touches.
    controller.click(9, 1f, 1f);
    assertEquals(List.of(MotionEvent.ACTION_DOWN + " 10.0 20.0", MotionEvent.ACTION_UP + " 10.0 20.0"),
        touches);
  }

  @Test
  public void pageEventsReachTouchAndUnityListeners() {
    PluginWebView view = controller.host.webViewPool.get(0);
    ShadowWebView shadow = shadowOf(view);
    // The client returns true and hands the URL to the touch listener, which gives the first
    // event.
    assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.test/item"));
    ((PluginWebView.UnityInterface) shadow.getJavascriptInterface("Unity")).call("reward", 5);
    assertEquals(List.of("touch https://shop.test/item", "unity reward 5"), events);
  }

  @Test
  public void reportUserAgentSendsTheDefaultAgent() {
    ShadowWebSettings.setDefaultUserAgent("TestAgent/1.0");
    controller.reportUserAgent();
    assertEquals(List.of("agent TestAgent/1.0"), events);
  }

  @Test
  public void openUrlPicksPlayStoreDefaultAppOrAnyHandler() {
    WebViewHost host = controller.host;
    assertFalse(host.openUrl("not a url"));

    assertTrue(host.openUrl("https://play.google.com/store/apps/details?id=a.b"));
    Intent play = shadowOf(activity).getNextStartedActivity();
    // Store links are sent to the store app's package, with the URL as data.
    assertEquals("com.android.vending", play.getPackage());
    assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=a.b"), play.getData());

    Uri page = Uri.parse("https://news.test/a");
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "test.browser";
    browser.activityInfo.name = "test.browser.Main";
    // Registers a handler for viewing the page and a launcher entry in the same package; the
    // started intent must name that package and carry the page.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, page), browser);
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("test.browser"),
        browser);
    assertTrue(host.openUrl(page.toString()));
    Intent app = shadowOf(activity).getNextStartedActivity();
    assertEquals("test.browser", app.getComponent().getPackageName());
    assertEquals(page, app.getData());

    // With activity checking on, Robolectric throws when no activity resolves an intent, and
    // openUrl must report false for a URL nobody handles.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertFalse(host.openUrl("https://nobody.test/"));
  }

  @Test
  public void intervalIsFixedWhenViewsAreFewElseSharedByFps() {
    // 2 views at 30 fps give 200 ms; 4 views at 10 fps give 400 ms, that is 4 × 100 ms.
    assertEquals(200, WebViewHost.computeInterval(2, 30));
    assertEquals(400, WebViewHost.computeInterval(4, 10));
  }
}
