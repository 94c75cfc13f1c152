package com.zenreria.td.webview_plugin.custom;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the frame capture threads: named, and daemons, so they never keep the process alive.
 */
public final class WebViewThreadFactory implements ThreadFactory {
  private final AtomicInteger count = new AtomicInteger();

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, "WebViewCapture-" + count.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  }
}
