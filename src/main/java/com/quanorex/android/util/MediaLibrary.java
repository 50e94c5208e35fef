/*
 * Keeps a fixed, in-memory catalog of five tracks, keyed by media id in a TreeMap that the static
 * initializer fills once. Lookups copy entries into new metadata objects. Every entry is listed as
 * a playable browser item in key order, and next/previous navigation steps to the neighbouring id.
 * Track and artwork URIs are plain asset names, which loadBitmap opens through the AssetManager.
 */
package com.quanorex.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MediaLibrary {

    /**
     * Keys compare as strings, so ids sort lexicographically: "1" < "2" < ... < "5" here, but an
     * id "10" would sort between "1" and "2".
     */
    private static final TreeMap<String, MediaMetadataCompat> catalog = new TreeMap<>();

    static {
        // The second argument becomes the title and the next three the artist, album and genre.
        // The duration is given in seconds.
        addTrack("1", "H. Muammar ZA", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri", 320, "muammar.mp3", "bg.jpg");
        addTrack("2", "Ust. Jefry Al Buchory", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri", 765, "jefry.mp3", "bg.jpg");
        addTrack("3", "Opick", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri", 241, "opick.mp3", "bg.jpg");
        addTrack("4", "H. Nanang Qosim ZA", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri", 160, "nanang.mp3", "bg.jpg");
        addTrack("5", "Takbiran Mekkah dan Madinah", "Takbiran Idul Fitri", "Takbiran Idul Fitri", "Takbiran Idul Fitri", 241, "mekkah.mp3", "bg.jpg");
    }

    public static Bitmap loadBitmap(Context context, Uri source) {
        AssetManager manager = context.getAssets();
        Bitmap image = null;
        // The Uri's string form is used as the asset path. Try-with-resources closes the stream,
        // and any IOException leaves the result null.
        try (InputStream stream = manager.open(String.valueOf(source))) {
            image = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * mediaId must be a catalog key, because every field is read from the stored entry.
     */
    public static MediaMetadataCompat getTrack(String mediaId) {
        MediaMetadataCompat source = catalog.get(mediaId);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        String[] publicStringMetadataKeys = {
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                MediaMetadataCompat.METADATA_KEY_ALBUM,
                MediaMetadataCompat.METADATA_KEY_ARTIST,
                MediaMetadataCompat.METADATA_KEY_GENRE,
                MediaMetadataCompat.METADATA_KEY_TITLE,
                MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI
        };

        // Copies only these string keys plus the duration; any other key on the entry would not
        // reach the result.
        for (String key : publicStringMetadataKeys) {
            builder.putString(key, source.getString(key));
        }

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, source.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

        return builder.build();
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {

        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : catalog.values()) {
            result.add(
                    new MediaBrowserCompat.MediaItem(
                            metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                    )
            );
        }
        return result;
    }

    private static void addTrack(String id, String title, String artist, String album, String genre, long duration, String source, String image) {
        // The duration is stored in milliseconds, so 320 s becomes 320000.
        catalog.put(id, new MediaMetadataCompat.Builder()

                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration * 1000)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, source)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, image)
                .build());
    }

    public static String getRootId() {
        return "";
    }

    public static String getNextId(String mediaId) {
        // Wraps around: the last id "5" has no higher key, so the first id "1" is returned.
        String id = catalog.higherKey(mediaId);
        if (id == null) {
            id = catalog.firstKey();
        }
        return id;
    }

    public static String getPreviousId(String mediaId) {
        // Does not wrap to the last id: from "1" there is no lower key, so "1" itself is returned.
        String id = catalog.lowerKey(mediaId);
        if (id == null) {
            id = catalog.firstKey();
        }
        return id;
    }
}
