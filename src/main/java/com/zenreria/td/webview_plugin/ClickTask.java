/*
 * Carries one click at view coordinates to a PluginWebView; WebViewHost.dispatchClick runs it on
 * the UI thread.
 */
package com.zenreria.td.webview_plugin;

import com.zenreria.td.webview_plugin.custom.PluginWebView;

final class ClickTask implements Runnable {
  private final PluginWebView view;
  private final float x;
  private final float y;

  ClickTask(PluginWebView view, float x, float y) {
    this.view = view;
    this.x = x;
    this.y = y;
  }

  @Override
  public void run() {
    view.performClick(x, y);
  }
}
