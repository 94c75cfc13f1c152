package com.zenreria.td.webview_plugin;

/**
 * Receives the platform's default user agent from reportUserAgent.
 */
public interface UserAgentListener {
  void onUserAgentStringReceived(String userAgent);
}
