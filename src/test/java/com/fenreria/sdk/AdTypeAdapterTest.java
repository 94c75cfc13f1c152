/*
 * Checks how AdTypeAdapter picks the ad class from "type" and the native class from the style, and
 * that assets survive a write and a second read. Each test builds its JSON from a few top-level
 * fields plus the same two asset entries, and checks the assets through assertAssets.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTypeAdapterTest {
    private static final String ASSETS = "\"admnative\":{\"entries\":["
            + "{\"id\":1,\"value\":{\"text\":\"Hello\"}},"
            + "{\"id\":2,\"value\":{\"url\":\"https://cdn.test/a.png\",\"w\":320,\"h\":50}}]}";

    private final AdTypeAdapter adapter = new AdTypeAdapter();
    private final Gson gson = new GsonBuilder().registerTypeAdapter(AdObject.class, adapter).create();

    /**
     * Joins the given fields and the asset fragment into one object, so the fields must be
     * non-empty and end without a comma.
     */
    private AdObject parse(String fields) {
        return gson.fromJson("{" + fields + "," + ASSETS + "}", AdObject.class);
    }

    private static void assertAssets(AdObject ad) {
        TitleImageNative assets = (TitleImageNative) ad.getAdmNative();
        assertEquals("Hello", assets.getTitle().getText());
        assertEquals("https://cdn.test/a.png", assets.getImage().getUrl());
        assertEquals(320, assets.getImage().getW());
        assertEquals(50, assets.getImage().getH());
    }

    @Test
    public void parsesSspAdWithItsAssetsAndGivesThemBackAfterSerializing() {
        AdObject ad = parse("\"type\":\"ssp\",\"style_id\":\"title_image\"");
        assertTrue(ad instanceof SspAd);
        assertEquals("title_image", ad.getStyleId());
        assertAssets(ad);

        // A second parse of the written JSON yields the same assets only if the adapter writes
        // admnative out itself.
        AdObject again = gson.fromJson(gson.toJson(ad, AdObject.class), AdObject.class);
        assertTrue(again instanceof SspAd);
        assertEquals("title_image", again.getStyleId());
        assertAssets(again);
    }

    @Test
    public void unknownTypeGivesNullAndUnknownStyleNoAssets() {
        // video is not a known type, so fromJson gives null; carousel is unknown to ClassResolver,
        // so that ad parses but carries no native part.
        assertNull(parse("\"type\":\"video\",\"style_id\":\"title_image\""));
        assertNull(parse("\"type\":\"ssp\",\"style_id\":\"carousel\"").getAdmNative());
    }

    @Test
    public void sdkAdHasAssetsOnlyAsDefaultAdUnderItsDefaultStyle() {
        // JUnit makes a new test instance per test, so this registration lives only in this test's
        // adapter.
        adapter.registerType("sdk", SspAd.class);
        assertNull(parse("\"type\":\"sdk\",\"style_id\":\"title_image\"").getAdmNative());

        // The assets are parsed under default_ad_styleid, while getStyleId still reports carousel.
        AdObject ad = parse("\"type\":\"sdk\",\"style_id\":\"carousel\",\"default_ad\":true,"
                + "\"default_ad_styleid\":\"title_image\"");
        assertEquals("carousel", ad.getStyleId());
        assertAssets(ad);
    }
}
