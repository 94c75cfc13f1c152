package com.zenreria.td.webview_plugin;

/**
 * Receives the JSON-encoded result of evaluateJs and fetchHtml with the id of the web view.
 */
public interface JsListener {
  void onJavascriptExecuted(String result, int webViewId);
}
