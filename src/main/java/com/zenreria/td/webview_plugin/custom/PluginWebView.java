package com.zenreria.td.webview_plugin.custom;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that the host draws into frames off screen. The page calls Unity through the
 * JavaScript object "Unity": Unity.call(methodName, value).
 */
public final class PluginWebView extends WebView {
  public interface Callback {
    void onUnityMethodCalled(String methodName, int value);

    void onTouchClickedURLReceived(String touchClickedURL);
  }

  /** Read from a capture thread: frames are taken only while it is set. */
  public volatile boolean capturing;
  public int id;
  private final Callback callback;

  public PluginWebView(Context context, Callback callback) {
    super(context);
    this.callback = callback;
    getSettings().setJavaScriptEnabled(true);
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        capturing = true;
      }

      // A link that the user follows goes to Unity; the ad page stays in place.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        callback.onTouchClickedURLReceived(url);
        return true;
      }
    });
    addJavascriptInterface(new UnityInterface(), "Unity");
  }

  public final class UnityInterface {
    @JavascriptInterface
    public void call(String methodName, int value) {
      callback.onUnityMethodCalled(methodName, value);
    }
  }

  /** Gives the view its size without a parent's layout pass. */
  public final void setSize(int width, int height) {
    setLeft(0);
    setTop(0);
    setRight(width);
    setBottom(height);
  }

  /** Dispatches a touch down and up at (x, y). */
  public final void performClick(float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    dispatchTouchEvent(down);
    dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
  }
}
