package common;

public final class Constants {
  /** Log tag of the web-view plug-in. */
  public static final String TAG = "WebViewPlugin";

  private Constants() {
  }
}
