package com.fenreria.sdk;

import android.net.Uri;

public class ExtensionHelper {
    /**
     * The extension of the URL's last path segment with its dot, e.g. ".png"; "" where there is
     * none. Query and fragment are not part of the path.
     */
    public static String getExtension(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (null == segment) {
            return "";
        }
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot);
    }
}
