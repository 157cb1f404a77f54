/*
 * Checks that FileItem takes its type from the file's extension and shows its size in readable
 * units. It also checks that an AppItem2 saved through PrefManager reads back with the same
 * package, path, type and size.
 */
package com.galvolix.sendo.model;

import com.galvolix.sendo.utils.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileItemTest {

    private static final String APK = "/data/app/com.example.notes-1/base.apk";

    @Test
    public void typeAndReadableSizeComeFromThePathAndTheSize() {
        // Search lists an app only when its item has type 4 and a size to show.
        FileItem app = new AppItem2(APK, null, 0L, 1572864L, true, 1, "com.example.notes");
        assertEquals(4, app.getFileType());
        // 1572864 bytes is 1.5 × 1048576, shown with one decimal as "1.5 MB".
        assertEquals("1.5 MB", app.getSize());

        // The upper-case .JPG still gives type 1.
        assertEquals(1, new FileItem("/sdcard/DCIM/IMG_1.JPG", "IMG_1.JPG", 0L, 512L).getFileType());
        assertEquals(2, new FileItem("/sdcard/Music/song.mp3", "song", 0L, 512L).getFileType());
        assertEquals(3, new FileItem("/sdcard/Movies/clip.mp4", "clip", 0L, 512L).getFileType());
        // The only dot is in the folder name, so the file has no extension and its type is 0.
        FileItem other = new FileItem("/sdcard/notes.d/readme", "readme", 0L, 512L);
        assertEquals(0, other.getFileType());
        assertEquals("512 B", other.getSize());
    }

    @Test
    public void appListCacheKeepsTheTypeAndSize() {
        PrefManager prefs = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveAppList(Collections.singletonList(
                new AppItem2(APK, null, 5L, 1536L, true, 1, "com.example.notes")));

        AppItem2 cached = prefs.getAppList().get(0);
        assertEquals("com.example.notes", cached.getPackageName());
        assertEquals(APK, cached.getPath());
        assertEquals(4, cached.getFileType());
        // 1536 is 1.5 × 1024, so the size reads "1.5 KB".
        assertEquals("1.5 KB", cached.getSize());
    }
}
