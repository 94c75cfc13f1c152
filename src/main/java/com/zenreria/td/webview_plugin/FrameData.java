/*
 * Holds the bytes of one captured frame; WebViewHost fills it with JPEG data.
 */
package com.zenreria.td.webview_plugin;

public final class FrameData {
  public byte[] data;

  public FrameData() {
  }

  public FrameData(byte[] data){
    this.data = data;
  }

  public final void setData(byte[] data){
    this.data = data;
  }
}
