package com.zenreria.td.webview_plugin.custom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's web views by id, and which view each of Unity's slots holds. Both maps are read from
 * the capture threads and Unity's thread, so they are concurrent.
 */
public final class WebViewPool {
  public final Map<Integer, PluginWebView> views;
  private final Map<Integer, PluginWebView> slots;

  public WebViewPool(int size) {
    views = new ConcurrentHashMap<>(size);
    slots = new ConcurrentHashMap<>(size);
  }

  public final void put(int id, PluginWebView view) {
    views.put(id, view);
  }

  public final boolean contains(int id) {
    return views.containsKey(id);
  }

  public final PluginWebView get(int id) {
    return views.get(id);
  }

  public final PluginWebView acquire(int webViewId, int slot) {
    PluginWebView view = views.get(webViewId);
    slots.put(slot, view);
    return view;
  }

  /** Stops the capture of the view that the slot holds and frees the slot. */
  public final void release(int slot) {
    PluginWebView view = slots.remove(slot);
    if (view != null) {
      view.capturing = false;
    }
  }
}
