/*
 * Runs a fixed pool of PluginWebViews for the controller. Each view is created at construction and
 * gets its own repeating capture task; while the view's capturing flag is set, that task renders
 * the view to a JPEG and passes the bytes to the controller's frame listener. Loads and scripts
 * are posted through the handler to the constructing thread, while clicks run on the activity's UI
 * thread. Callbacks from the views go to the controller's listeners, and loading new content
 * clears a view's capturing flag.
 */
package com.zenreria.td.webview_plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.zenreria.td.webview_plugin.custom.PluginWebView;
import com.zenreria.td.webview_plugin.custom.WebViewPool;
import com.zenreria.td.webview_plugin.custom.WebViewThreadFactory;

import common.Constants;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class WebViewHost {
  /**
   * Created with new Handler(), so it is bound to the constructing thread's Looper. Construct on a
   * Looper thread; load and script calls post to it.
   */
  public final Handler handler;
  public final Activity activity;
  public final WebViewPool webViewPool;
  public final WebViewController owner;

  // Delay in milliseconds between two frame captures of one web view
  public static int computeInterval(int webViewCount, int expectedFps) {
    // Example: 2 views at 30 fps give 200 ms, since 10 < 30, which caps each view at 5 frames per
    // second. 4 views at 10 fps give 1000*4/10 = 400 ms, so together the views produce about 10
    // frames per second. An fps of 0 with views present gives infinity, which the int cast turns
    // into Integer.MAX_VALUE.
    double interval = 5.0 * webViewCount < expectedFps ? 200.0 : 1000.0 * webViewCount / expectedFps;
    return (int) interval;
  }

  public WebViewHost(Activity activity,WebViewController owner, boolean verify, int fps, int webViewCount) {
    this.owner = owner;
    this.activity = activity;
    // webViewCount sets the pool size, the number of capture threads and the ids 0 to
    // webViewCount-1.
    this.webViewPool = new WebViewPool(webViewCount);
    this.handler = new Handler();
    int interval = computeInterval(webViewCount, fps);
    ScheduledExecutorService scheduledThreadPool =
        Executors.newScheduledThreadPool(webViewCount, new WebViewThreadFactory());
    for (int id = 0; id < webViewCount; id++) {
      webViewPool.put(id, new PluginWebView(activity, new PluginWebView.Callback() {
        // Forwarded to the controller's listeners, which must be set before a page calls into
        // them.
        @Override public void onUnityMethodCalled(String methodName, int value) {
          owner.unityListener
              .onUnityMethodCalled(methodName, value);
        }

        @Override
        public void onTouchClickedURLReceived(String touchClickedURL) {
          owner.touchListener.onTouchClickedURLReceived(touchClickedURL);
        }
      }));
      // Start delays are staggered by 10 ms per id, so view 3 starts at 30 ms; with a fixed delay,
      // each capture starts interval ms after the previous one ends.
      scheduledThreadPool.scheduleWithFixedDelay(captureFrameTask(id), id * 10, interval,
          TimeUnit.MILLISECONDS);
    }
  }
    public final void releaseView(int slot){
      webViewPool.release(slot);
    }

  public final Runnable captureFrameTask(int viewId) {
    return new Runnable() {
      @Override public void run() {
        PluginWebView webView = webViewPool.views.get(viewId);
        // loadHtmlData and loadUrlAt clear this flag, so a view sends no frames after a load until
        // the flag is set again.
        if (webView.capturing) {
          // The bitmap matches the view's current size, and a zero width or height makes
          // createBitmap throw; quality 100 gives the largest JPEG.
          Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
          webView.draw(new Canvas(bitmap));
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
          byte[] bytes = baos.toByteArray();
          FrameData frameData = new FrameData(bytes);
          // Reports the id stored on the view by its last load, not the pool key used above.
          owner.frameListener.onFrameUpdate(frameData,webView.id);
        }
      }
    };
  }

  public final void dispatchClick(final int webviewId,final float x,final float y){
    // An unknown id is only logged, and nothing is posted.
    if(webViewPool.contains(webviewId)){
      PluginWebView view = webViewPool.get(webviewId);
      // View touch handling belongs on the UI thread, so the click is posted there rather than run
      // on the caller's thread.
      activity.runOnUiThread(new ClickTask(view,x,y));
    }else{
      Log.i(Constants.TAG,"webViewId does not exist");
    }
  }

  public final void evaluateJs(final String script,final int webViewId){
    if(webViewPool.contains(webViewId)){
      final PluginWebView view = webViewPool.get(webViewId);
      // The web view takes calls only on its own thread, so the script is posted there.
      handler.post(new Runnable() {
        @Override public void run() {
          view.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
              // The script's result, a JSON-encoded string, goes to jsListener with the id the
              // script was sent to.
              owner.jsListener.onJavascriptExecuted(s,webViewId);
            }
          });
        }
      });
    }else{
      Log.i(Constants.TAG,"webViewId does not exist");
    }
  }


  public final String getUserAgent() {
    // Reads the system default user agent, so no view is needed.
    return WebSettings.getDefaultUserAgent(activity);
  }

  public final void loadHtmlData(final String adHtml, final int webViewId, final int slot,
                    final int width, final int height) {
    handler.post(new Runnable() {
      @Override public void run() {
        // Runs on the handler's thread. The view is taken from the pool by id and slot, and its
        // capture is paused and its size set before the content loads.
        PluginWebView view = webViewPool.acquire(webViewId,slot);
        view.capturing = false;
        view.id = webViewId;
        view.setSize(width,height);
        // The base URL and history URL are empty, and the HTML is passed as UTF-8 text.
        view.loadDataWithBaseURL("", adHtml, "text/html", "UTF-8", "");
      }
    });
  }

  // Google Play links go to the Play Store app; other URLs to the default handler's app,
  // else to the first activity that can view them
  public final boolean openUrl(String url) {
    // A malformed URL returns false without starting anything.
    if (!URLUtil.isValidUrl(url)) {
      Log.e("openUrl", "Url: " + url + " is not valid");
      return false;
    } else if (url.startsWith("https://play.google.com")) {
      boolean success = true;
      Intent gpMarketIntent = new Intent(Intent.ACTION_VIEW);
      gpMarketIntent.setData(Uri.parse(url));
      gpMarketIntent.setPackage("com.android.vending");
      try {
        this.activity.startActivity(gpMarketIntent);
      } catch (Exception e) {
        success = false;
        Log.e("openUrl", "Google Play exception " + e);
      }
      return success;
    } else {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // MATCH_DEFAULT_ONLY finds the handler that would open the URL by default, if one is set.
      ResolveInfo resolveActivityInfo = this.activity.getPackageManager().
          resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      String activityPackageName = null;
      if (resolveActivityInfo != null && resolveActivityInfo.activityInfo != null) {
        activityPackageName = resolveActivityInfo.activityInfo.packageName;
      }

      List<ResolveInfo> allActivities = null;
      Intent appIntent = null;
      if (activityPackageName != null) {
        appIntent = this.activity.getPackageManager().getLaunchIntentForPackage(activityPackageName);
      }

      // Opens the default handler's app through its launch intent, with the URL as data.
      if (appIntent != null) {
        appIntent.setData(uri);

        try {
          this.activity.startActivity(appIntent);
          return true;
        } catch (ActivityNotFoundException e) {
          Log.e("DefaultActivityNotFound", "Url: " + url + "Exception: " + e);
          return false;
        }
      } else {
        // MATCH_ALL exists only from Android M on, so older versions pass 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          allActivities = this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        } else {
          allActivities = this.activity.getPackageManager().queryIntentActivities(intent, 0);
        }

        // Pins the intent to the first matching app; with no match the intent stays unpinned, and
        // an ActivityNotFoundException from startActivity returns false.
        if (!allActivities.isEmpty()) {
          intent.setPackage(allActivities.get(0).activityInfo.packageName);
        }

        try {
          this.activity.startActivity(intent);
          return true;
        } catch (ActivityNotFoundException e) {
          Log.e("ActivityNotFound", "Url: " + url + "Exception: " + e);
          return false;
        }
      }
    }
  }

  public final void fetchHtml(final int webViewId){
    // Uses the same script as the controller's fetchHtml; the page markup comes back through
    // jsListener.
    evaluateJs("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",webViewId);
  }

  public final void loadUrlAt(final String url, final int webViewId, final int slot,
                 final int width, final int height) {
    handler.post(new Runnable() {
      @Override public void run() {
        // Follows the same steps as loadHtmlData, but loads a URL instead of inline HTML.
        PluginWebView view = webViewPool.acquire(webViewId,slot);
        view.capturing = false;
        view.id = webViewId;
        view.setSize(width,height);
        view.loadUrl(url);
      }
    });
  }
}
