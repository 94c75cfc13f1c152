/*
 * Holds the two assets of the title_image style, a Title with its text and an Image with a URL,
 * width and height; the fields have no setters and are filled from the asset entries whose ids
 * match their AdAssetId.
 */
package com.fenreria.sdk;

import com.fenreria.sdk.core.annotation.AdAssetId;

/**
 * The native style with a title (asset 1) and an image (asset 2).
 */
public class TitleImageNative extends AdmNative {
    @AdAssetId(id = 1)
    private Title title;

    @AdAssetId(id = 2)
    private Image image;

    public Title getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public static class Title {
        private String text;

        public String getText() {
            return text;
        }
    }

    public static class Image {
        private String url;
        private int w;
        private int h;

        public String getUrl() {
            return url;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
