package com.fenreria.sdk;

import java.util.Locale;

public class SizeFormatter {
    private static final String[] UNITS = {"KB", "MB", "GB"};

    /** A size for people to read: "512 B", "1.5 KB", "150.0 MB", "2.0 GB". */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }
}
