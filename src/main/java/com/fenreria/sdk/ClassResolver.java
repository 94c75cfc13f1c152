package com.fenreria.sdk;

/**
 * Maps a style id to the AdmNative subclass that holds its assets.
 */
public class ClassResolver {
    public static final String TITLE_IMAGE = "title_image";

    /** Returns null for an unknown or null style id. */
    public static Class<? extends AdmNative> resolve(String styleId) {
        if (TITLE_IMAGE.equals(styleId)) {
            return TitleImageNative.class;
        }
        return null;
    }
}
