/*
 * Checks MediaLibrary's fixed catalogue: five playable items with ids "1" to "5", and the full
 * metadata of track 3. It checks that every track's media URI names its own asset, which must
 * open. It also checks the next and previous id rules and loading bitmaps from assets.
 */
package com.quanorex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Test
    public void itemsAndTrackCopy() {
        List<MediaItem> items = MediaLibrary.getMediaItems();
        assertEquals(5, items.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(i + 1), items.get(i).getMediaId());
            assertTrue(items.get(i).isPlayable());
        }
        assertEquals("Opick", items.get(2).getDescription().getTitle().toString());
        assertEquals("", MediaLibrary.getRootId());
        MediaMetadataCompat track = MediaLibrary.getTrack("3");
        // Each call builds a new metadata object rather than handing out a shared one.
        assertNotSame(track, MediaLibrary.getTrack("3"));
        // want and keys are parallel arrays: want[i] is the expected value for keys[i], and the
        // key serves as the failure message.
        String[] want = {"3", "Opick", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri",
                "opick.mp3", "bg.jpg"};
        String[] keys = {MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaMetadataCompat.METADATA_KEY_TITLE,
                MediaMetadataCompat.METADATA_KEY_ARTIST, MediaMetadataCompat.METADATA_KEY_ALBUM,
                MediaMetadataCompat.METADATA_KEY_GENRE, MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], want[i], track.getString(keys[i]));
        }
        // 241000 ms is 4 minutes 1 second.
        assertEquals(241000, track.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
    }

    @Test
    public void eachTrackPlaysItsOwnAudioAsset() throws Exception {
        Set<String> sources = new HashSet<>();
        for (MediaItem item : MediaLibrary.getMediaItems()) {
            String source = MediaLibrary.getTrack(item.getMediaId()).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
            // openFd throws if the asset cannot be opened, which fails the test; the descriptor is
            // closed at once.
            RuntimeEnvironment.getApplication().getAssets().openFd(source).close();
            // Set.add returns false for a repeat, so two tracks sharing one asset fail, with that
            // source as the message.
            assertTrue(source, sources.add(source));
        }
    }

    @Test
    public void nextAndPreviousWrapOrFallBackToFirst() {
        // Next of "2" is "3", and next of the last id "5" wraps to "1". Previous of "3" is "2",
        // but previous of "1" stays "1" instead of wrapping to "5".
        assertEquals("3", MediaLibrary.getNextId("2"));
        assertEquals("1", MediaLibrary.getNextId("5"));
        assertEquals("2", MediaLibrary.getPreviousId("3"));
        assertEquals("1", MediaLibrary.getPreviousId("1"));
    }

    @Test
    public void loadBitmapReadsAssetsAndGivesNullForMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(MediaLibrary.loadBitmap(context, Uri.parse("bg.jpg")).getWidth() > 0);
        // A missing asset yields null instead of an exception.
        assertNull(MediaLibrary.loadBitmap(context, Uri.parse("missing.jpg")));
    }
}
