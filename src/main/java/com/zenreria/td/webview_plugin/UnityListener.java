package com.zenreria.td.webview_plugin;

/**
 * Receives the calls that a page makes to Unity through its web view's JavaScript interface.
 */
public interface UnityListener {
  void onUnityMethodCalled(String methodName, int value);
}
