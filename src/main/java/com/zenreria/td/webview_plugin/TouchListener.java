package com.zenreria.td.webview_plugin;

/**
 * WebViewHost forwards every web view's clicked-URL callback here; set it before loading content.
 */
public interface TouchListener {

    /**
     * Called with the URL which the user clicked on in a web view.
     * @param touchClickedURL Touch Clicked URL
     */
    void onTouchClickedURLReceived(String touchClickedURL);
}
