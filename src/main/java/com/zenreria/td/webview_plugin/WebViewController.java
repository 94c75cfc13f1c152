package com.zenreria.td.webview_plugin;

import android.app.Activity;

/**
 * Serves as the caller's entry point: initHost builds one WebViewHost, and load, script, click and
 * URL calls are forwarded to it. The controller also holds the listeners the host reports back to.
 * initHost must run before any forwarding method, or host is null. Listeners must be set before
 * their events arrive, since the host calls them without a null check.
 */
public final class WebViewController {
  public WebViewHost host;
  public UnityListener unityListener;
  public TouchListener touchListener;
  public JsListener jsListener;

  public FrameListener frameListener;
  public UserAgentListener sdkListener;

  public final void setSdkListener(UserAgentListener sdkListener) {
    this.sdkListener = sdkListener;
  }

  public final void reportUserAgent() {
    // Needs both sdkListener and an initialized host.
    sdkListener.onUserAgentStringReceived(host.getUserAgent());
  }

  public final void fetchHtml(final int webViewId) {
    // The result arrives later through jsListener.onJavascriptExecuted, with the same id.
    host.evaluateJs("(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();", webViewId);
  }

  public final void setTouchListener(TouchListener touchListener){
    this.touchListener = touchListener;
  }

  public final void loadHtmlData(final String adHtml, final int webViewId, final int slot,final int width, final int height) {
    host.loadHtmlData(adHtml,webViewId,slot,width,height);
  }

  public final void loadUrl(final String targetUrl,final int webViewId, final int slot,final int width, final int height) {
    host.loadUrlAt(targetUrl,webViewId,slot,width,height);
  }

  /**
   * Does the same as host.releaseView.
   */
  public final void releaseView(final int slot) {
    host.webViewPool.release(slot);
  }

  public final void evaluateJs(final String script,final int webViewId){
    host.evaluateJs(script,webViewId);
  }
  public final void setFrameListener(FrameListener frameListener) {
    this.frameListener = frameListener;
  }
  public final void setJsListener(JsListener jsListener) {
    this.jsListener = jsListener;
  }

  public final void setUnityListener(UnityListener unityListener) {
    this.unityListener = unityListener;
  }

  public final void click(int webviewId,float x,float y){
    host.dispatchClick(webviewId,x,y);
  }

  public final String version() {
    return "3.0.0";
  }

  public final String getUserAgent() {
    return host.getUserAgent();
  }

  public final void openUrl(String url){
    host.openUrl(url);
  }

  public final void initHost(Activity activity,boolean verify, int fps, int webViewCount) {
    // fps and webViewCount set the pool size and the capture schedule; the host's Handler binds to
    // the calling thread's Looper.
    this.host = new WebViewHost(activity,this, verify,fps,webViewCount);
  }

}
