/*
 * Walks one ssp ad of the title_image style through parsing, printing its assets and serializing
 * it back. It then stores a small file for its image in the asset cache, keyed by the image URL.
 */
package com.fenreria.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Parses an ssp ad, writes it back, and caches a file for its image. Runs under Robolectric for
 * the Context. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    @Test
    public void run() throws IOException {
        // The adapter is bound to AdObject exactly, so reads and writes must name AdObject.class
        // as the type for it to run.
        Gson gson = new GsonBuilder().registerTypeAdapter(AdObject.class, new AdTypeAdapter()).create();
        String json = "{\"type\":\"ssp\",\"style_id\":\"title_image\",\"admnative\":{\"entries\":["
                + "{\"id\":1,\"value\":{\"text\":\"Play now\"}},"
                + "{\"id\":2,\"value\":{\"url\":\"https://cdn.test/banner.png\",\"w\":320,\"h\":50}}]}}";
        AdObject ad = gson.fromJson(json, AdObject.class);
        // The cast holds because style_id title_image resolves to TitleImageNative.
        TitleImageNative assets = (TitleImageNative) ad.getAdmNative();
        System.out.println("style id: " + ad.getStyleId());
        System.out.println("title: " + assets.getTitle().getText());
        System.out.println("image: " + assets.getImage().getUrl() + " " + assets.getImage().getW() + "x" + assets.getImage().getH());
        // Passing AdObject.class matters: toJson(ad) alone would look up SspAd, which has no
        // adapter registered, and the transient native part would be left out.
        System.out.println("serialized: " + gson.toJson(ad, AdObject.class));

        AssetCache cache = AssetCache.getInstance(RuntimeEnvironment.getApplication());
        // putFile takes this file for the URL, and getFile then finds the cached file again by the
        // same URL.
        File download = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.tmp");
        try (FileWriter out = new FileWriter(download)) {
            out.write("image bytes");
        }
        cache.putFile(assets.getImage().getUrl(), download);
        File cached = cache.getFile(assets.getImage().getUrl());
        System.out.println("cached " + AssetCache.getFileKey(assets.getImage().getUrl()) + " at " + cached.getPath());
    }
}
