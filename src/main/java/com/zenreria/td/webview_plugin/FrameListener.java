package com.zenreria.td.webview_plugin;

/**
 * Receives one JPEG frame per capture of each web view whose capturing flag is set.
 */
public interface FrameListener {
  /**
   * In capture thread, so do your expensive operation on worker thread
   */
  void onFrameUpdate(FrameData buffer, int webViewId);
}
