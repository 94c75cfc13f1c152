/*
 * Exercises AssetCache on the application's cache directory: storing a file under a URL, finding
 * it again, replacing it, and trimming once the total size passes 150 MiB. Test files are sparse
 * and back-dated, so large sizes and old ages cost neither disk space nor waiting.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest {
    /**
     * Long, so a product such as 40 * MIB is computed in long arithmetic.
     */
    private static final long MIB = 1024 * 1024;
    private AssetCache cache;
    private File sources;

    @Before
    public void setUp() throws IOException {
        // The instance and its directory outlive a test, so the directory is made again and emptied.
        cache = AssetCache.getInstance(RuntimeEnvironment.getApplication());
        File dir = new File(cache.getDirPath());
        dir.mkdirs();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // Sources go in a fresh directory next to the cache directory, outside the one being
        // emptied.
        sources = Files.createTempDirectory(dir.getParentFile().toPath(), "src").toFile();
    }

    private File source(String text, long length, long ageSeconds) throws IOException {
        File file = File.createTempFile("asset", null, sources);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.writeBytes(text);
            out.setLength(Math.max(length, text.length())); // sparse: the disk stays free
        }
        // Back-dates the file by ageSeconds, which the trim test uses to order files from oldest
        // to newest.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return file;
    }

    @Test
    public void putGetAndReplaceUnderTheUrlKey() throws IOException {
        String url = "https://cdn.test/img/a.png?v=2";
        assertNull(cache.getFile(url));
        cache.putFile(url, source("first", 0, 0));
        File file = cache.putFile(url, source("second", 0, 0));

        // The name is the URL's hash in hex plus the extension of the last path segment: a.png
        // gives .png, and the query ?v=2 plays no part.
        assertEquals(Integer.toHexString(url.hashCode()) + ".png", file.getName());
        assertEquals(file, cache.getFile(url));
        // The second put replaced the first under the same key.
        assertEquals("second", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void trimAbove150MiBDeletesTheOldestFiles() throws IOException {
        for (int i = 1; i <= 3; i++) {
            // Files 1, 2 and 3 are 3000, 2000 and 1000 seconds old and 40 MiB each, so their 120
            // MiB stays under the limit.
            cache.putFile("https://cdn.test/" + i + ".jpg", source("" + i, 40 * MIB, 4000 - i * 1000));
        }
        cache.getFile("https://cdn.test/1.jpg"); // now the newest
        cache.putFile("https://cdn.test/4.jpg", source("4", 40 * MIB, 500));

        // 160 MiB in 4 files: (int) (0.4 * 4 + 1) = 2 of them go, the two oldest.
        assertTrue(cache.getFile("https://cdn.test/1.jpg") != null);
        // After file 1 was read, the two oldest are 2 and 3, so those are the ones deleted.
        assertNull(cache.getFile("https://cdn.test/2.jpg"));
        assertNull(cache.getFile("https://cdn.test/3.jpg"));
        assertTrue(cache.getFile("https://cdn.test/4.jpg") != null);
    }
}
