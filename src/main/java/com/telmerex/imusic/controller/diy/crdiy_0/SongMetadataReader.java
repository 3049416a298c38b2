/*
 * Builds a fallback title from the file name first. Each field is then overwritten only by a tag
 * that is present and not empty. A file the retriever can't read keeps the name-based title, and
 * the retriever is released either way.
 */
package com.telmerex.imusic.controller.diy.crdiy_0;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Reads a song file's tags: title, artist, album, year and genre. A file without a title tag
 * takes its name without the extension; the other fields stay empty (year 0).
 */
public class SongMetadataReader {
    public String mTitle = "";
    public String mArtist = "";
    public String mAlbum = "";
    public String mGenre = "";
    public int mYear = 0;

    public SongMetadataReader(Activity activity, String filename) {
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole: ".ring" stays ".ring", while
        // "song.mp3" gives "song".
        mTitle = dot > 0 ? name.substring(0, dot) : name;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filename);
            mTitle = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), mTitle);
            mArtist = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), mArtist);
            mAlbum = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), mAlbum);
            mGenre = valueOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE), mGenre);
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // Only a value of digits alone, after trimming, is parsed. Anything else, such as
            // "12ab", leaves mYear at 0.
            if (year != null && year.trim().matches("\\d+")) {
                mYear = Integer.parseInt(year.trim());
            }
        } catch (RuntimeException e) {
            // The file can't be opened as media: the name stands for the title.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null tag and an empty tag are treated alike, and both keep the fallback.
     */
    private static String valueOr(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }
}
